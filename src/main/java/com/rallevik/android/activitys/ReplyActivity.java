/*
 * Lists the replies to one comment, passed in as a serialized Comment extra together with a news
 * id. A header shows that parent comment and up to three reply avatars, and the list below fills
 * page by page: ViewPageTracker calls onPageStart while scrolling, updateDataImpl requests that
 * page, and onApiCommentList appends it to the shared comments list the adapter shows. The
 * isRequesting flag stops the tracker asking again while a page is in flight, and an empty page
 * marks the end. Likes go through doLike and onApiLike, and tapping a row opens a dialog whose
 * text is sent as a reply to the parent comment.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.CommentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Comment;
import com.rallevik.android.api.CommentList;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.utils.UIUtils;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/*回复列表
* */
public class ReplyActivity extends BaseTitleActivity {
    private ListView mListView;
    private CommentAdapter commentAdapter = null;
    private ViewPageTracker tracker;
    private Comment comment;
    private String newsId;
    /**
     * Backs the adapter directly, so appended replies only appear after notifyDataSetChanged.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Pages start at 1; onCreate requests the first and the tracker supplies later numbers.
     */
    private int pageNo = 1;
    /**
     * Row of the most recent like request, read back in onApiLike to bump that row's count.
     */
    private int likePosition;
    /**
     * Starts true so the tracker requests nothing before the first response arrives; every
     * response, successful or not, sets it back to false.
     */
    private boolean isRequesting = true;
    private RelativeLayout mComment;
    private CircleImageView head1, head2, head3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent comment must be in the intent: its reply count, cid and header fields are
        // read straight away, so a missing extra fails here.
        comment = (Comment) getIntent().getSerializableExtra("comment");
        newsId = getIntent().getStringExtra("newsid");
        // For a reply count of 3 the title reads "3条回复".
        setScreenTitle(comment.replycount + "条回复");

        View view = getHeaderView();
        // As a header, the parent comment takes list position 0, ahead of the reply rows.
        mListView.addHeaderView(view);

        Api.getReplyList(comment.cid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    private View getHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.reply_headerview, null);
        CircleImageView imageView = view.findViewById(R.id.profile_image);
        Glide.with(this).load(comment.headImage).into(imageView);

        TextView txtUserName = (TextView) view.findViewById(R.id.listview_comment_username);
        txtUserName.setText(comment.username);

        TextView txtContent = (TextView) view.findViewById(R.id.listview_comment_content);
        txtContent.setText(comment.comment);

        TextView txtTime = (TextView) view.findViewById(R.id.listview_comment_time);
        txtTime.setText(comment.dateline + " 回复");

        TextView txtUp = (TextView) view.findViewById(R.id.listview_comment_up);
        txtUp.setText(comment.likes + "");

        TextView replyCountTxt = (TextView) view.findViewById(R.id.reply_count_txt);
        replyCountTxt.setText(comment.replycount + "人回复");

        // Kept for onApiCommentList, which sets their visibility and images once the first page
        // arrives.
        head1 = (CircleImageView) view.findViewById(R.id.reply_img1);
        head2 = (CircleImageView) view.findViewById(R.id.reply_img2);
        head3 = (CircleImageView) view.findViewById(R.id.reply_img3);

        return view;
    }

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int pageNum) {
            updateDataImpl(pageNum);
            // Set after the request is issued; onApiCommentList clears it when the response comes
            // back.
            isRequesting = true;
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int position) {

        }

        @Override
        public void onScrollY(float y) {

        }
    };

    public void updateDataImpl(int pageNum) {
        pageNo = pageNum;
        // The parent comment's cid selects the reply thread and pageNo the page within it.
        Api.getReplyList(comment.cid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_reply, null);
        mListView = (ListView) contentView.findViewById(R.id.listview);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);

        commentAdapter = new CommentAdapter(this);
        commentAdapter.setDataSource(comments);
        commentAdapter.setCommentClickListener(commentClickListener);
        mListView.setAdapter(commentAdapter);

        return contentView;
    }

    public void onApiCommentList(Message msg) {
        if (msg.arg1 == 1) {
            CommentList commentList = (CommentList) msg.obj;
            if (commentList.comments.size() > 0) {
                // Avatars come only from the first page, while nothing is loaded yet: one reply
                // shows head1, two show head1 and head2, three or more show all three, e.g. a
                // first page of 10 fills them from replies 0, 1 and 2.
                if (comments.size() == 0) {
                    if (commentList.comments.size() == 1) {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.GONE);
                        head3.setVisibility(View.GONE);

                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                    } else if (commentList.comments.size() == 2) {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.VISIBLE);
                        head3.setVisibility(View.GONE);

                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                        Glide.with(this).load(commentList.comments.get(1).headImage).into(head2);

                    } else {
                        head1.setVisibility(View.VISIBLE);
                        head2.setVisibility(View.VISIBLE);
                        head3.setVisibility(View.VISIBLE);

                        Glide.with(this).load(commentList.comments.get(0).headImage).into(head1);
                        Glide.with(this).load(commentList.comments.get(1).headImage).into(head2);
                        Glide.with(this).load(commentList.comments.get(2).headImage).into(head3);
                    }
                }
                comments.addAll(commentList.comments);
            } else {
                // An empty page tells the tracker there is no more data; if the very first page is
                // empty, the avatars keep their layout visibility.
                tracker.setPageEnd(true);//返回空数据，到底
            }
            commentAdapter.notifyDataSetChanged();
        }

        // Reset outside the success check so a failed request still lets the tracker ask again.
        isRequesting = false;
    }

    public void onApiLike(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult commonResult = (CommonResult) msg.obj;
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();

            // Error 200 adds the like locally instead of reloading and error 2 clears the stored
            // login; the toast shows the server's info text either way.
            if (commonResult.error == 200) {
                comments.get(likePosition).likes++;
                commentAdapter.notifyDataSetChanged();
            } else if (commonResult.error == 2) {
                Utils.clearLoginInfo();
            }
        }
    }

    private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener() {
        @Override
        public void doLike(int position) {
            likePosition = position;
            // position indexes comments as the adapter reports it, and the like is sent for that
            // row's cid.
            Api.dolike(comments.get(position).cid, CommonResult.class, mApiHandler, "onApiLike");
        }

        @Override
        public void doReply(int position) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any tap on a row, header included, opens the same dialog and replies to the parent
            // comment, not to the tapped row.
            final UIUtils.CommentView commentView = UIUtils.showCommentDialog(ReplyActivity.this);
            UIUtils.toggleSoftInput(ReplyActivity.this);
            commentView.mSendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = commentView.mContentText.getText().toString();
                    // Empty input keeps the dialog open and only shows a toast.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(ReplyActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        commentView.popupWindow.dismiss();
                        sendReply(content, comment.cid);
                    }
                }
            });
            commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The keyboard was toggled when the dialog opened, so dismissing toggles it
                    // back.
                    UIUtils.toggleSoftInput(ReplyActivity.this);
                }
            });
        }
    };

    private void sendReply(String contentText, String id) {
        // newsId places the reply under the news item and id names the comment it answers.
        Api.sendComment(newsId, id, contentText, CommonResult.class, mApiHandler, "onApiReplyResult");
    }

    public void onApiReplyResult(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult commonResult = (CommonResult) msg.obj;
            // Error 2 clears stored login info; the toast still shows, and the list is not
            // reloaded to show the new reply.
            if (commonResult.error == 2) {
                Utils.clearLoginInfo();
            }

            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }
}
