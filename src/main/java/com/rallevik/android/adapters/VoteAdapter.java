/*
 * Lists vote candidates from VoteDetails.Item, each row showing a picture, title, optional
 * description, vote count and link text, over an optional background image shared by all rows.
 * Clicks go through two shared listeners: the vote button calls onVoteClick, while the link text,
 * image container and details area call onLinkClick, each passing the row position read from the
 * clicked view's tag. getView resets these tags on every bind, so a recycled row reports its
 * current position. The outside listener is optional, and clicks do nothing while it is null.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.api.VoteDetails;

import java.util.ArrayList;

public class VoteAdapter extends BaseAdapter{
	
	private Context mContext;
	public ArrayList<VoteDetails.Item> dataList = new ArrayList<>();
	public OnVoteClickListener onVoteClickListener = null;
	/**
	 * Background image URL shared by every row; an empty or null value hides the background view.
	 */
	private String bgImage = null;
	
	public VoteAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setOnVoteClickListener(OnVoteClickListener listener) {
		this.onVoteClickListener = listener;
	}
	
	/**
	 * Sets the items and the background together; the caller must refresh the list view for the
	 * change to show.
	 */
	public void setDataList(ArrayList<VoteDetails.Item> items, String image) {
		this.dataList = items;
		this.bgImage = image;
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
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.vote_listview_item, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.voteHeadImage = (ImageView) view.findViewById(R.id.vote_image);
			viewHolder.voteImageContainer = (RelativeLayout) view.findViewById(R.id.vote_image_container);
			viewHolder.voteDetails = (RelativeLayout) view.findViewById(R.id.vote_details);
			viewHolder.voteName = (TextView) view.findViewById(R.id.vote_details_name);
			viewHolder.voteInfo = (TextView) view.findViewById(R.id.vote_details_info);
			viewHolder.voteRank = (TextView) view.findViewById(R.id.vote_details_rank);
			viewHolder.voteLink = (TextView) view.findViewById(R.id.vote_link_url);
			viewHolder.voteButtonImage = (ImageView) view.findViewById(R.id.vote_btn_image);
			viewHolder.voteButton = (RelativeLayout) view.findViewById(R.id.vote_btn_container);
			viewHolder.voteBg = (ImageView) view.findViewById(R.id.whole_bg);
		}
		// The holder comes back from the tag whether the row was recycled or newly inflated above.
		viewHolder = (ViewHolder)view.getTag();
		VoteDetails.Item voteItem = dataList.get(position);
		Glide.with(mContext).load(voteItem.picture)
				.placeholder(R.mipmap.default_user_image)
				.into(viewHolder.voteHeadImage);
		// Visibility is set in both branches because a recycled row keeps the state of the item it
		// showed before.
		if (!TextUtils.isEmpty(bgImage)) {
			viewHolder.voteBg.setVisibility(View.VISIBLE);
			Glide.with(mContext).load(bgImage).into(viewHolder.voteBg);
		} else {
			viewHolder.voteBg.setVisibility(View.GONE);
		}
		viewHolder.voteName.setText(voteItem.title);
		// Without a description the title may take three lines; with one, the title is capped at
		// two lines and the description is shown.
		if (TextUtils.isEmpty(voteItem.description)) {
			viewHolder.voteInfo.setVisibility(View.GONE);
			viewHolder.voteName.setMaxLines(3);
		} else {
			viewHolder.voteName.setMaxLines(2);
			viewHolder.voteInfo.setVisibility(View.VISIBLE);
			viewHolder.voteInfo.setText(voteItem.description);
		}
		// %s accepts any type for votes; for example, 12 gives 票数：12.
		String voteCntStr = String.format("票数：%s", voteItem.votes);
		viewHolder.voteRank.setText(voteCntStr);
		
		// Storing the position as a tag on each clickable view lets the two shared listeners find
		// the clicked row without creating a listener per row.
		viewHolder.voteButton.setTag(position);
		viewHolder.voteButton.setOnClickListener(onVoteListener);
		viewHolder.voteLink.setText(voteItem.content);
		viewHolder.voteLink.setTag(position);
		viewHolder.voteLink.setOnClickListener(onLinkListener);
		viewHolder.voteImageContainer.setTag(position);
		viewHolder.voteImageContainer.setOnClickListener(onLinkListener);
		viewHolder.voteDetails.setTag(position);
		viewHolder.voteDetails.setOnClickListener(onLinkListener);

		return view;
	}
	
	private View.OnClickListener onVoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Unboxes the Integer tag set in getView; a view without that tag would throw here.
			int tag = (Integer) view.getTag();
			if (onVoteClickListener != null) {
				onVoteClickListener.onVoteClick(tag);
			}
		}
	};

	/**
	 * Shared by the link text, image container and details area, so all three lead to the same
	 * onLinkClick call.
	 */
	private View.OnClickListener onLinkListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int tag = (Integer) view.getTag();
			if (onVoteClickListener != null) {
				onVoteClickListener.onLinkClick(tag);
			}
		}
	};
	
	class ViewHolder {
		ImageView voteHeadImage;
		RelativeLayout voteButton;
		ImageView voteButtonImage;
		TextView voteName;
		TextView voteInfo;
		TextView voteRank;
		TextView voteLink;
		ImageView voteBg;
		RelativeLayout voteImageContainer, voteDetails;
	}
	
	/**
	 * Implemented by the host to react to a vote tap or a link tap at a row position.
	 */
	public interface OnVoteClickListener {
		void onVoteClick(int pos);
		void onLinkClick(int pos);
	}
}
