package com.pz.kd.message;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a picture from the gallery or takes a photo, and returns the picture's file path as
 * "photo_path" with RESULT_OK. Cancelling returns RESULT_CANCELED.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_take_photo) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SELECT_PIC_BY_TACK_PHOTO);
		} else if (id == R.id.btn_pick_photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else if (id == R.id.btn_cancel) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			// Asked without EXTRA_OUTPUT, the camera app hands the photo back as the "data" bitmap,
			// which is written to a file here.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				picPath = file.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// A gallery content Uri is looked up for its file; a file Uri is the path itself, and
			// the resolver gives no cursor for it.
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					picPath = cursor.getString(0);
				}
				cursor.close();
			} else {
				picPath = uri.getPath();
			}
		}
		if (picPath == null) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", picPath);
		setResult(RESULT_OK, intent);
		finish();
	}
}
