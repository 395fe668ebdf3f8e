/*
 * Builds a popup from one layout whose three buttons all report to the single listener the caller
 * passes in, so that listener must tell them apart by view id. The popup spans the screen's width
 * and is only as tall as its content. The image view is handed out so the caller can put the
 * chosen picture in it.
 */
package com.pz.kd.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenrevio.xiaoshiqy.R;

/**
 * 收款码弹出框：两个按钮选支付宝或微信，图片显示对应的二维码，取消按钮关闭。
 * 点击都交给调用者传入的itemsOnClick处理。
 */
public class SelectPicPopupWindow extends PopupWindow {

	private ImageView imageView1;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = View.inflate(context, R.layout.view_select_pic_popup, null);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that, while shown, the popup takes key events such as back instead of the
		// screen under it.
		setFocusable(true);
	}

	/**
	 * The popup never fills this image itself; the caller sets what it shows.
	 */
	public ImageView getImageView1() {
		return imageView1;
	}
}
