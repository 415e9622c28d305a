/*
 * Shows vote results as a ranked list, one vote_rank_listview_item row per VoteDetails.Item with
 * picture, title, rank badge, vote count and percentage. Rows are recycled through a ViewHolder
 * kept in the view's tag. The badge background is chosen from the row position, while its number
 * comes from the item's rank field, so the two agree only when the list is sorted by rank.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.api.VoteDetails;

import java.util.ArrayList;

public class VoteRankAdapter extends BaseAdapter{

	private Context mContext;
	public ArrayList<VoteDetails.Item> dataList = new ArrayList<>();

	public VoteRankAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list reference without copying; until this is called, the empty default
	 * list makes getCount return 0.
	 */
	public void setDataList(ArrayList<VoteDetails.Item> items) {
		this.dataList = items;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		// A recycled row already holds its ViewHolder as its tag, so only new rows are inflated
		// and looked up.
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.vote_rank_listview_item, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.voteHeadImage = (ImageView) view.findViewById(R.id.vote_image);
			viewHolder.voteName = (TextView) view.findViewById(R.id.vote_details_name);
			viewHolder.opinionRank = (TextView) view.findViewById(R.id.opinion_rank);
			viewHolder.voteNumber = (TextView) view.findViewById(R.id.vote_number);
			viewHolder.votePercent = (TextView) view.findViewById(R.id.vote_percent);
		}
		viewHolder = (ViewHolder)view.getTag();
		VoteDetails.Item voteItem = dataList.get(position);
		Glide.with(mContext).load(voteItem.picture)
				.placeholder(R.mipmap.default_user_image)
				.into(viewHolder.voteHeadImage);
		viewHolder.voteName.setText(voteItem.title);
		// Positions 0, 1 and 2 get the first three badge backgrounds and every later position gets
		// the fourth; for example, position 5 with rank 6 uses paihang_4 and shows 6.
		if(position == 0) {
			viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_1));	
		} else if(position == 1){
			viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_2));
		} else if(position == 2){
			viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_3));
		}else{
			viewHolder.opinionRank.setBackground(mContext.getDrawable(R.mipmap.paihang_4));
		}
		viewHolder.opinionRank.setText(""+voteItem.rank);
		// Appends the vote unit to the count; for example, 30 shows as 30票.
		viewHolder.voteNumber.setText(voteItem.votes + "票");
		// percentage goes to setText as is, with no formatting added here.
		viewHolder.votePercent.setText(voteItem.percentage);
		return view;
	}
	
	/**
	 * Caches the views found when a row is first inflated, so recycled rows reuse them.
	 */
	class ViewHolder {
		ImageView voteHeadImage;
		RelativeLayout voteButton;
		ImageView voteButtonImage;
		TextView voteName;
		TextView opinionRank;
		TextView voteNumber;
		TextView votePercent;
		ImageView voteBg;
		LinearLayout voteImageContainer;
		RelativeLayout voteDetails;
	}
}
