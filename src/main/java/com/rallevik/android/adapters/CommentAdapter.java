/*
 * Builds list rows for Comment objects, each with avatar, user name, like count, body text, time
 * and a preview of up to three replies. Rows reuse a ViewHolder kept in the view tag. The like
 * counter and reply block are tagged with the row position, so the two shared click listeners can
 * read it back and forward it to the CommentClickListener set by the caller. setDataSource must be
 * called before the list asks for rows, and the body text size follows a stored user preference
 * that is read on every bind.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallevik.android.R;
import com.rallevik.android.api.Comment;
import com.rallevik.android.utils.SharedPrefUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private ArrayList<Comment> dataList = null;

    private Context mContext;

    private CommentClickListener commentClickListener = null;

    public void setDataSource(ArrayList<Comment> dataList) {
        this.dataList = dataList;
    }

    public CommentAdapter(Context context) {
        mContext = context;
    }

    public void setCommentClickListener(CommentClickListener listener)
    {
        commentClickListener = listener;
    }

    /**
     * One listener instance serves every row, and the row is identified only by the Integer
     * position put in the clicked view's tag during getView. The click is dropped when no
     * CommentClickListener has been set.
     */
    private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int p = (int)view.getTag();
            if(commentClickListener != null)
            {
                commentClickListener.doLike(p);
            }
        }
    };

    private View.OnClickListener onReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int p = (int)view.getTag();
            if(commentClickListener != null)
            {
                commentClickListener.doReply(p);
            }
        }
    };

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View retView;
        if(convertView != null)
        {
            retView = convertView;
        }
        else
        {
            retView = LayoutInflater.from(mContext).inflate(R.layout.listview_comment, null);

            ViewHolder holder = new ViewHolder();
            holder.headImage = (CircleImageView)retView.findViewById(R.id.profile_image);
            holder.mHeader = (TextView)retView.findViewById(R.id.listview_comment_header);
            holder.userName = (TextView)retView.findViewById(R.id.listview_comment_username);
            holder.upCount = (TextView)retView.findViewById(R.id.listview_comment_up);
            holder.contentView = (TextView)retView.findViewById(R.id.listview_comment_content);
            holder.modifyTime = (TextView)retView.findViewById(R.id.listview_comment_time);

            holder.replayContainer = (LinearLayout)retView.findViewById(R.id.listview_comment_replay_container);

            holder.mReply1 = (TextView)retView.findViewById(R.id.listview_comment_reply1);
            holder.mReply2 = (TextView)retView.findViewById(R.id.listview_comment_reply2);
            holder.mReply3 = (TextView)retView.findViewById(R.id.listview_comment_reply3);

            holder.mAll = (TextView)retView.findViewById(R.id.listview_comment_all);

            retView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder)retView.getTag();

        Comment cmt = dataList.get(position);

        //header
        if(position == 0){
            // Only the first row shows the section header. Every other row hides it with GONE, so
            // a recycled first row does not carry the header down the list.
            viewHolder.mHeader.setVisibility(View.VISIBLE);
        }else {
            viewHolder.mHeader.setVisibility(View.GONE);
        }

        // Glide shows the default user image until the avatar loads.
        Glide.with(mContext).load(cmt.headImage).placeholder(R.mipmap.default_user_image).into(viewHolder.headImage);

        viewHolder.userName.setText(cmt.username);

        // Appending an empty string turns the count into text, because a bare int passed to
        // setText would be taken as a string resource id. The tag that follows is set again on
        // every bind, since the view may be recycled from another position.
        viewHolder.upCount.setText(cmt.likes + "");
        viewHolder.upCount.setTag(position);
        viewHolder.upCount.setOnClickListener(onLikeClickListener);

        // The size is applied before the text on every bind, so a preference change also reaches
        // recycled rows.
        changeTextSize(viewHolder.contentView);
        viewHolder.contentView.setText(cmt.comment);
        viewHolder.modifyTime.setText(cmt.dateline);


        // The reply block and its click handler appear only when the comment carries at least one
        // reply.
        if(cmt.replies.size()>0) {
            viewHolder.replayContainer.setVisibility(View.VISIBLE);
            viewHolder.replayContainer.setTag(position);
            viewHolder.replayContainer.setOnClickListener(onReplyClickListener);
            // The see-all label depends on replycount, not on the list size. For example, two
            // preview replies with replycount 5 show both lines plus a label carrying 5, while
            // replycount 2 hides the label.
            if(cmt.replycount>2){
                viewHolder.mAll.setVisibility(View.VISIBLE);
                viewHolder.mAll.setText("查看全部" + cmt.replycount +"条回复");
            }else {
                viewHolder.mAll.setVisibility(View.GONE);
            }
            // The preview lines are filled as username:comment for the first one to three replies.
            // Entries beyond the third are never shown, and unused lines are hidden with GONE.
            if(cmt.replies.size()==1){
                viewHolder.mReply1.setVisibility(View.VISIBLE);
                viewHolder.mReply1.setText(cmt.replies.get(0).username+":"+cmt.replies.get(0).comment);
                viewHolder.mReply2.setVisibility(View.GONE);
                viewHolder.mReply3.setVisibility(View.GONE);
            }else if(cmt.replies.size()==2){
                viewHolder.mReply1.setVisibility(View.VISIBLE);
                viewHolder.mReply1.setText(cmt.replies.get(0).username+":"+cmt.replies.get(0).comment);
                viewHolder.mReply2.setVisibility(View.VISIBLE);
                viewHolder.mReply2.setText(cmt.replies.get(1).username+":"+cmt.replies.get(1).comment);
                viewHolder.mReply3.setVisibility(View.GONE);
            }else if(cmt.replies.size()>=3){
                viewHolder.mReply1.setVisibility(View.VISIBLE);
                viewHolder.mReply1.setText(cmt.replies.get(0).username+":"+cmt.replies.get(0).comment);
                viewHolder.mReply2.setVisibility(View.VISIBLE);
                viewHolder.mReply2.setText(cmt.replies.get(1).username+":"+cmt.replies.get(1).comment);
                viewHolder.mReply3.setVisibility(View.VISIBLE);
                viewHolder.mReply3.setText(cmt.replies.get(2).username+":"+cmt.replies.get(2).comment);
            }

        }else {
            viewHolder.replayContainer.setVisibility(View.GONE);
        }

        return retView;
    }

    /**
     * Maps the stored textsize preference to a dip size in steps of 2: 0 gives 15, the default 1
     * gives 17, 2 gives 19 and 3 gives 21. Any other value leaves the view's current size
     * untouched.
     */
    private void changeTextSize(TextView textView)
    {
        int sizeVal = SharedPrefUtils.getInt("textsize", 1);
        if(sizeVal == 0)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        }
        else if(sizeVal == 1)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        }
        else if(sizeVal == 2)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f);
        }
        else if(sizeVal == 3)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
        }
    }

    class ViewHolder {

        public CircleImageView headImage;
        public TextView userName;
        public TextView upCount;
        public TextView contentView;
        public TextView modifyTime;

        public TextView   mHeader;
        public LinearLayout replayContainer;

        public TextView mReply1;
        public TextView mReply2;

        public TextView mReply3;

        public TextView mAll;


    }

    /**
     * Implemented by the caller to act on a like tap or a reply-block tap. Both methods receive
     * the adapter position, which the caller can pass to getItem.
     */
    public interface CommentClickListener
    {
        void doLike(int position);

        void doReply(int position);
    }
}
