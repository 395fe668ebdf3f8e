package cn.jallarix.data;

/**
 * Package-private, so only types in cn.jallarix.data can implement it.
 */
interface OnErrorListener extends BaseUIListener {
    void onError(int resourceId);
}
