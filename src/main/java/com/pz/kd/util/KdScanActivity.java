package com.pz.kd.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenrevio.xiaoshiqy.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码: decodes camera preview frames, one at a time, until one holds a waybill barcode or a QR
 * code, then returns its text as RESULT_OK with the "result" extra. Back closes it with
 * RESULT_CANCELED and no data, which is how the callers' scan loops end.
 */
public class KdScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private int previewWidth;
	private int previewHeight;
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_kd_scan);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		// Older Android versions need push buffers for a camera preview surface; later ones ignore
		// this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		findViewById(R.id.modify_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The camera is held only while the screen is in front. The frame callback is set here; the
	 * preview itself starts once the surface exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and released in onPause, so the camera is never held while another screen is
		// in front.
		camera = Camera.open();
		// Read once per resume; onPreviewFrame relies on every frame having this size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// A one-shot callback fires for a single frame and is then removed, so two decodes never
		// overlap.
		camera.setOneShotPreviewCallback(this);
		// If the surface outlived the pause, surfaceCreated will not run again, so the preview
		// must start here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Cleared before stopping so no frame reaches onPreviewFrame while the camera is being
		// released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		// Null tells surfaceCreated that no camera is open, so it leaves startPreview to onResume.
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// On a first start the surface can appear after onResume; the camera is then already open.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// From here on onResume waits for a new surface before starting the preview.
		hasSurface = false;
	}

	/**
	 * Frames are NV21, whose first width*height bytes are the luminance plane that zxing reads.
	 * The next frame is asked for only when this one held no code, so after a result no further
	 * frame arrives.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole frame, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		try {
			Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			// No callback is re-armed on this path, so no later frame can call setResult a second
			// time.
			finish();
		} catch (NotFoundException e) {
			camera.setOneShotPreviewCallback(this);
		}
	}
}
