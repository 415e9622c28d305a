/*
 * Feeds a list that mixes two row layouts: style 0 rows show a ranked news cluster with title,
 * date and count, and style 1 rows show only a month heading. getItemViewType returns each item's
 * style field, and getViewTypeCount reports two types so the list view recycles rows separately
 * per type. getView inflates the layout for the item's type, caches child views in a ViewHolder on
 * the row's tag, then fills only the fields that layout has. setDataSource must be called before
 * the list asks for a count.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.android.R;
import com.rallevik.android.api.OpinionNews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//两种风格，一种為新聞風格，另一種爲月份風格
public class OpinionCityAdapter extends BaseAdapter{

	private Context mContext;
	public ArrayList<OpinionNews> dataSource = null;
	private int start = 0;
	
	public OpinionCityAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Keeps the caller's list reference as is, without copying.
	 */
	public void setDataSource(ArrayList<OpinionNews> data) {
		dataSource = data;
	}
	
	public void setStart(int i) {
		start = i;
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
	public int getItemViewType(int position) {
		// For a null list or an out-of-range position this falls back to BaseAdapter's default
		// type, 0.
		if (dataSource != null && position < dataSource.size()) {
			// The style must be 0 or 1 to fit the two types reported by getViewTypeCount; the list
			// view uses it to choose which recycled row to hand back.
			int style = dataSource.get(position).style;
			return style;
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder;
		int itemType = getItemViewType(position);
		// The list view passes back a recycled row of the same view type, so it already has the
		// matching layout and holder.
		if (convertView != null) {
			view = convertView;
		} else if(itemType == 0) {   //新聞風格
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_opinion, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.opinionRank = (TextView)view.findViewById(R.id.opinion_rank);
			viewHolder.opinionTitle = (TextView)view.findViewById(R.id.opinion_title);
			viewHolder.opinionDate = (TextView)view.findViewById(R.id.opinion_date);
			viewHolder.opinionCount = (TextView)view.findViewById(R.id.opinion_num);
		}else if(itemType == 1){  //月份風格
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_city_month, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.opinionTitle = (TextView)view.findViewById(R.id.month_name);
		}
		viewHolder = (ViewHolder)view.getTag();
		OpinionNews opinionItem = dataSource.get(position);
		if (itemType == 0) {
			// Ranks 1 to 3 get their own badge backgrounds; every other rank, including 0 or a
			// negative value, uses the fourth.
			if (opinionItem.rank == 1) {
				viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_1));
			} else if(opinionItem.rank == 2){
				viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_2));
			} else if(opinionItem.rank == 3){
				viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_3));
			} else {
				viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_4));
			}
			viewHolder.opinionRank.setText(""+opinionItem.rank);
			viewHolder.opinionTitle.setText(opinionItem.clusterName);
			// Shows clusterNum plus one; for example, clusterNum 4 displays 5.
			viewHolder.opinionCount.setText(""+(opinionItem.clusterNum+1));
			viewHolder.opinionDate.setText(opinionItem.publishDate);
		} else if(itemType == 1) {
			viewHolder.opinionTitle.setText(opinionItem.clusterName);
		}
		
		return view;
	}
	
	/**
	 * In month rows only opinionTitle is set; the other three fields stay null, and getView
	 * touches them only for type 0.
	 */
	class ViewHolder {
		public TextView opinionRank;
		public TextView opinionTitle; 
		public TextView opinionDate; 
		public TextView opinionCount;
	}
	
	/**
	 * Parses date as epoch milliseconds and formats it as year, month and day with Chinese unit
	 * characters; a non-numeric string throws NumberFormatException.
	 */
	private String getDate(String date) {		
		SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy年MM月dd日");
		String sd = sdf_new.format(new Date(Long.parseLong(date)));
		return sd;
	}
}
