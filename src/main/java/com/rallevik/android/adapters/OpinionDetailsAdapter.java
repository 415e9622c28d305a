/*
 * Binds each News item to a layout_opinion_details row and caches the child views in a ViewHolder
 * kept as the row's tag, so recycled rows skip the lookups. The list starts empty, so getCount
 * returns 0 until setDataSource is called.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.android.R;
import com.rallevik.android.api.News;

import java.util.ArrayList;

//民意详情适配器类
public class OpinionDetailsAdapter extends BaseAdapter{

	public Context mContext;
	public ArrayList<News> dataSource = new ArrayList<News>();
	
	public OpinionDetailsAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setDataSource(ArrayList<News> data) {
		// Keeps the caller's list reference as is, without copying.
		dataSource = data;
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}
	
	@Override
	public Object getItem(int position) {		
		return dataSource.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_opinion_details, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.detailsCreateTime = (TextView)view.findViewById(R.id.opinion_details_time);
			viewHolder.detailsTitle = (TextView)view.findViewById(R.id.opinion_details_title);
			viewHolder.detailsCount = (TextView)view.findViewById(R.id.opinion_details_count);
		}
		viewHolder = (ViewHolder)view.getTag();
		News newsItem = dataSource.get(position);
		// Joins channelid and tid with two spaces; for example, channel 3 and tid 120 give "3
		// 120".
		viewHolder.detailsCreateTime.setText(newsItem.channelid+ "  "+newsItem.tid);
		viewHolder.detailsTitle.setText(newsItem.title);
		viewHolder.detailsCount.setText(""+newsItem.comment);
		// The count is filled in but the view is made invisible, which still keeps its space in
		// the layout.
		viewHolder.detailsCount.setVisibility(View.INVISIBLE);
		return view;
	}
	
	class ViewHolder {
		public TextView detailsCreateTime;
		public TextView detailsTitle;
		public TextView detailsCount;
	}
}
