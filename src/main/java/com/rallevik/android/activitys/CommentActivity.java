/*
 * Shows a paged list of comments for either a news item (type 0, keyed by newsid) or a subject
 * (any other type, keyed by tid), and lets the user like, reply to and post comments. Page 1 is
 * requested in onCreate; after that ViewPageTracker calls onPageStart as the list scrolls, and
 * reads isRequesting, which stays true from a request until its reply arrives. Each page's
 * comments are appended in onApiCommentList, and an empty page marks the end. Likes, replies and
 * new comments go to the Api with mApiHandler and a callback name; their replies show a toast, and
 * a successful like also raises the local count.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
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
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.CommentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Comment;
import com.rallevik.android.api.CommentList;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.UIUtils;
import com.rallevik.android.widget.CommonDialog;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;

/**
 * 评论列表页面
 */

public class CommentActivity extends BaseTitleActivity implements View.OnClickListener {

    private ListView mListView;
    private CommentAdapter commentAdapter = null;
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * The page last requested; the first is 1, and later values come from the tracker through
     * onPageStart.
     */
    private int pageNo = 1;
    /**
     * Starts true because onCreate already sends the page-1 request; onApiCommentList clears it on
     * every reply, and onPageStart sets it again.
     */
    private boolean isRequesting = true;
    private String newsId;
    private String tid;
    private ViewPageTracker tracker;
    private RelativeLayout mComment;
    private boolean isLogin = false;
    /**
     * Only one pending like position is kept: if two likes are sent before a reply, each
     * successful reply raises the count at the later position.
     */
    private int likePosition;
    /**
     * 0 selects the news-comment endpoints with newsId; any other value selects the subject
     * endpoints with tid.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("评论");
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            newsId = intent.getStringExtra("newsid");
            Api.getCommentList(newsId, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        } else {
            tid = intent.getStringExtra("tid");
            Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        }

        String username = SharedPrefUtils.getString("login_username", "");// 获取用户昵称
        if (!TextUtils.isEmpty(username)) {
            isLogin = true;
        }
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_comment, null);
        mListView = (ListView) view.findViewById(R.id.listview);

        // The tracker receives the list's scroll events and drives paging through onPageListener.
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker); //Set OnScrollListener
        mListView.setOnItemClickListener(onItemClickListener);

        commentAdapter = new CommentAdapter(this);
        commentAdapter.setDataSource(comments);
        commentAdapter.setCommentClickListener(commentClickListener);
        mListView.setAdapter(commentAdapter);
        mListView.deferNotifyDataSetChanged();

        mComment = (RelativeLayout) view.findViewById(R.id.comment_bottom);
        mComment.setOnClickListener(this);

        return view;
    }

    /**
     * OnPageListener
     */
    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int page) {
            updateDataImpl(page);
            // Marks a load in flight so isRequesting reports true until onApiCommentList runs.
            isRequesting = true;
        }

        @Override
        public void onScrollY(float listViewY) {
        }

        @Override
        public void onChildVisible(int visibleIndex) {

        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }
    };

    public void onApiCommentList(Message msg) {
        if (msg.arg1 == 1) {
            CommentList commentList = (CommentList) msg.obj;
            // A page with no comments ends paging through tracker.setPageEnd(true); a non-empty
            // page is appended after those already shown.
            if (commentList.comments.size() > 0) {
                comments.addAll(commentList.comments);
            } else {
                tracker.setPageEnd(true);
            }

            commentAdapter.notifyDataSetChanged();
        }

        // Cleared even when arg1 is not 1, so a failed load lets the tracker ask again.
        isRequesting = false;
    }

    public void updateDataImpl(final int page) {
        // 请求列表数据
        this.pageNo = page;
        // Both endpoints reply to onApiCommentList, so pages from either are appended the same
        // way.
        if (type == 0)
            Api.getCommentList(newsId, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        else
            Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    /**
     * 点赞回调
     */
    public void onApiLike(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult commonResult = (CommonResult) msg.obj;
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
            if (commonResult.error == 200) {
                // Applies the like locally at likePosition instead of reloading the list; error
                // 200 marks success, and the toast shows info either way.
                comments.get(likePosition).likes++;
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 发评论
     */
    private void sendComment(String content) {
        // A null target id sends a top-level comment; sendReply passes the parent comment's cid
        // instead.
        if (type == 0)
            Api.sendComment(newsId, null, content, CommonResult.class, mApiHandler, "onApiCommentResult");
        else
            Api.sendSubjectComment(tid, null, content, CommonResult.class, mApiHandler, "onApiCommentResult");
    }

    /**
     * 回复评论
     */
    private void sendReply(String content, String toid) {
        if (type == 0)
            Api.sendComment(newsId, toid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
        else
            Api.sendSubjectComment(tid, toid, content, CommonResult.class, mApiHandler, "onApiReplyResult");
    }

    /**
     * 提交评论回调
     */
    public void onApiCommentResult(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult commonResult = (CommonResult) msg.obj;
            // Only the result's info is shown; the comments list is left as it is.
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交回复回调
     */
    public void onApiReplyResult(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult commonResult = (CommonResult) msg.obj;
            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }

    private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener() {
        @Override
        public void doLike(int position) {
            likePosition = position;
            // The comment's cid identifies it to the like endpoint, and its position is saved for
            // onApiLike.
            String currentCid = comments.get(position).cid;
            Api.dolike(currentCid, CommonResult.class, mApiHandler, "onApiLike");
        }

        @Override
        public void doReply(int position) {
            // Opens ReplyActivity with the whole Comment as the comment extra.
            Comment cmt = comments.get(position);

            Intent intent = new Intent(CommentActivity.this, ReplyActivity.class);
            intent.putExtra("comment", cmt);
            // A subject's comment hands on its tid, as SubjectActivity does.
            intent.putExtra("newsid", type == 0 ? newsId : tid);
            startActivity(intent);
        }
    };

    /**
     * 提交回复
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // Copied to a final local so the send handler below can read it after this call
            // returns.
            final int myposition = position;
            final UIUtils.CommentView commentView = UIUtils.showCommentDialog(CommentActivity.this);
            // The soft input is toggled once when the box opens and again in the dismiss listener
            // below.
            UIUtils.toggleSoftInput(CommentActivity.this);
            commentView.mSendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = commentView.mContentText.getText().toString();
                    // Empty text keeps the box open with a toast; otherwise it closes and the
                    // reply targets the clicked comment's cid.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(CommentActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    commentView.popupWindow.dismiss();
                    String toid = comments.get(myposition).cid;
                    sendReply(content, toid);
                }
            });

            // onDismissListener
            commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UIUtils.toggleSoftInput(CommentActivity.this);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // isLogin comes from the stored username at creation and from login or logout results;
        // without it the user is offered LoginActivity instead of the input box.
        if (!isLogin) {
            showLoginDialog("请登录后评论，是否去登录?");
        } else {
            showCommentDialog();
        }
    }

    /**
     * 登录对话框
     */
    private void showLoginDialog(String title) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(title).setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                // Request code 123 is read by onActivityResult, where result code 1 marks the user
                // as logged in.
                startActivityForResult(intent, 123);
            }
        });
        dialog.show();
    }

    /**
     * 输入评论框
     */
    private void showCommentDialog() {
        final UIUtils.CommentView commentView = UIUtils.showCommentDialog(this);
        UIUtils.toggleSoftInput(this);
        commentView.mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = commentView.mContentText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(CommentActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                commentView.popupWindow.dismiss();

                // 发评论
                sendComment(content);
            }
        });

        // onDismissListener
        commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UIUtils.toggleSoftInput(CommentActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(CommentActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        } else if (requestCode == 124) {
            // For request 124, result code 1 clears isLogin, so the bottom bar asks for login
            // again.
            if (resultCode == 1) {
                Toast.makeText(CommentActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                isLogin = false;
            }
        }
    }
}
