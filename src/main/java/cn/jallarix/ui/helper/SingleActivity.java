package cn.jallarix.ui.helper;

import android.app.Activity;

/**
 * Base of the push platform's own screens.
 */
public abstract class SingleActivity extends Activity {
}
