/*
 * Header view that shows an auto-playing image carousel built from SlideShow items and opens
 * DetailsActivity for a tapped slide. The pic and title of each item are copied into two parallel
 * lists that the banner reads by index, and updateData rebuilds those lists and restarts the
 * banner.
 */
package com.rallevik.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.api.SlideShow;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class ContentListViewHeaderView extends LinearLayout {

	private Banner banner;
	private Activity activity;
	private ArrayList<SlideShow> slideShows = null;
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> texts = new ArrayList<String>();

	public ContentListViewHeaderView(Context context, ArrayList<SlideShow> data) {
		super(context);
		// The context must be an Activity, since the click handler starts activities from it; any
		// other Context throws ClassCastException here.
		activity = (Activity) context;
		slideShows = data;
		for (int i = 0; i < slideShows.size(); i++) {
			images.add(slideShows.get(i).pic);
			texts.add(slideShows.get(i).title);
		}
		init();
	}

	public void updateData(ArrayList<SlideShow> data) {
		slideShows = data;
		// Clearing first keeps images and texts the same length as the new data, so their
		// positions stay aligned with slideShows.
		images.clear();
		texts.clear();
		for (int i = 0; i < slideShows.size(); i++) {
			images.add(slideShows.get(i).pic);
			texts.add(slideShows.get(i).title);
		}
		banner.setImages(images);
		banner.setBannerTitles(texts);
		banner.start();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.content_listview_header, this);
		banner = (Banner) this.findViewById(R.id.banner);
		// Glide 加載網路图片
		banner.setImageLoader(new GlideImageLoader());
		// 设置banner动画效果：DepthPage 侧入移出
		banner.setBannerAnimation(Transformer.DepthPage);
		// 设置轮播时间
		banner.setDelayTime(3500);
		// 设置轮播图片
		banner.setImages(images);
		// 自动轮播
		banner.isAutoPlay(true);
		// 设置指示器位置
		banner.setIndicatorGravity(7);
		// 设置指示器样式
		banner.setBannerStyle(5);
		// 设置滚动标题数组
		banner.setBannerTitles(texts);
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				Intent intent = new Intent(activity, DetailsActivity.class);
				// position indexes the current slideShows list, which lines up with images because
				// both are rebuilt from the same data.
				intent.putExtra("newsid", slideShows.get(position).newsid);
				activity.startActivity(intent);
			}
		});
		banner.start();
	}
	/**
	 * Loads each slide's pic string into the banner's ImageView through Glide.
	 */
	public class GlideImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			// 使用Glide加载图片 path 是图片链接
			Glide.with(context).load(path).into(imageView);
		}
	}
}
