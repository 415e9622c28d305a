/*
 * Full-width popup offering photo capture and album rows, shown below an anchor view; the caller's
 * listener handles the taps, while show, isShow and dismiss wrap the underlying PopupWindow.
 */
package com.rallevik.android.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallevik.android.R;

/**
 * 拍照或相册popWindow
 *
 */
public class PhotoPopupWindow{

	private Activity activity;


	public PopupWindow popupWindow = null;

	private RelativeLayout photoCapture;
	private RelativeLayout photoAlbum;
	

	public PhotoPopupWindow(Activity a, View.OnClickListener clickListener) {
		activity = a;

		// 创建popwindow，并设置样式
		popupWindow = new PopupWindow(activity);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置高

		// 找到选择照片的控件
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_photo, null);
		popupWindow.setContentView(view);// 设置popwindow的内容

		// 初始化空间并设置监听
		photoCapture = (RelativeLayout) view.findViewById(R.id.photo_capture);
		photoAlbum = (RelativeLayout) view.findViewById(R.id.photo_album);
		// Both rows share one listener, so that listener must tell them apart by view id.
		photoCapture.setOnClickListener(clickListener);
		photoAlbum.setOnClickListener(clickListener);

		// A transparent background drawable lets the inflated layout's own appearance show
		// through.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置透明背景
		popupWindow.setOutsideTouchable(false);//点击其他地方不关闭popWindow
		// Focusable lets the popup take key input, so the back key can close it while taps outside
		// it do not.
		popupWindow.setFocusable(true);

	}

	/**
	 * 显示popWindow
	 *
	 * @param parentView 父视图
	 */
	public void show(View parentView) {
		// The popup opens directly beneath parentView.
		popupWindow.showAsDropDown(parentView);
	}

	/**
	 * 查看是否显示popWindow
	 *
	 * @return boolean
	 */
	public boolean isShow() {
		return popupWindow.isShowing();
	}

	/**
	 * 取消显示popWindow
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

}
