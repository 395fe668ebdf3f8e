package com.fenrevio.xiaoshiqy;

/**
 * The Application that Robolectric uses in tests: ACRA would turn an uncaught exception on a
 * background thread into System.exit, which ends the test run, so such an exception is only
 * printed.
 */
public class TestKdApp extends KdApp {

	@Override
	public void onCreate() {
		// Installed before super.onCreate runs, so KdApp's startup already finds this handler in
		// place.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
			}
		});
		super.onCreate();
	}
}
