/*
 * Shows one subject: a header with its main image and a nested list of its news items, followed by
 * a paged list of comments, plus actions for share, favorite, comment and reply. onCreate requests
 * the subject; onApiUpdateSubject fills the header and then asks for comment page 1. The scroll
 * tracker drives later pages through onPageListener and updateDataImpl, and the isRequesting and
 * footer state are shared with onApiCommentList. Network results come back through methods whose
 * names are passed to Api as strings. isLogin gates commenting and favoriting, and any server
 * answer with error 2 clears it.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.CommentAdapter;
import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Comment;
import com.rallevik.android.api.CommentList;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.api.News;
import com.rallevik.android.api.Subject;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.UIUtils;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.widget.CommonDialog;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;

public class SubjectActivity extends BaseTitleActivity implements View.OnClickListener {

    private RelativeLayout mShareBtn;

    private RelativeLayout mCommentBtn;

    private TextView mCommentCount;

    /**
     * Backing list for commentAdapter; pages are appended here, and list positions (minus the
     * header) and adapter positions index into it.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    private CommentAdapter commentAdapter;

    private ViewPageTracker tracker;

    /**
     * Current comment page; starts at 1 and is overwritten by updateDataImpl with the page the
     * tracker asks for.
     */
    private int pageNo = 1;

    /**
     * Starts true, so the tracker asks for no page until the first comment response arrives and
     * onApiCommentList sets it false.
     */
    private boolean isRequesting = true;

    private boolean isLogin = false;

    private View footerView = null;

    /**
     * Index of the comment whose like request is in flight; onApiLike reads it to know which
     * comment's count to raise.
     */
    private int likePosition = 0;

    private ImageView mainImageView = null;

    private ListView mListView = null;

    private String tid = null;

    private String subjectName = null;

    private Subject subjectDetails = null;

    private ImageView favImageView;

    private ListView mNewsListView = null;

    private ContentAdapter mNewsListAdapter = null;

    private ArrayList<News> mNewsList = new ArrayList<News>();

    /**
     * The favorite state sent with the last request, applied to subjectDetails and the icon only
     * once onApiFavrite succeeds.
     */
    private int favriteStatus = 0; // 把要设置的状态保存下来

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar menu button is routed to onClick, where it acts the same as the share
        // button.
        setMenu(R.mipmap.details_menu);
        getMenu().setOnClickListener(this);

        tid = getIntent().getStringExtra("tid");

        subjectName = getIntent().getStringExtra("subjectName");

        setScreenTitle(subjectName);

        // Relies on mListView already being set by initContentView, since the header is added to
        // it here.
        mListView.addHeaderView(initHeaderView());

        // Comments are not requested here; the first comment page is requested only after this
        // subject call succeeds.
        Api.getSubjectInfo(tid, Subject.class, mApiHandler, "onApiUpdateSubject");

        // Login is judged by a stored username: any non-empty value counts as logged in.
        String username = SharedPrefUtils.getString("login_username", "");

        if (!TextUtils.isEmpty(username))
        {
            isLogin = true;
        }
    }

    private View initHeaderView() {
        // The header's inner news list gets its own adapter over mNewsList, which stays empty
        // until onApiUpdateSubject fills it.
        View view = getLayoutInflater().inflate(R.layout.subject_header, null);

        mNewsListView = (ListView) view.findViewById(R.id.subject_news_list);

        mainImageView = (ImageView) view.findViewById(R.id.subject_main_image);

        mNewsListAdapter = new ContentAdapter(this);

        mNewsListAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);

        mNewsListView.setOnItemClickListener(onNewsItemClickListener);

        mNewsListAdapter.setDataSource(mNewsList);

        mNewsListView.setAdapter(mNewsListAdapter);

        return view;
    }

    private OnPageListener onPageListener = new OnPageListener() {

        // The footer shows loading and stays until an empty page removes it in onApiCommentList,
        // so it is added once.
        public void onPageStart(int page) {
            // The request starts before isRequesting is set true; the flag then blocks the tracker
            // from starting more pages until onApiCommentList clears it.
            updateDataImpl(page);
            if (mListView.getFooterViewsCount() == 0)
                mListView.addFooterView(footerView);
            isRequesting = true;
        }

        public boolean isRequesting() {

            return isRequesting;
        }

        public void onScrollY(float listViewY) {

        }

        @Override
        public void onChildVisible(int position) {

        }
    };

    @Override
    protected View initContentView() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_details, null);

        mListView = (ListView) contentView.findViewById(R.id.articleDetailsViewGroup);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();

        // Clears the list's layout margins so it fills its parent edge to edge.
        lp.setMargins(0, 0, 0, 0);

        mListView.setLayoutParams(lp);

        // The tracker listens to scrolling of the outer list and calls onPageListener when a new
        // page is due.
        tracker = new ViewPageTracker(onPageListener);

        mListView.setOnScrollListener(tracker);

        commentAdapter = new CommentAdapter(this);

        commentAdapter.setDataSource(comments);

        commentAdapter.setCommentClickListener(commentClickListener);

        mListView.setAdapter(commentAdapter);

        mListView.setOnItemClickListener(onItemClickListener);

        mCommentBtn = (RelativeLayout) contentView.findViewById(R.id.details_comment_btn);

        mCommentCount = (TextView) contentView.findViewById(R.id.details_comment_count);

        mShareBtn = (RelativeLayout) contentView.findViewById(R.id.details_share);

        mShareBtn.setOnClickListener(this);

        mCommentBtn.setOnClickListener(this);

        favImageView = (ImageView) contentView.findViewById(R.id.details_fav_imageview);

        favImageView.setOnClickListener(this);

        // Inflated once here, added in onPageStart and removed when an empty page ends paging.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);

        TextView mComment = (TextView) contentView.findViewById(R.id.details_write_comment);

        mComment.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Without login only the login dialog is offered; the comment popup never opens.
                if (!isLogin) {
                    showLoginDialog("请登录后评论，是否去登录?");
                } else {
                    final UIUtils.CommentView commentView = UIUtils.showCommentDialog(SubjectActivity.this);

                    // The keyboard is toggled once on open and once again in the dismiss listener,
                    // so both calls must stay paired.
                    UIUtils.toggleSoftInput(SubjectActivity.this);

                    commentView.mSendView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {

                            String content = commentView.mContentText.getText().toString();

                            if (TextUtils.isEmpty(content)) {
                                Toast.makeText(SubjectActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // The popup is dismissed before sending, which fires the dismiss
                                // listener and hides the keyboard.
                                commentView.popupWindow.dismiss();
                                sendComment(content);
                            }
                        }
                    });

                    commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                            UIUtils.toggleSoftInput(SubjectActivity.this);
                        }
                    });
                }

            }
        });

        return contentView;
    }

    public void onApiUpdateSubject(Message msg) {
        if (msg.arg1 == 1) {
            // Everything below uses the fields of the loaded subject; share and favorite stay
            // inert while subjectDetails is null.
            subjectDetails = (Subject) msg.obj;
            Glide.with(this).load(subjectDetails.pic).into(mainImageView);
            mNewsList.addAll(subjectDetails.newses);
            mNewsListAdapter.notifyDataSetChanged();

            // The inner list is sized now, and a second time 2000 ms later through updateHandler,
            // so heights that change after the first pass are picked up.
            setListViewHeightBasedOnChildren(mNewsListView);

            updateHandler.sendEmptyMessageDelayed(1, 2000);

            // Favorited 0 shows the empty icon; any other value shows the filled one.
            if (subjectDetails.favorited == 0) {
                favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
            } else {
                favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
            }

            // Loads comment page 1 with the current pageNo.
            Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
        } else {
            Toast.makeText(SubjectActivity.this, "获取新闻错误", Toast.LENGTH_SHORT).show();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 is the header view, so comment index = position - 1; position 3 maps to
            // comments.get(2). A tap on the header or the loading footer opens nothing.
            final int myposition = position - 1;
            if (myposition < 0 || myposition >= comments.size())
                return;
            // myposition is final so that the send listener below can later pick the comment it
            // replies to.
            final UIUtils.CommentView commentView = UIUtils.showCommentDialog(SubjectActivity.this);

            UIUtils.toggleSoftInput(SubjectActivity.this);

            commentView.mSendView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    String content = commentView.mContentText.getText().toString();

                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(SubjectActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        commentView.popupWindow.dismiss();
                        // Sends a reply to the tapped comment, using its cid as the parent id; the
                        // result goes to onApiReplyResult.
                        sendReply(content, comments.get(myposition).cid);
                    }
                }
            });

            commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UIUtils.toggleSoftInput(SubjectActivity.this);
                }
            });
        }
    };

    private AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Intent intent = new Intent(SubjectActivity.this, DetailsActivity.class);

            // The inner news list has no header, so position indexes the adapter's data list
            // directly.
            intent.putExtra("newsid", mNewsListAdapter.getDataList().get(position).newsid);

            startActivity(intent);
        }
    };

    private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener() {

        @Override
        public void doLike(int position) {

            likePosition = position;

            // The like is sent at once; the count changes only in onApiLike when the server
            // answers with error 200.
            Api.dolike(comments.get(position).cid, CommonResult.class, mApiHandler, "onApiLike");
        }

        @Override
        public void doReply(int position) {
            Comment cmt = comments.get(position);

            Intent intent = new Intent(SubjectActivity.this, ReplyActivity.class);
            // The whole Comment object goes into the Intent, and the subject tid is passed under
            // the key "newsid".
            intent.putExtra("comment", cmt);
            intent.putExtra("newsid", tid);

            startActivity(intent);
        }
    };

    /**
     * Any message re-measures the inner news list; onApiUpdateSubject posts what 1 after 2000 ms.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            setListViewHeightBasedOnChildren(mNewsListView);
        }
    };

    /**
     * Gives the inner ListView a fixed height equal to all its rows, so the whole list shows
     * inside the outer list's header without scrolling on its own.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;

            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                // Each row is built fresh and measured with unspecified width and height
                // (measure(0, 0)), so every row reports its natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所子View的高度总和

            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // One divider is counted per item: 3 rows of 100 px with 2 px dividers give 300 + 3 ×
            // 2 = 306 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));// listView.getDividerHeight()获取子项间分隔符占用的高度
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            // params.height最后得到整个ListView完整显示需要的高度

            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mCommentBtn)) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("tid", tid);
            // type 1 is sent along with the subject tid to CommentActivity.
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if ((view.equals(mShareBtn) || view.equals(getMenu())) && subjectDetails != null) {
            UMImage umImage = new UMImage(this, R.mipmap.ic_launcher);
            UMWeb umWeb = new UMWeb(subjectDetails.sharedurl);

            umWeb.setTitle(subjectDetails.title); // 标题
            umWeb.setThumb(umImage); // 缩略图
            // The share sheet offers six targets, and umShareListener takes no action on any
            // result.
            new ShareAction(SubjectActivity.this).withMedia(umWeb).withText(subjectDetails.title).setDisplayList(
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                    SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS).setCallback(umShareListener).open();
        } else if (view.equals(favImageView)) {
            if (!isLogin) {
                showLoginDialog("请登录后收藏，是否去登录?");
            } else if (subjectDetails != null) {
                // The request asks for the opposite of the current state and records it in
                // favriteStatus for onApiFavrite.
                if (subjectDetails.favorited == 0) {
                    favriteStatus = 1;
                    Api.subjectFavrite(tid, 1, CommonResult.class, mApiHandler, "onApiFavrite");
                } else {
                    favriteStatus = 0;
                    Api.subjectFavrite(tid, 0, CommonResult.class, mApiHandler, "onApiFavrite");
                }
            }
        }
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must hold the row position as an Integer, or this cast fails.
            int position = (Integer) view.getTag();

            // A category page opens only when the item's channel pid is not "100" and the item has
            // no tid.
            if (!mNewsListAdapter.getDataList().get(position).channelInfo.pid.equals("100")
                    && TextUtils.isEmpty(mNewsListAdapter.getDataList().get(position).tid)) {
                Intent intent = new Intent(SubjectActivity.this, CategoryActivity.class);

                intent.putExtra("pname", mNewsListAdapter.getDataList().get(position).channelInfo.pname);
                intent.putExtra("pid", mNewsListAdapter.getDataList().get(position).channelInfo.pid);
                intent.putExtra("cid", mNewsListAdapter.getDataList().get(position).channelInfo.cid);

                startActivity(intent);
            }
        }
    };

    /**
     * Called by the tracker's onPageStart; it reuses the same onApiCommentList callback as the
     * first page.
     */
    public void updateDataImpl(int page) {
        pageNo = page;

        Api.getSubjectCommentList(tid, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
    }

    private void showLoginDialog(String message) {
        final CommonDialog commonDialog = new CommonDialog(this);

        commonDialog.setTitle(message).setCancleBtn("取消", new View.OnClickListener() {

            public void onClick(View view) {

                commonDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {

            public void onClick(View view) {

                commonDialog.dismiss();

                // Request code 123 is matched in onActivityResult, where result code 1 marks the
                // user as logged in.
                SubjectActivity.this.startActivityForResult(new Intent(SubjectActivity.this, LoginActivity.class), 123);
            }
        });

        commonDialog.show();
    }

    private void sendComment(String content) {
        // A null parent id makes this a top-level comment; sendReply uses the same call with a
        // comment id.
        Api.sendSubjectComment(tid, null, content, CommonResult.class, mApiHandler, "onApiCommentResult");
    }

    private void sendReply(String content, String commentId) {
        Api.sendSubjectComment(tid, commentId, content, CommonResult.class, mApiHandler, "onApiReplyResult");
    }

    /**
     * Api is given this method's name as a string, so renaming it breaks the callback. A failed
     * call (arg1 not 1) does nothing, and a successful one only shows the server's message; the
     * comment list is not reloaded.
     */
    public void onApiCommentResult(Message message) {
        if (message.arg1 != 1) {

        } else {
            CommonResult commonResult = (CommonResult) message.obj;

            Toast.makeText(SubjectActivity.this, commonResult.info, Toast.LENGTH_SHORT).show();

            // Error 2 clears stored login and isLogin, so the next comment or favorite tap shows
            // the login dialog again.
            if (commonResult.error == 2) {
                Utils.clearLoginInfo();
                isLogin = false;
            }
        }
    }

    public void onApiReplyResult(Message message) {
        if (message.arg1 != 1) {

        } else {
            CommonResult commonResult = (CommonResult) message.obj;

            if (commonResult.error == 2) {
                Utils.clearLoginInfo();
                isLogin = false;
            }

            Toast.makeText(SubjectActivity.this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }

    public void onApiLike(Message message) {
        if (message.arg1 != 1) {

        } else {
            CommonResult commonResult = (CommonResult) message.obj;

            Toast.makeText(SubjectActivity.this, commonResult.info, Toast.LENGTH_SHORT).show();

            // Only error 200 raises the like count, and only in the local copy of the comment at
            // likePosition.
            if (commonResult.error == 200) {
                comments.get(likePosition).likes++;

                commentAdapter.notifyDataSetChanged();
            } else if (commonResult.error == 2) {
                Utils.clearLoginInfo();
                isLogin = false;
            }
        }
    }

    public void onApiCommentList(Message message) {
        if (message.arg1 != 1) {

        } else {
            CommentList commentList = (CommentList) message.obj;

            // A non-empty page is appended; an empty page stops paging and removes the loading
            // footer.
            if (commentList.comments.size() > 0) {
                comments.addAll(commentList.comments);
            } else {
                tracker.setPageEnd(true);

                mListView.removeFooterView(footerView);
            }

            // The total from the server is shown as text, taken from whichever page came last.
            mCommentCount.setText(commentList.total + "");
            commentAdapter.notifyDataSetChanged();
        }

        // Cleared whether the call succeeded or failed, so after a failure the tracker can ask for
        // a page again.
        isRequesting = false;
    }

    public void onApiFavrite(Message message) {
        if (message.arg1 == 1) {
            CommonResult commonResult = (CommonResult) message.obj;

            // Any error other than 2 is treated as success and applies favriteStatus to the model
            // and the icon.
            if (commonResult.error != 2) {
                if (favriteStatus == 1) {
                    subjectDetails.favorited = 1;
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
                } else {
                    subjectDetails.favorited = 0;
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
                }
            } else {
                Utils.clearLoginInfo();
                isLogin = false;
            }

            Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == 1) {
                Toast.makeText(SubjectActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                isLogin = true;
            }
        } else if (requestCode == 124) {
            if (resultCode == 1) {
                Toast.makeText(SubjectActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                isLogin = false;
            }
        }

    }
}
