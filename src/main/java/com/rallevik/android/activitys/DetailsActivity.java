/*
 * Shows one news article as a list whose headers are a title block and a web view holding the
 * article HTML, followed by paged comments, with comment, reply, like, favorite and share actions.
 * onCreate builds the headers and requests the article; onApiUpdateNews fills them and only then
 * requests comments, and scrolling fetches further pages through the tracker. Each server call
 * names a public onApi method that receives the reply on mApiHandler and updates shared fields
 * such as comments, newsDetails and isLogin. Long-pressing an image opens a save or QR dialog, and
 * fullscreen video flips orientation and hides the system bars.
 */
package com.rallevik.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.CommentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Comment;
import com.rallevik.android.api.CommentList;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.api.NewsDetails;
import com.rallevik.android.utils.QrUtils;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.UIUtils;
import com.rallevik.android.utils.Utils;
import com.rallevik.android.views.CustomWebView;
import com.rallevik.android.widget.CommonDialog;
import com.rallevik.android.widget.CustomDialog;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

/**
 * Acts as the click listener for the menu, comment, share, favorite and channel views; the other
 * listeners are anonymous classes kept in fields.
 */
public class DetailsActivity extends BaseTitleActivity implements  View.OnClickListener {
     /**
      * Backing list of loaded comments, handed to commentAdapter in initContentView; pages are
      * appended in arrival order, and the adapter is notified after each change.
      */
     private ArrayList<Comment> comments = new ArrayList<>();
     private ListView mListView;
     private ViewPageTracker tracker;
     private CommentAdapter commentAdapter;
     private RelativeLayout mCommentBtn;
     private TextView mCommentCount;
     private RelativeLayout mShareBtn;
     private ImageView favImageView;
     /**
      * Comment page last requested; it starts at 1, the page asked for right after the article
      * loads.
      */
     private int pageNo = 1;
     private String newsId;
     /**
      * Favorite state asked for by the last tap (1 add, 0 remove); onApiFavrite copies it into
      * newsDetails.favorited unless the server answers with error 2.
      */
     private int favriteStatus = 0;
     // 点赞的下标。
     private int likePosition = 0;
     /**
      * Starts true and is cleared only in onApiCommentList, so isRequesting() reports a request in
      * flight until the first comment page has come back.
      */
     private boolean isRequesting = true;
     /**
      * Login flag, set from the saved user name in onCreate or by a successful login result, and
      * cleared whenever a reply carries error 2.
      */
     private boolean isLogin = false;
     /**
      * Loading row shown below the comments while more pages may follow; inflated once and reused.
      */
     private View footerView = null;
     private CustomDialog mCustomDialog;
     private SensorManager sensorManager; // 采集上下 左右摇晃手机的事件。
     /**
      * Accelerometer listener from the video library, registered in onResume and unregistered in
      * onPause.
      */
     private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
     /**
      * Options for the image dialog, rebuilt by initAdapter on each long press.
      */
     private ArrayAdapter adapter;

     @Override
     protected void onCreate(@Nullable Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setScreenTitle("中国环境");
          setMenu(R.mipmap.details_menu);
          getMenu().setOnClickListener(this);
          newsId = getIntent().getStringExtra("newsid");
          // Passed unchanged as the first argument of Api.getNewsDetails.
          isCluster = getIntent().getBooleanExtra("isCluster",false);
          // show title view.
          View head = initTextView();
          mListView.addHeaderView(head);

          // video container, 用来包装其中的Video组件。
          nativeVideoContainer = initVideoView();
          mListView.addHeaderView(nativeVideoContainer);
          // Hidden at once; onApiUpdateNews removes this header after the article arrives.
          nativeVideoContainer.setVisibility(View.GONE);

         // Used only to register and unregister the accelerometer listener in onResume and
         // onPause.
         sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
         sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();

          // news view.
          webView = new CustomWebView(this,mLongCallback);
          webView.setHorizontalScrollBarEnabled(false);
          webView.setVerticalScrollBarEnabled(false);
          webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
          webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
          initWebview(webView);
          mListView.addHeaderView(webView);
          // The reply comes through mApiHandler to the public method named by the last string, so
          // that string must stay equal to the name onApiUpdateNews.
          Api.getNewsDetails(isCluster,newsId,NewsDetails.class,mApiHandler,"onApiUpdateNews");
          // Login is inferred from a non-empty saved user name; an empty or absent name leaves
          // isLogin false.
          String username = SharedPrefUtils.getString("login_username", "");
          if (!TextUtils.isEmpty(username)) {
               isLogin = true;
          }
     }

     @Override
     protected View initContentView() {
          View root = LayoutInflater.from(this).inflate(R.layout.activity_details, null);
          mListView = (ListView) root.findViewById(R.id.articleDetailsViewGroup);
          tracker = new ViewPageTracker(onPageListener);
          // Scroll events go to the tracker, which calls back into onPageListener to load more
          // comment pages.
          mListView.setOnScrollListener(tracker);
          commentAdapter = new CommentAdapter(this);
          commentAdapter.setDataSource(comments);
          commentAdapter.setCommentClickListener(commentClickListener);
          mListView.setAdapter(commentAdapter);
          mListView.setOnItemClickListener(onItemClickListener);
          mCommentBtn = (RelativeLayout) root.findViewById(R.id.details_comment_btn);
          mCommentCount = (TextView) root.findViewById(R.id.details_comment_count);
          mShareBtn = (RelativeLayout) root.findViewById(R.id.details_share);
          mShareBtn.setOnClickListener(this);
          mCommentBtn.setOnClickListener(this);
          favImageView = (ImageView) root.findViewById(R.id.details_fav_imageview);
          favImageView.setOnClickListener(this);
          // Inflated without a parent so one instance can be added and removed as a list footer.
          footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);

          TextView mComment = (TextView) root.findViewById(R.id.details_write_comment);
          mComment.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // Commenting needs a login; otherwise the login dialog is shown and no input
                    // popup opens.
                    if (!isLogin) {
                         showLoginDialog("请登录后评论，是否去登录?");
                    }
                    else {
                         final UIUtils.CommentView commentView = UIUtils.showCommentDialog(DetailsActivity.this);
                         // Soft input is toggled on open and again in the dismiss listener, so the
                         // keyboard shown here is hidden however the popup closes.
                         UIUtils.toggleSoftInput(DetailsActivity.this);
                         commentView.mSendView.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                   String content = commentView.mContentText.getText().toString();
                                   // Empty text keeps the popup open with a toast; any non-empty
                                   // text, even only spaces, is sent.
                                   if (TextUtils.isEmpty(content)) {
                                        Toast.makeText(DetailsActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                                   } else {
                                        // Dismissing triggers the dismiss listener set below,
                                        // which toggles the keyboard off before the comment is
                                        // sent.
                                        commentView.popupWindow.dismiss();
                                        sendComment(content);
                                   }
                              }
                         });

                         commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                              @Override
                              public void onDismiss() {
                                   UIUtils.toggleSoftInput(DetailsActivity.this);
                              }
                         });
                    }
               }
          });

          return root;
     }

     /**
      * Handles the article reply: arg1 of 1 carries a NewsDetails in obj, and any other value only
      * shows an error toast. On success it fills the title header, loads the HTML, sets the
      * favorite icon and then requests comment page pageNo, so comments are never fetched before
      * the article.
      */
     public void onApiUpdateNews(android.os.Message msg) {
          if (msg.arg1 == 1) {
               newsDetails = (NewsDetails) msg.obj;
               // Registered before loadDataWithBaseURL below, because a WebView exposes an added
               // interface only to pages loaded after the call; the script from
               // addImageClickListener reaches it as window.imagelistener.
               webView.addJavascriptInterface(new MJavascriptInterface(this,newsDetails.images), "imagelistener");
               // For video and non-video articles alike the screen is locked to portrait and the
               // video container header is removed.
               if (newsDetails.isvideo != 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mListView.removeHeaderView(nativeVideoContainer);
               } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mListView.removeHeaderView(nativeVideoContainer);
               }

               // The HTML from the reply is loaded as data with no base URL, as UTF-8 text/html.
               webView.loadDataWithBaseURL(null,newsDetails.html, "text/html", "utf-8", null);
               titleView.setText(newsDetails.title);
               String info = "";
               // Joins author and source: author A with source B gives A / B, an empty author with
               // source B gives B, and both empty leave info empty so the author line is hidden.
               if (!TextUtils.isEmpty(newsDetails.author) && !TextUtils.isEmpty(newsDetails.laiyuan)) {
                    info = newsDetails.author +  " / " + newsDetails.laiyuan;
               } else {
                    info = newsDetails.author + newsDetails.laiyuan;
               }
               if (TextUtils.isEmpty(info)) {
                    authorView.setVisibility(View.GONE);
               } else {
                    authorView.setText(info);
               }

               publishView.setText(newsDetails.publishtime);
               commentAdapter.notifyDataSetChanged();
               // favorited 0 shows the empty icon and any other value the filled one; onClick
               // later toggles from the same field.
               if (newsDetails.favorited == 0) {
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
               } else {
                    favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
               }

               // Channel text is parent name then child name, for example P · C; tapping it opens
               // CategoryActivity with the channel ids.
               channelView.setText(newsDetails.channelInfo.pname + " · " + newsDetails.channelInfo.cname);

               // 获取评论，因为评论数的标题会改变。
               Api.getCommentList(newsId, pageNo, CommentList.class, mApiHandler, "onApiCommentList");
          } else {
               Toast.makeText(this, "获取新闻错误", Toast.LENGTH_SHORT).show();
          }
     }

     private TextView titleView;
     private TextView authorView;
     private TextView channelView;
     private TextView publishView;
     /**
      * Inflates the title header and keeps its four text views in fields for onApiUpdateNews. The
      * title size follows the saved text size setting (default 1), mapping 0, 1, 2, 3 to 16, 20,
      * 24, 28 dip, so each step adds 4 dip; any other stored value keeps the layout size. Author
      * and publish lines are fixed at 14 dip, and channel taps go to onClick.
      */
     private View initTextView() {
        final String TEXTSIZE = "textsize";
        View customHeader = LayoutInflater.from(this).inflate(R.layout.details_header_title, null);
        titleView = (TextView) customHeader.findViewById(R.id.details_header_title_view);
        authorView = (TextView) customHeader.findViewById(R.id.details_header_title_view_author);
        publishView = (TextView) customHeader.findViewById(R.id.details_header_title_view_publish);
        channelView = (TextView) customHeader.findViewById(R.id.details_header_title_view_channel);
        channelView.setOnClickListener(this);
        // 对新闻标题字体的大小进行调整。
        int textSizeConfig = SharedPrefUtils.getInt(TEXTSIZE, 1);

        if (textSizeConfig == 0) {
             titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        else if (textSizeConfig == 1) {
             titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        else if (textSizeConfig == 2) {
             titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }
        else if (textSizeConfig == 3) {
             titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }

        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return customHeader;
     }

     private View nativeVideoContainer = null;// 原生播放器的包裹器。
     private boolean isCluster = false;
     private JCVideoPlayerStandard videoView ;
     /**
      * Inflates the native player wrapper and keeps the player in videoView. The two flags set
      * here are static on JCVideoPlayer, so they turn off the action bar and tool bar for every
      * player in the process, not only this one.
      */
     private View initVideoView() {
          View customVideo = LayoutInflater.from(this).inflate(R.layout.play_video_view, null);
          videoView = (JCVideoPlayerStandard) customVideo.findViewById(R.id.custom_videoplayer_standard);
          // 标题标题栏
          JCVideoPlayer.ACTION_BAR_EXIST = false;
          JCVideoPlayer.TOOL_BAR_EXIST = false;

          return customVideo;
     }

     /**
      * Bridge between the scroll tracker and the comment requests: onPageStart loads the given
      * page and marks a request in flight, and isRequesting exposes that flag to the tracker. The
      * scroll and visibility callbacks are left empty.
      */
     private OnPageListener onPageListener = new OnPageListener() {
          @Override
          public void onPageStart(int page) {
               // load next page data.
               updateDataImpl(page);
               // The footer stays until an empty page arrives in onApiCommentList, so it is added
               // once. isRequesting stays set until a reply clears it.
               if (mListView.getFooterViewsCount() == 0)
                    mListView.addFooterView(footerView);
               isRequesting = true;
          }

          @Override
          public boolean isRequesting() {
               return isRequesting;
          }

          @Override
          public void onScrollY(float y) {

          }

          @Override
          public void onChildVisible(int position) {

          }
     };

     /**
      * Stores the page number and requests that comment page; the reply arrives in
      * onApiCommentList, which appends it to comments.
      */
     public void updateDataImpl(int page) {
          // update data.
          pageNo = page;
          Api.getCommentList(newsId,pageNo,CommentList.class,mApiHandler,"onApiCommentList");
     }

     private NewsDetails newsDetails;
     private WebView webView;
     /**
      * Configures the article web view: JavaScript on for the image click script, wide viewport
      * with overview mode so the page fits the width, and text size from the saved setting.
      * Database, geolocation and app cache data go to private app directories, links are kept in
      * place by PlayerWebClient, and fullscreen video is handled by PlayerWebChromeClient.
      */
     private void initWebview(WebView webView) {
          webView.getSettings().setJavaScriptEnabled(true);
          webView.getSettings().setUseWideViewPort(true);
          webView.getSettings().setSupportZoom(true);
          webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
          webView.getSettings().setLoadWithOverviewMode(true);
          webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

          final String TEXTSIZE = "textsize";
          // 对webview字体的大小进行调节
          int textSizeConfig = SharedPrefUtils.getInt(TEXTSIZE, 1);
          // Devices whose Build.MODEL contains MT7 or mt7 use the older setTextSize steps; all
          // others use a text zoom percentage.
          boolean isMt7Model = false;
          if (Build.MODEL.contains("MT7") || Build.MODEL.contains("mt7")) {
               isMt7Model = true;
          }
          else {
               isMt7Model = false;
          }

          // Settings 0, 1, 2, 3 map to SMALLER, NORMAL, LARGER, LARGEST or to zoom 200, 300, 400,
          // 500 percent, so the default 1 gives NORMAL or 300; any other value leaves the default
          // text size.
          if (textSizeConfig == 0) {
               if (isMt7Model) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
               } else {
                    webView.getSettings().setTextZoom(200);
               }
          }
          else if (textSizeConfig == 1) {
               if (isMt7Model) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
               } else {
                    webView.getSettings().setTextZoom(300);
               }
          }
          else if (textSizeConfig == 2) {
               if (isMt7Model) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
               } else {
                    webView.getSettings().setTextZoom(400);
               }
          }
          else if (textSizeConfig == 3) {
               if (isMt7Model) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
               } else {
                    webView.getSettings().setTextZoom(500);
               }
          }


          webView.getSettings().setDomStorageEnabled(true);
          webView.getSettings().setDatabaseEnabled(true);
          // Web database and geolocation data share one private directory named database; the app
          // cache uses a separate one named cache.
          String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
          webView.getSettings().setDatabasePath(dir);
          webView.getSettings().setAppCacheEnabled(true);
          String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
          webView.getSettings().setAppCachePath(appCacheDir);
          // The limit is 1024 * 1024 * 10 = 10485760 bytes, that is 10 MiB.
          webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
          webView.getSettings().setAllowFileAccess(false);
          webView.getSettings().setGeolocationEnabled(true);
          webView.getSettings().setGeolocationDatabasePath(dir);
          webView.getSettings().setPluginState(WebSettings.PluginState.ON);
          webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
          webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
          // Both clients are set here, before onApiUpdateNews loads any content, so page-finished
          // and fullscreen events reach them.
          webView.setWebViewClient(new PlayerWebClient());
          webView.setWebChromeClient(new PlayerWebChromeClient());
     }

     @Override
     public void onClick(View v) {
          if (v.equals(mCommentBtn)) {
               Intent cmtIntent = new Intent(this,CommentActivity.class);
               cmtIntent.putExtra("newsid", newsId);
               startActivity(cmtIntent);
          }
          else if (v.equals(favImageView)) {
            // Favorites need a login and the loaded article, since the new state is derived from
            // newsDetails.favorited.
            if (!isLogin) {
                 showLoginDialog("请登录后收藏，是否去登录?");
                 return;
            }
            if (newsDetails == null)
                 return;

             // Requests the opposite of the current state: favorited 0 sends 1, anything else
             // sends 0, and favriteStatus keeps that choice until onApiFavrite applies it.
             if (newsDetails.favorited == 0) {
                  favriteStatus = 1;
                  Api.favrite(newsId,1,CommonResult.class,mApiHandler,"onApiFavrite");
             } else {
                  favriteStatus = 0;
                  Api.favrite(newsId,0,CommonResult.class,mApiHandler,"onApiFavrite");
             }
          }
          else if ((v.equals(mShareBtn) || v.equals(getMenu())) && newsDetails != null) {
               UMImage umImage = new UMImage(this, R.mipmap.share_icons);
               UMWeb web = new UMWeb(newsDetails.sharedurl);
               web.setTitle(newsDetails.title);
               web.setDescription(newsDetails.summary);
               web.setThumb(umImage);
               // The panel offers six targets in the listed order and reports to umShareListener.
               new ShareAction(this).withMedia(web).withText(newsDetails.title).setDisplayList(
                       SHARE_MEDIA.WEIXIN_CIRCLE,
                       SHARE_MEDIA.WEIXIN,
                       SHARE_MEDIA.SINA,
                       SHARE_MEDIA.QQ,
                       SHARE_MEDIA.QZONE,
                       SHARE_MEDIA.SMS
               ).setCallback(umShareListener)
                       .open();
          }
          else if (v.equals(channelView)) {
               // Passes the parent name and both channel ids from the loaded article to the
               // category screen.
               Intent categoryIntent = new Intent(this, CategoryActivity.class);
               categoryIntent.putExtra("pname",newsDetails.channelInfo.pname);
               categoryIntent.putExtra("pid",newsDetails.channelInfo.pid);
               categoryIntent.putExtra("cid",newsDetails.channelInfo.cid);
               startActivity(categoryIntent);
          }
     }

     /**
      * Receives share events; every callback is empty, so success, failure or cancel produce no
      * feedback here.
      */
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

     /**
      * Shows a two-button dialog with the given prompt. Cancel just closes it; login closes it and
      * starts LoginActivity with request code 123, which onActivityResult turns into isLogin true
      * when the result is 1.
      */
     private void showLoginDialog(String notify) {
          final CommonDialog commonDialog = new CommonDialog(this);
          commonDialog.setTitle(notify).setCancleBtn("取消", new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                commonDialog.dismiss();
           }
          }).setOkBtn("登录", new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                commonDialog.dismiss();
                Intent loginIntent = new Intent(DetailsActivity.this,LoginActivity.class);
                startActivityForResult(loginIntent, 123);
           }
          });
          commonDialog.show();
     }

     private WebChromeClient.CustomViewCallback mCallBack = null;
     /**
      * Handles HTML5 fullscreen video: showing a custom view swaps the article list for
      * mVideoContainer and flips orientation, and hiding it restores the list and flips back.
      */
     class PlayerWebChromeClient extends WebChromeClient {
          @Override
          public void onReceivedTitle(WebView view, String title) {
               super.onReceivedTitle(view, title);
          }

          @Override
          public void onShowCustomView(View view, CustomViewCallback callback) {
               toggleOrientation();
               mListView.setVisibility(View.GONE);
               mVideoContainer.setVisibility(View.VISIBLE);
               mVideoContainer.addView(view);
               // Kept so onHideCustomView can tell the web view the custom view is gone.
               mCallBack = callback;
               super.onShowCustomView(view, callback);
          }

          @Override
          public void onHideCustomView() {
               // The calls on show and on hide flip the orientation there and back.

               toggleOrientation();
               // Guarded because mCallBack stays null until the first onShowCustomView.
               if (mCallBack != null) {
                    mCallBack.onCustomViewHidden();
               }
               mListView.setVisibility(View.VISIBLE);
               // All added views are removed so the next fullscreen session starts from an empty
               // container.
               mVideoContainer.removeAllViews();
               mVideoContainer.setVisibility(View.GONE);
               super.onHideCustomView();
          }
     }

     /**
      * Attaches the image click script after each page load and keeps link taps from loading
      * anything into the article view.
      */
     class PlayerWebClient extends WebViewClient {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
               // Runs once the HTML has loaded, because the script can only find img elements
               // already in the document.
               addImageClickListener(view);
               super.onPageFinished(view, url);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
               return true;
          }
     }

  /**
   * Injects a script giving every img in the current page an onclick that calls
   * window.imagelistener.openImage with the image src; the name must match the one passed to
   * addJavascriptInterface in onApiUpdateNews. Images added to the page after this runs get no
   * handler.
   */
  private void addImageClickListener(WebView webView) {
    webView.loadUrl("javascript:(function(){"
            + "var objs = document.getElementsByTagName(\"img\"); "
            + "for(var i=0;i<objs.length;i++) "
            + "{"
            + " objs[i].onclick=function() " 
            + " { " 
            + "  window.imagelistener.openImage(this.src);  " 
            + " } " 
            + "}" 
            + "})()");
  }


     /**
      * Requests the orientation opposite to the current configuration: portrait asks for
      * landscape, and landscape or any other value asks for portrait.
      */
     private void toggleOrientation() {
          int currentOrientation = getResources().getConfiguration().orientation;
          if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
          else {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
     }


     @Override
     public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);

          switch (newConfig.orientation) {
               case Configuration.ORIENTATION_LANDSCAPE:  // 屏幕切换到横屏
                    // Each branch clears one of the two opposing flags before adding the other, so
                    // only one of them is set at a time.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    hideBar();
                    break;
               case Configuration.ORIENTATION_PORTRAIT: // 屏幕切换到竖屏
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    showBar();
                    JCVideoPlayer.backPress(); // video自带全屏按钮的退出。
                    break;
          }
     }

     /**
      * Posts a top-level comment; the null comment id is what separates it from a reply made by
      * sendReply.
      */
     private void sendComment(String content) {
          Api.sendComment(newsId,null,content,CommonResult.class,mApiHandler,"onApiCommentResult");
     }

     /**
      * Posts a reply to the comment with commentId through the same Api call; the result goes to
      * onApiReplyResult.
      */
     private void sendReply(String content,String commentId) {
          Api.sendComment(newsId,commentId,content,CommonResult.class,mApiHandler,"onApiReplyResult");
     }

     /**
      * Shows the server message for a new comment; error 2 clears the saved login and isLogin, so
      * the next attempt asks the user to log in again. Other arg1 values are ignored.
      */
     public void onApiCommentResult(android.os.Message msg) {
          if (msg.arg1 == 1) {
               CommonResult commonResult = (CommonResult) msg.obj;
               Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
               if (commonResult.error == 2) {
                    Utils.clearLoginInfo();
                    isLogin = false;
               }
          }
     }

     /**
      * Same handling as onApiCommentResult for replies, with the login cleared before the toast is
      * shown.
      */
     public void onApiReplyResult(android.os.Message msg) {
          if (msg.arg1 == 1) {
               CommonResult commonResult = (CommonResult) msg.obj;
               if (commonResult.error == 2) {
                    Utils.clearLoginInfo();
                    isLogin = false;
               }
               Toast.makeText(this,commonResult.info,Toast.LENGTH_SHORT).show();
          }
     }

     /**
      * Handles a like reply: error 200 adds one to the likes of the comment at likePosition and
      * redraws, and error 2 logs the user out locally. The position read is whatever the latest
      * doLike stored, since it lives in a single field.
      */
     public void onApiLike(android.os.Message msg) {
          if (msg.arg1 == 1) {
               CommonResult commonResult = (CommonResult) msg.obj;
               Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
               if (commonResult.error == 200) {
                    comments.get(likePosition).likes += 1;
                    commentAdapter.notifyDataSetChanged();
               } else if (commonResult.error == 2) {
                    Utils.clearLoginInfo();
                    isLogin = false;
               }
          }
     }

     /**
      * Row callbacks from the adapter; their positions are used directly as indexes into comments.
      */
     private CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener() {
          @Override
          public void doLike(int position) {
               // Saved so onApiLike knows which comment to increment when the server accepts the
               // like.
               likePosition = position;
               Api.dolike(comments.get(position).cid,CommonResult.class,mApiHandler,"onApiLike");
          }

          @Override
          public void doReply(int position) {
               // The whole Comment goes to ReplyActivity as an extra, so Comment must be
               // Serializable or Parcelable for putExtra to accept it.
               Comment comment = comments.get(position);
               Intent replyIntent = new Intent(DetailsActivity.this,ReplyActivity.class);
               replyIntent.putExtra("comment", comment);
               replyIntent.putExtra("newsid", newsId);
               startActivity(replyIntent);
          }
     };

     private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
               // ListView positions count header views. Once the news has loaded, the video
               // container is gone (it is removed in both branches of onApiUpdateNews), leaving
               // the title header and the web view. So a comment sits at position - 2; for
               // example, position 5 maps to comments.get(3). Taps on the two headers and on the
               // loading footer are ignored.
               if (position >= 2 && position - 2 < comments.size()) {
                    final int myposition = position - 2;

                    final UIUtils.CommentView commentView = UIUtils.showCommentDialog(DetailsActivity.this);
                    UIUtils.toggleSoftInput(DetailsActivity.this);
                    commentView.mSendView.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              String content = commentView.mContentText.getText().toString();
                              if (TextUtils.isEmpty(content)) {
                                   Toast.makeText(DetailsActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                              } else {
                                   commentView.popupWindow.dismiss();
                                   // The comment id is read when Send is tapped, using the index
                                   // captured at the time of the row tap.
                                   sendReply(content,comments.get(myposition).cid);
                              }
                         }
                    });

                    commentView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                         @Override
                         public void onDismiss() {
                              UIUtils.toggleSoftInput(DetailsActivity.this);
                         }
                    });
               }

          }
     };

     /**
      * Applies a comment page: a non-empty page is appended, and an empty one marks the end for
      * the tracker and removes the loading footer. The count label shows total from each
      * successful reply.
      */
     public void onApiCommentList(android.os.Message msg) {
          if (msg.arg1 == 1) {
               CommentList commentList = (CommentList) msg.obj;
               if (commentList.comments.size() > 0) {
                    comments.addAll(commentList.comments);
               } else {
                    tracker.setPageEnd(true);
                    mListView.removeFooterView(footerView);
               }

               mCommentCount.setText("" + commentList.total);
               commentAdapter.notifyDataSetChanged();
          }
          // Cleared whatever arg1 is, so isRequesting() reports false after any reply, failed or
          // not.
          isRequesting = false;
     }

     /**
      * Applies the favorite change chosen in onClick: unless error is 2, favriteStatus is copied
      * to newsDetails.favorited and the icon is swapped to match. The server message is shown for
      * every reply with arg1 of 1.
      */
     public void onApiFavrite(android.os.Message msg) {
          if (msg.arg1 == 1) {
               CommonResult commonResult = (CommonResult) msg.obj;
               if (commonResult.error == 2) {
                    Utils.clearLoginInfo();
                    isLogin = false;
               } else {
                    if (favriteStatus == 1) {
                         newsDetails.favorited = 1;
                         favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.favrited));
                    } else {
                         newsDetails.favorited = 0;
                         favImageView.setImageDrawable(getResources().getDrawable(R.mipmap.details_fav_no));
                    }
               }
               Toast.makeText(this, commonResult.info, Toast.LENGTH_SHORT).show();
          }
     }

     @Override
     public void onActivityResult(int requestCode,int resultCode,Intent data) {
          if (requestCode == 123) {
               if (resultCode == 1) {
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                    isLogin = true;
               }
          } else if (requestCode == 124) {
               if (resultCode == 1) {
                    Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                    isLogin = false;
               }
          }
     }

     @Override
     protected void onPause() {
          super.onPause();
          // An exception from any step is printed and the remaining steps in the block are
          // skipped.
          try {
               webView.onPause();
               sensorManager.unregisterListener(sensorEventListener);
               JCVideoPlayer.releaseAllVideos(); // home with video playing status.
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     @Override
     protected void onResume() {
          super.onResume();
          try {
               Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
               sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
               webView.onResume();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * URL of the image last long-pressed; the save option in the dialog reads it.
      */
     private String imageURL = null;
     /**
      * Each long press on an image stores its URL and starts a QR check whose result is posted to
      * qrHandler.
      */
     private CustomWebView.LongClickCallBack mLongCallback =  new CustomWebView.LongClickCallBack() {
          @Override
          public void onLongClickCallBack(String url) {
               QrUtils qrUtils = new QrUtils(qrHandler);
               imageURL = url;
               qrUtils.verifyImage(url);
          }
     };

     /**
      * Receives the QR check result: obj is a URL string and arg1 is passed on as qr, where 1 adds
      * the recognize option to the dialog.
      */
     private Handler qrHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
               final String myurl = (String) msg.obj;
               // 显示dialog。
               showQrDialog(myurl, msg.arg1);
          }
     };


     /**
      * Builds the option list, then shows a dialog whose list uses it; each tap runs its action
      * and closes the dialog.
      */
     private void showQrDialog(final String myurl,final int qr) {
          initAdapter(myurl,qr);
          mCustomDialog = new CustomDialog(this) {
               public void initViews() {
                    ListView listView = (ListView) findViewById(R.id.lv_dialog);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                              // Without the QR option the list is save then cancel, so row 1 is
                              // moved to 2 and matches no case. Example: qr 0 and row 1 gives
                              // position 2, which only closes the dialog; qr 1 and row 1 stays 1
                              // and opens myurl.
                              if (qr == 0) {
                                   if (position == 0) {
                                        position = 0;
                                   } else {
                                        position = 2;
                                   }
                              }

                              switch (position) {
                                   case 0: // 保存到本地
                                        // Saves the last long-pressed image, not myurl; an empty
                                        // path means the save failed and shows a permission hint.
                                        String path = Utils.saveImage(imageURL, toastHandler);
                                        if (TextUtils.isEmpty(path)) {
                                             Toast.makeText(getContext(), "图片保存失败！请打开中国环境图片存储权限", Toast.LENGTH_LONG).show();
                                        } else {
                                             Toast.makeText(getContext(), "已保存至" + path, Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                   case 1: // 识别二维码。
                                        goBrowser(myurl);
                                        break;
                              }

                              // Every row, cancel included, ends by closing the dialog.
                              closeDialog();
                         }
                    });
               }
          };

          mCustomDialog.show();
     }


     /**
      * Options are save, then recognize only when qr is 1, then cancel, so the list has two or
      * three rows.
      */
     private void initAdapter(String url,int qr) {
          adapter = new ArrayAdapter(this, R.layout.item_dialog);
          adapter.add("保存图片");

          if (qr == 1) {
               adapter.add("识别二维码图片");
          }

          adapter.add("取消");
     }

     /**
      * Given to Utils.saveImage; any message it receives shows the storage permission toast,
      * whatever the message holds.
      */
     private Handler toastHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
               Toast.makeText(DetailsActivity.this,"图片保存失败！中国环境需要访问 “外部存储器”，请到 “应用信息 -> 权限” 中授予！",Toast.LENGTH_LONG).show();
          }
     };

     /**
      * Opens WebViewActivity on the given URL with an empty title.
      */
     private void goBrowser(String url) {
          Intent customIntent = new Intent(this, WebViewActivity.class);
          customIntent.putExtra("url", url);
          customIntent.putExtra("title", "");
          startActivity(customIntent);
     }

    /**
     * Hides the navigation and status bars with sticky immersive mode, adding each flag only from
     * the API level checked before it. Starting from 0 and XOR-ing distinct bits gives the same
     * mask as OR; below the first level the mask stays 0.
     */
    public void hideBar() {

         int newUiOptions = 0;

         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
              newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
         }

         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
              newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
         }

         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
              newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
         }

         getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Clears every system UI flag, which brings both bars back and ends immersive mode.
     */
    public void showBar() {
         getWindow().getDecorView().setSystemUiVisibility(
                 View.SYSTEM_UI_FLAG_VISIBLE);
    }

     /**
      * 通过不断的检测视频手机旋转的角度，来控制视频播放器。
      */
     class TimeTaskThread extends Thread {
          @Override
          public void run() {
               super.run();
               // Polls the requested orientation once a second until the activity is destroyed and
               // hands it to updateOrientation; an exception is printed and the loop goes on.
               while (true) {
                    try {
                         if (DetailsActivity.this.isDestroyed()) {
                              break;
                         }
                         int orientation = JCUtils.getAppCompActivity(DetailsActivity.this).getRequestedOrientation();
                         updateOrientation(orientation);
                         Thread.sleep(1000);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          }
     }

     /**
      * Called from the polling thread, so the bar change is posted to the UI thread. A
      * sensor-driven orientation hides the bars, portrait shows them, and any other value leaves
      * them as they are.
      */
     public void updateOrientation(final int screen) {
          runOnUiThread(new Runnable() {
               @Override
               public void run() {
                    if (screen == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                         hideBar();
                    } else if (screen == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                         showBar();
                    }
               }
          });
     }
}
