package cn.jallarix.data;

/**
 * Manager executes onTimer() method once at DELAY.
 *
 */
public interface OnTimerListener extends BaseManagerInterface {
    /**
     * In milliseconds: 30 * 1000 = 30000 ms, which is thirty seconds.
     */
    int DELAY = 30 * 1000;

    void onTimer();
}
