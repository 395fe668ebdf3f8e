package com.jalrera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.fenrevio.xiaoshiqy.R;
import com.google.zxing.WriterException;
import com.pz.kd.util.BitmapUtil;
import com.pz.kd.util.MyPreference;

/**
 * 分享: shows the user's recommend link, stored at login, with its QR code, and shares the link
 * through the system's share chooser.
 */
public class ShareAppActivity extends BaseActivity {
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);
		initHead();
		setTitle("分享");
		addBackAction();
		shareUrl = MyPreference.getInstance(this).getUserShareUrl();
		((TextView) findViewById(R.id.textViewShareUrl)).setText(shareUrl);
		// An account without a link (the preference's default "") gets no code.
		if (!"".equals(shareUrl)) {
			try {
				// A failed encoding is only logged; the link text is still shown without a code.
				Bitmap bitmap = BitmapUtil.createQRCode(shareUrl, 400);
				((ImageView) findViewById(R.id.imageViewShareQr)).setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		findViewById(R.id.buttonShare).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.buttonShare) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			// A chooser opens on every share instead of a remembered default app.
			startActivity(Intent.createChooser(intent, "分享到"));
		}
	}
}
