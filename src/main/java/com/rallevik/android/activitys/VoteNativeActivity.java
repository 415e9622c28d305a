/*
 * Shows one vote as a list of items under a header with the title, description, image, rank and
 * info buttons, and a keyword search. onCreate reads the serialized voteinfo extra and requests
 * the vote details. The reply, in onApiUpdateVote, builds the adapter and the header over
 * dataSource, and later searches refill that list. Voting needs the login flag, which is set from
 * a stored username or a successful login result; otherwise a dialog offers to log in or leave the
 * screen. A successful vote raises the local count of the tapped row rather than reloading.
 */
package com.rallevik.android.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.adapters.VoteAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.api.News;
import com.rallevik.android.api.VoteDetails;
import com.rallevik.android.api.VoteInfo;
import com.rallevik.android.utils.DensityUtil;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.UIUtils;
import com.rallevik.android.widget.CommonDialog;

import java.util.ArrayList;

public class VoteNativeActivity extends BaseTitleActivity{

    private ListView mListView = null;
    private News.VoteInfo voteInfo = null;
    private VoteDetails voteDetails = null;
    /**
     * Position in dataSource of the last row voted on, read back by onApiVoteResult when the reply
     * arrives; a second vote before the first reply overwrites it.
     */
    private int voteIndex = 0;
    private VoteAdapter voteAdapter = null;
    /**
     * Set from the stored login name and again after a login result; nothing in this screen clears
     * it.
     */
    private boolean isLogin = false;
    private View mainColorBgView;
    private ImageView mainImageBgView;

    private TextView mButtonInfo,mButtonRank;


    /**
     * Rows currently shown: searches clear and refill this same list, then notify the adapter, and
     * the click indexes from the adapter are looked up in it.
     */
    private ArrayList<VoteDetails.Item> dataSource = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The voteinfo extra must be present; its voteid keys every request here and its fields
        // fill the header.
        voteInfo = (News.VoteInfo) getIntent().getSerializableExtra("voteinfo");
        setScreenTitle("投票");
        // Any non-empty stored login name counts as logged in.
        String username = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(username)) {
            isLogin = true;
        }
        // The last argument matches the public callback onApiUpdateVote below, so renaming that
        // method must keep the two in step.
        Api.getVoteDetails(voteInfo.voteid,VoteDetails.class,mApiHandler,"onApiUpdateVote");

    }

    @Override
    protected View initContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_listview, null);
        mListView = (ListView) rootView.findViewById(R.id.listview);
        mainImageBgView = (ImageView) rootView.findViewById(R.id.vote_image_main_bg) ;
        mainColorBgView = rootView.findViewById(R.id.vote_color_main_bg);
        return rootView;
    }

    private EditText mSearchWord;
    private Button mSearchBtn;

    /**
     * Builds the header from voteInfo and wires its buttons; it is only called from
     * onApiUpdateVote after voteDetails is assigned, so the search button has data to filter.
     */
    private View getHeaderView() {
        View header = LayoutInflater.from(this).inflate(R.layout.vote_header, null);
        TextView mTitle = (TextView) header.findViewById(R.id.vote_title);

        // Fits the title text to the screen width less 30dp before the text is set.
        UIUtils.adjustTvTextSize(mTitle
                ,DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this,30)
                ,voteInfo.votename);
        mTitle.setText(voteInfo.votename);
        TextView mDesView = (TextView) header.findViewById(R.id.vote_des);
        mDesView.setText(voteInfo.description);
        ImageView titleImage = (ImageView) header.findViewById(R.id.vote_title_image);
        Glide.with(this).load(voteInfo.top1image).into(titleImage);
        mButtonRank = (TextView) header.findViewById(R.id.vote_header_rank);
        mButtonRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoteNativeActivity.this, VoteResultActivity.class);
                intent.putExtra("voteId",voteInfo.voteid);
                startActivity(intent);
            }
        });

        mButtonInfo = (TextView) header.findViewById(R.id.vote_header_info);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button opens nothing directly; the page is opened only once the server
                // returns its URL, in onUpdateVoteInfo.
                Api.getVoteInfo(voteInfo.voteid,VoteInfo.class,mApiHandler,"onUpdateVoteInfo");
            }
        });


        mSearchBtn = (Button) header.findViewById(R.id.vote_search);
        mSearchWord = (EditText) header.findViewById(R.id.vote_search_input);

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        return header;
    }

    /**
     * Matching is a case-sensitive substring test on title or description, e.g. keyword "ab" keeps
     * an item titled "Xabc" but not "XAbc"; an empty keyword restores all items.
     */
    private void startSearch() {
        String keyWord = mSearchWord.getText().toString();
        dataSource.clear();
        if (!TextUtils.isEmpty(keyWord)) {
            for (int i = 0; i < voteDetails.items.size(); i++) {
                if (voteDetails.items.get(i).title.indexOf(keyWord) != -1 ||
                        voteDetails.items.get(i).description.indexOf(keyWord) != -1) {
                    dataSource.add(voteDetails.items.get(i));
                }
            }
        } else {
            dataSource.addAll(voteDetails.items);
        }
        voteAdapter.notifyDataSetChanged();
    }

    public void onApiUpdateVote(Message msg) {
        if (msg.arg1 == 1) {
            voteDetails = (VoteDetails) msg.obj;
            // The empty check is on voteDetails.bgimage, while the picture loaded comes from
            // voteInfo.top2image and is applied as the view's background rather than its image.
            if (TextUtils.isEmpty(voteDetails.bgimage)) {
                mainImageBgView.setVisibility(View.GONE);
                mainColorBgView.setVisibility(View.VISIBLE);
            } else {
                mainImageBgView.setVisibility(View.VISIBLE);
                mainColorBgView.setVisibility(View.GONE);
                Glide.with(this).load(voteInfo.top2image).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(getResources(),resource);
                        mainImageBgView.setBackground(drawable);
                    }
                });
            }

            // Adapter, rows and header are set up here on a successful reply; onCreate sends this
            // request once, so this runs at most once per screen.
            voteAdapter = new VoteAdapter(this);
            dataSource.addAll(voteDetails.items);
            voteAdapter.setDataList(dataSource, voteDetails.itemimage);
            voteAdapter.setOnVoteClickListener(onVoteClickListener);
            mListView.setAdapter(voteAdapter);
            View header = getHeaderView();
            mListView.addHeaderView(header);
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Indexes from the adapter point into dataSource, so during a search they refer to the
     * filtered rows.
     */
    public VoteAdapter.OnVoteClickListener onVoteClickListener = new VoteAdapter.OnVoteClickListener() {
        @Override
        public void onVoteClick(int index) {
            voteIndex = index;
            VoteDetails.Item item = dataSource.get(index);
            vote(item.voteid, item.itemid);
        }

        @Override
        public void onLinkClick(int index) {
            VoteDetails.Item item = dataSource.get(index);
            link(item.link,item.title,item.voteid,item.itemid);
        }
    };

    /**
     * Without login no request is sent; the dialog's cancel button closes this whole screen, not
     * just the dialog.
     */
    private void vote(String voteid, String itemid) {
        if (isLogin) {
            Api.vote(voteid, itemid, CommonResult.class, mApiHandler, "onApiVoteResult");
        } else {
            showLoginDialog("参加投票活动，需要登录样例资讯，您现在是否登录?");
        }
    }

    /**
     * Type 1 marks an item page and carries the vote and item ids; onUpdateVoteInfo opens the same
     * screen with type 3 and only a title and URL.
     */
    private void link(String url,String title,String voteid,String itemid) {
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("type",1);
        intent.putExtra("voteid", voteid);
        intent.putExtra("itemid", itemid);
        startActivity(intent);
    }

    /**
     * The server message is toasted for any delivered reply, but the vote is counted only when
     * error is 200, by raising the local count instead of refetching.
     */
    public void onApiVoteResult(Message msg) {
        if (msg.arg1 == 1) {
            CommonResult result = (CommonResult) msg.obj;
            UIUtils.showToast(this,result.info);
            if (result.error == 200) {
                // voteIndex refers to the (possibly filtered) displayed list
                dataSource.get(voteIndex).votes++;
                voteAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Only a result with error 200 opens the info page; any other reply is dropped without a
     * message.
     */
    public void onUpdateVoteInfo(Message message) {
        if (message.arg1 == 1) {
            VoteInfo result = (VoteInfo) message.obj;
            if (result.error == 200) {
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("title",result.pagetitle);
                intent.putExtra("url",result.pageurl);
                intent.putExtra("type",3);
                startActivity(intent);

            }
        }
    }


    /**
     * Login is started for a result with request code 123, which onActivityResult handles.
     */
    private void showLoginDialog(String msg){
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(msg)
                .setCancleBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        finish();
                    }
                })
                .setOkBtn("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        startActivityForResult(new Intent(VoteNativeActivity.this, LoginActivity.class), 123);
                    }
                });
        commonDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 counts as a completed login; requestCode is not checked, and the vote
        // that prompted the login is not resent, so the user taps again.
        if (resultCode == 1) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
        }
    }
}
