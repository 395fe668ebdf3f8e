/*
 * Runs one test that resolves the launcher activity from the package manager and builds it through
 * Robolectric's full lifecycle. It then prints each view recursively with its id, text and
 * visibility. Finally it renders the decor view at a fixed 480 by 800 size into a bitmap; native
 * graphics mode lets that drawing produce real pixels.
 */
package com.fenrevio.xiaoshiqy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import courierbackend.Backend;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the backend stand-in (unless it already runs), KdApp and the manifest's launcher activity, as a device starts them. Prints the
 * screen's view tree and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher's class name is loaded by reflection, and asSubclass throws
		// ClassCastException if it is not an Activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs the main looper's pending tasks so work posted during startup shows in the printed
		// tree.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		print(root, "");
		int width = 480, height = 800;
		// Measured with EXACTLY specs and laid out at the same size, so drawing gets a defined 480
		// by 800 frame instead of zero-sized views.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/start.png");
		// Creates target/screenshots if needed. The quality argument 100 has no effect on PNG,
		// which is lossless.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + file.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Views without an id print no id part. The text part covers every TextView subclass, such
		// as buttons and edit fields.
		String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/**
	 * Ids assigned in code have no resource entry. There getResourceEntryName throws
	 * Resources.NotFoundException, a RuntimeException, and the raw number is printed instead.
	 */
	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return Integer.toString(view.getId());
		}
	}
}
