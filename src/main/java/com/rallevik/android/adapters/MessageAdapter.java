/*
 * Supplies rows for a message list, binding each NewsComment to a listview_message row whose child
 * views are cached in a ViewHolder kept as the row's tag. The type given to the constructor is
 * compared with MessageCenterActivity page constants to choose whose user name appears and how the
 * sub text is filled. setDataSource must be called before the list asks for a count, because
 * dataList starts as null and getCount reads its size. Avatar and thread images load through Glide
 * with placeholder drawables.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.activitys.MessageCenterActivity;
import com.rallevik.android.api.NewsComment;
import com.rallevik.android.utils.SharedPrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<NewsComment> dataList = null;
	/**
	 * Page constant from MessageCenterActivity, fixed at construction; getView checks it for the
	 * user name and sub text rules.
	 */
	private int mType;
	/**
	 * Read once from shared preferences at construction, defaulting to an empty string; used as
	 * the user name on the my-comment page.
	 */
	private String myUserName;
	
	public MessageAdapter(Context context, int type) {
		mContext = context;
		this.mType = type;
		myUserName = SharedPrefUtils.getString("login_username", "");
	}
	
	/**
	 * Keeps the caller's list reference as is; this method does not call notifyDataSetChanged.
	 */
	public void setDataSource(ArrayList<NewsComment> data) {
		dataList = data;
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
		// The position doubles as the id, so ids stay stable only while the list order does.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
		// and looked up.
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_message, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.headImage = (CircleImageView) view.findViewById(R.id.listview_message_headimage);
			viewHolder.userName = (TextView) view.findViewById(R.id.listview_message_username);
			viewHolder.subText = (TextView) view.findViewById(R.id.listview_message_subtext);
			viewHolder.publishDate = (TextView) view.findViewById(R.id.listview_message_publishdate);
			viewHolder.threadContent = (TextView) view.findViewById(R.id.listview_message_threadcontent);
			viewHolder.comment = (TextView) view.findViewById(R.id.listview_message_comment);
			viewHolder.threadImage = (ImageView) view.findViewById(R.id.listview_message_threadimage);
		}
		// Both branches read the holder back from the tag; in the new-row branch it is the same
		// object filled in above.
		viewHolder = (ViewHolder)view.getTag();
		NewsComment messageItem = dataList.get(position);
		Glide.with(mContext).load(messageItem.headImage)
				.placeholder(R.mipmap.default_user_image)
				.into(viewHolder.headImage);
		if (mType == MessageCenterActivity.PAGE_MY_THREAD) {
			Glide.with(mContext).load(messageItem.pic)
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2)
					.into(viewHolder.threadImage);
		} else {
			Glide.with(mContext).load(messageItem.pic)
					.placeholder(R.mipmap.load_error_2)
					.error(R.mipmap.load_error_2)
					.into(viewHolder.threadImage);
		}
		if (mType == MessageCenterActivity.PAGE_MY_COMMENT) {  //显示自己的用户名
			viewHolder.userName.setText(myUserName);
		} else {
			viewHolder.userName.setText(messageItem.username);
		}
		viewHolder.publishDate.setText(messageItem.dateline);
		// isShown equal to 0 greys the title and any other value draws it black; both branches set
		// a colour because a recycled row keeps the previous item's colour.
		if (messageItem.isShown == 0) {
			viewHolder.threadContent.setTextColor(Color.parseColor("#a2a2a2"));
		} else {
			viewHolder.threadContent.setTextColor(Color.BLACK);
		}
		viewHolder.threadContent.setText(messageItem.title);
		// The count label is always the fixed zero-comments text, whatever the item holds.
		viewHolder.comment.setText("0评论");
		// Since mType is fixed per adapter, message-center rows never reach the hiding branch. On
		// other pages the sub text shows only for a non-empty comment off the my-thread page; for
		// example, a my-comment row with an empty comment is hidden.
		if (mType == MessageCenterActivity.PAGE_MESSAGE_CENTER) {
			viewHolder.subText.setText("回复了你："+messageItem.comment);
		} else if (!TextUtils.isEmpty(messageItem.comment) && mType != MessageCenterActivity.PAGE_MY_THREAD) {
			viewHolder.subText.setVisibility(View.VISIBLE);
			viewHolder.subText.setText(messageItem.comment);
		} else {
			viewHolder.subText.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CircleImageView headImage;
		TextView userName;
		TextView subText;
		TextView publishDate;
		TextView threadContent;
		TextView comment;  //评论
		ImageView threadImage;
	}
}
