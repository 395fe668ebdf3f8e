package com.pz.kd.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenrevio.xiaoshiqy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picture at the "imageUrl" extra full screen; a tap closes it.
 */
public class PictureViewFra extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_picture);
		ImageView imageView = (ImageView) findViewById(R.id.imageViewPicture);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
