package cn.jallarix.data;

/**
 * Migrates manager data from a previous version.
 *
 */
public interface OnMigrationListener extends BaseManagerInterface {
    /**
     * previousVersion is the version the stored data was written by.
     */
    void onMigrate(int previousVersion);
}
