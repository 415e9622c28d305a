/*
 * Feeds a list of News records into a ListView. Each record's style field picks the row layout,
 * and the row is filled with the title, the comment count or author, the channel, the time, a
 * topic/top/hot label and pictures loaded through Glide. The caller hands over the list with
 * setDataSource and may register one click listener for the menu area of every row; the list must
 * be set before the list view asks for rows. getView inflates a layout only when no recycled view
 * is offered, caches its child views in a holder stored as the view's tag, and then rebinds every
 * field on each call. Title size and line count come from a stored text-size preference that is
 * read again on every bind.
 */
package com.rallevik.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rallevik.android.R;
import com.rallevik.android.api.News;
import com.rallevik.android.utils.DensityUtil;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.utils.UIUtils;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied. It must be set to a non-null list before the adapter is
     * attached, because getCount and getItem read it without a null check.
     */
    private ArrayList<News> dataList = null;
    /**
     * Resources taken from the context once, used for the label backgrounds.
     */
    private Resources mRes;

    private int mType = 0;

    /**
     * One listener shared by all rows; each row's menu container carries its position as its tag,
     * so the listener can tell which item was tapped.
     */
    private View.OnClickListener onClickCategoryMenuListener = null;

    public ContentAdapter(Context cnx) {
        this.mContext = cnx;
        this.mRes = mContext.getResources();
    }

    /**
     * Replaces the backing list without refreshing anything, so notifyDataSetChanged is needed
     * afterwards if rows are already shown.
     */
    public void setDataSource(ArrayList<News> list) {
        dataList = list;
    }

    public void setOnClickCategoryMenuListener(View.OnClickListener onclicklistener) {
        this.onClickCategoryMenuListener = onclicklistener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The record's style is used directly as the view type, so every style must lie in 0 to 4
        // to fit getViewTypeCount. For a null list or a position past the end it falls back to the
        // base adapter, which answers 0.
        return (dataList != null && position < dataList.size()) ? dataList.get(position).style : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Five view types, for styles 0 to 4. Styles 1 and 2 share a layout but still count as
        // separate types, so ListView recycles their rows in separate pools.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null if there is no recycled view and the style is outside 0 to 4. The getTag call
        // below then throws, the catch absorbs it, and null is returned.
        View view = null;
        try {
            int viewType = getItemViewType(position);
            // ListView only passes back a view created for the same view type, so a recycled view
            // already carries the holder class this type expects and needs no new inflation.
            if (convertView != null) {
                view = convertView;
            } else if (viewType == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_type_0, null);
                NewType0 type0 =  new NewType0();
                type0.mTitle = view.findViewById(R.id.listview_type_0_title);
                type0.mComment = view.findViewById(R.id.listview_type_0_comment);
                type0.mFrom = view.findViewById(R.id.listview_type_0_from);
                type0.mFormattime = view.findViewById(R.id.listview_type_0_formattime);
                type0.mHotState = view.findViewById(R.id.listview_type_0_state_hot);
                type0.mTopState = view.findViewById(R.id.listview_type_0_state_top);
                type0.mMenuContainer = view.findViewById(R.id.listview_type_0_menu_container);
                // The holder is stored as the tag so later binds of this view skip the
                // findViewById lookups.
                view.setTag(type0);
            } else if (viewType == 1 || viewType == 2) {
                // Style 2 has no row of its own and is drawn as the one-picture row.
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_type_1, null);
                NewType1 type1 = new NewType1();
                type1.mTitle = view.findViewById(R.id.listview_type_1_title);
                type1.mComment = view.findViewById(R.id.listview_type_1_comment);
                type1.mImageView = view.findViewById(R.id.listview_type_1_image);
                type1.mFrom = view.findViewById(R.id.listview_type_1_from);
                type1.mFormattime = view.findViewById(R.id.listview_type_1_formattime);
                type1.mVideoTime = view.findViewById(R.id.listview_type_1_video);
                type1.mHotState = view.findViewById(R.id.listview_type_1_state_hot);
                type1.mTopState = view.findViewById(R.id.listview_type_1_state_top);
                type1.mMenuContainer = view.findViewById(R.id.listview_type_1_menu_container);
                type1.voteImage = view.findViewById(R.id.listview_type_1_vote_contianer);
                type1.voteTitle = view.findViewById(R.id.listview_type_1_vote_title);
                type1.votememo = view.findViewById(R.id.listview_type_1_vote_memo);
                view.setTag(type1);
            } else if (viewType == 3) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_type_3, null);
                NewType3 type3 = new NewType3();
                type3.mTitle = view.findViewById(R.id.listview_type_3_title);
                type3.mComment = view.findViewById(R.id.listview_type_3_comment);
                type3.mImageView0 = view.findViewById(R.id.listview_type_3_image1);
                type3.mImageView1 = view.findViewById(R.id.listview_type_3_image2);
                type3.mImageView2 = view.findViewById(R.id.listview_type_3_image3);
                type3.mFrom = view.findViewById(R.id.listview_type_3_from);
                type3.mFormattime = view.findViewById(R.id.listview_type_3_formattime);
                type3.mHotState = view.findViewById(R.id.listview_type_3_state_hot);
                type3.mTopState = view.findViewById(R.id.listview_type_3_state_top);
                type3.mMenuContainer = view.findViewById(R.id.listview_type_3_menu_container);
                view.setTag(type3);
            } else if (viewType == 4) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_type_4, null);
                NewType4 type4 = new NewType4();
                type4.mTitle = view.findViewById(R.id.listview_type_4_title);
                type4.mComment = view.findViewById(R.id.listview_type_4_comment);
                type4.mImageView0 = view.findViewById(R.id.listview_type_4_image);
                type4.mFrom = view.findViewById(R.id.listview_type_4_from);
                type4.mFormattime = view.findViewById(R.id.listview_type_4_formattime);
                type4.mHotState = view.findViewById(R.id.listview_type_4_state_hot);
                type4.mTopState = view.findViewById(R.id.listview_type_4_state_top);
                type4.mMenuContainer = view.findViewById(R.id.listview_type_4_menu_container);
                view.setTag(type4);
            }
            // Only the holder matching the type branch is cast from the tag. The bind branches
            // below also test it for null, so a view whose tag is null is left unbound.
            NewType0 holder0 = null;
            NewType1 holder1 = null;
            NewType3 holder3 = null;
            NewType4 holder4 = null;
            if (viewType == 0) {
                holder0 = (NewType0) view.getTag();
            } else if (viewType == 1 || viewType == 2) {
                holder1 = (NewType1) view.getTag();
            } else if (viewType == 3) {
                holder3 = (NewType3) view.getTag();
            } else if (viewType == 4) {
                holder4 = (NewType4) view.getTag();
            }
            // Every field, visibility included, is set on every bind, because a recycled row still
            // shows whatever the previous item left in it.
            News mynews = dataList.get(position);
            if (viewType == 0 && holder0 != null) {
                changeTextSize(holder0.mTitle, 0);
                holder0.mTitle.setText(mynews.title);
                // Vote items hide the comment count but keep its space, opinion items show the
                // author in that slot, and all others show the count followed by the suffix; a
                // comment value of 12 gives 12评论.
                if ("vote".equals(mynews.type) || "realvote".equals(mynews.type)) {
                    holder0.mComment.setVisibility(View.INVISIBLE);
                } else if("opinion".equals(mynews.type)) {
                    holder0.mComment.setVisibility(View.VISIBLE);
                    holder0.mComment.setText(mynews.from);
                }else {
                    holder0.mComment.setVisibility(View.VISIBLE);
                    holder0.mComment.setText(mynews.comment+ "评论");

                }

                if("opinion".equals(mynews.type)) {
                    // 网友观点下不显示频道信息
                    holder0.mFrom.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(mynews.channelInfo.cname)) {
                    holder0.mFrom.setVisibility(View.VISIBLE);
                    holder0.mFrom.setText(mynews.channelInfo.pname + " · " + mynews.channelInfo.cname);
                } else {
                    holder0.mFrom.setVisibility(View.GONE);
                }

                // The position tag is rewritten on each bind because a recycled container now
                // stands for a different item.
                if (onClickCategoryMenuListener != null) {
                    holder0.mMenuContainer.setTag(position);
                    holder0.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
                }

                // 是否展示置顶及类型标签
                if(!TextUtils.isEmpty(mynews.tid) && !"opinion".equals(mynews.type)) {
                    holder0.mTopState.setVisibility(View.GONE);
                    holder0.mHotState.setVisibility(View.VISIBLE);
                    holder0.mHotState.setText("专题");
                    holder0.mHotState.setTextColor(Color.parseColor("#008000"));
                    holder0.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_subject_bg));
                } else if(mynews.displayorder == 10) {
                    holder0.mTopState.setVisibility(View.VISIBLE);
                    holder0.mHotState.setVisibility(View.GONE);
                }else if(mynews.displayorder == 5) {
                    holder0.mTopState.setVisibility(View.GONE);
                    holder0.mHotState.setVisibility(View.VISIBLE);
                    holder0.mHotState.setText("热点");
                    holder0.mHotState.setTextColor(Color.parseColor("#FB5151"));
                    holder0.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_hot_bg));
                } else {
                    holder0.mTopState.setVisibility(View.GONE);
                    holder0.mHotState.setVisibility(View.GONE);
                }

                // 时间
                if(TextUtils.isEmpty(mynews.formattime)) {
                    holder0.mFormattime.setVisibility(View.GONE);
                } else {
                    holder0.mFormattime.setVisibility(View.VISIBLE);
                    holder0.mFormattime.setText(mynews.formattime);
                }
            } else if ((viewType == 1 || viewType == 2) && holder1 != null) {
                // Style 2 items are bound by this branch too, with the same title settings as
                // style 1.
                changeTextSize(holder1.mTitle, 1);
                holder1.mTitle.setText(mynews.title);

                if ("vote".equals(mynews.type) || "realvote".equals(mynews.type)) {
                    holder1.mComment.setVisibility(View.INVISIBLE);
                } else if("opinion".equals(mynews.type)) {
                    holder1.mComment.setVisibility(View.VISIBLE);
                    holder1.mComment.setText(mynews.from);
                } else {
                    holder1.mComment.setVisibility(View.VISIBLE);
                    holder1.mComment.setText(mynews.comment + "评论");
                }

                // 网友观点下不显示频道信息
                if("opinion".equals(mynews.type)) {
                    holder1.mFrom.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(mynews.channelInfo.cname)) {
                    holder1.mFrom.setVisibility(View.VISIBLE);
                    holder1.mFrom.setText(mynews.channelInfo.pname + " · " + mynews.channelInfo.cname);
                } else {
                    holder1.mFrom.setVisibility(View.GONE);
                }

                if (onClickCategoryMenuListener != null) {
                    holder1.mMenuContainer.setTag(position);
                    holder1.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
                }

                // Only isvideo == 1 shows the duration; INVISIBLE rather than GONE keeps the
                // view's space in the layout for other items.
                if (mynews.isvideo == 1) {
                    holder1.mVideoTime.setVisibility(View.VISIBLE);
                    holder1.mVideoTime.setText(mynews.videoduration);
                } else {
                    holder1.mVideoTime.setVisibility(View.INVISIBLE);
                }
                // 是否展示置顶及类型标签
                if(!TextUtils.isEmpty(mynews.tid) && !"opinion".equals(mynews.type)) {
                    holder1.mTopState.setVisibility(View.GONE);
                    holder1.mHotState.setVisibility(View.VISIBLE);
                    holder1.mHotState.setText("专题");
                    holder1.mHotState.setTextColor(Color.parseColor("#008000"));
                    holder1.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_subject_bg));
                } else if(mynews.displayorder == 10) {
                    holder1.mTopState.setVisibility(View.VISIBLE);
                    holder1.mHotState.setVisibility(View.GONE);
                }else if(mynews.displayorder == 5) {
                    holder1.mTopState.setVisibility(View.GONE);
                    holder1.mHotState.setVisibility(View.VISIBLE);
                    holder1.mHotState.setText("热点");
                    holder1.mHotState.setTextColor(Color.parseColor("#FB5151"));
                    holder1.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_hot_bg));
                } else {
                    holder1.mTopState.setVisibility(View.GONE);
                    holder1.mHotState.setVisibility(View.GONE);
                }

                // 时间
                if(TextUtils.isEmpty(mynews.formattime)) {
                    holder1.mFormattime.setVisibility(View.GONE);
                } else {
                    holder1.mFormattime.setVisibility(View.VISIBLE);
                    holder1.mFormattime.setText(mynews.formattime);
                }

                // A realvote item swaps the plain picture for a container whose background is the
                // first picture, with the vote name and memo over it; other items show pics[0] in
                // the image view. Both branches set both visibilities because rows are recycled.
                if ("realvote".equals(mynews.type)) {
                    holder1.mImageView.setVisibility(View.GONE);
                    holder1.voteImage.setVisibility(View.VISIBLE);
                    final RelativeLayout targetImage = holder1.voteImage;
                    // The first picture is decoded to a Bitmap and applied as a background once it
                    // is ready, because the container is a RelativeLayout and can't be passed to
                    // into(ImageView). pics must hold at least one entry.
                    Glide.with(mContext).load(mynews.pics[0]).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
                            targetImage.setBackground(drawable);
                        }
                    });
                    // The vote title's text size is fitted to the screen width less 25 dp before
                    // the text itself is set.
                    UIUtils.adjustTvTextSize(holder1.voteTitle, DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 25),
                            mynews.voteInfo.votename);
                    holder1.voteTitle.setText( mynews.voteInfo.votename);
                    holder1.votememo.setText(mynews.voteInfo.memo);
                } else {
                    holder1.voteImage.setVisibility(View.GONE);
                    holder1.mImageView.setVisibility(View.VISIBLE);
                    // The same drawable serves as placeholder while loading and as the error
                    // image.
                    Glide.with(mContext).load(mynews.pics[0])
                            .placeholder(R.mipmap.load_error_2)
                            .error(R.mipmap.load_error_2)
                            .into(holder1.mImageView);
                }
            } else if (viewType == 3 && holder3 != null) {
                // 普通图文三图
                changeTextSize(holder3.mTitle, 3);
                holder3.mTitle.setText(mynews.title);

                // Unlike the branches above, opinion items here hide the comment count instead of
                // showing the author, and realvote items show the count.
                if ("vote".equals(mynews.type) || "opinion".equals(mynews.type)) {
                    holder3.mComment.setVisibility(View.INVISIBLE);
                } else {
                    holder3.mComment.setVisibility(View.VISIBLE);
                    holder3.mComment.setText(mynews.comment + "评论");
                }

                // 网友观点下不显示频道信息
                if("opinion".equals(mynews.type)) {
                    holder3.mFrom.setVisibility(View.GONE);
                }else if(!TextUtils.isEmpty(mynews.channelInfo.cname)) {
                    holder3.mFrom.setVisibility(View.VISIBLE);
                    holder3.mFrom.setText(mynews.channelInfo.pname + " · " + mynews.channelInfo.cname);
                } else {
                    holder3.mFrom.setVisibility(View.GONE);
                }

                if (onClickCategoryMenuListener != null) {
                    holder3.mMenuContainer.setTag(position);
                    holder3.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
                }

                // 是否展示置顶及类型标签
                if(!TextUtils.isEmpty(mynews.tid) && !"opinion".equals(mynews.type)) {
                    holder3.mTopState.setVisibility(View.GONE);
                    holder3.mHotState.setVisibility(View.VISIBLE);
                    holder3.mHotState.setText("专题");
                    holder3.mHotState.setTextColor(Color.parseColor("#008000"));
                    holder3.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_subject_bg));
                } else if(mynews.displayorder == 10) {
                    holder3.mTopState.setVisibility(View.VISIBLE);
                    holder3.mHotState.setVisibility(View.GONE);
                }else if(mynews.displayorder == 5) {
                    holder3.mTopState.setVisibility(View.GONE);
                    holder3.mHotState.setVisibility(View.VISIBLE);
                    holder3.mHotState.setText("热点");
                    holder3.mHotState.setTextColor(Color.parseColor("#FB5151"));
                    holder3.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_hot_bg));
                } else {
                    holder3.mTopState.setVisibility(View.GONE);
                    holder3.mHotState.setVisibility(View.GONE);
                }

                // 时间
                if(TextUtils.isEmpty(mynews.formattime)) {
                    holder3.mFormattime.setVisibility(View.GONE);
                } else {
                    holder3.mFormattime.setVisibility(View.VISIBLE);
                    holder3.mFormattime.setText(mynews.formattime);
                }

                // Three pictures are loaded, so pics needs at least three entries. A shorter array
                // throws after the first load is started, and the catch leaves the remaining
                // images as the recycled row had them.
                Glide.with(mContext).load(mynews.pics[0])
                        .placeholder(R.mipmap.load_error_2)
                        .error(R.mipmap.load_error_2)
                        .into(holder3.mImageView0);
                Glide.with(mContext).load(mynews.pics[1])
                        .placeholder(R.mipmap.load_error_2)
                        .error(R.mipmap.load_error_2)
                        .into(holder3.mImageView1);
                Glide.with(mContext).load(mynews.pics[2])
                        .placeholder(R.mipmap.load_error_2)
                        .error(R.mipmap.load_error_2)
                        .into(holder3.mImageView2);
            } else if (viewType == 4 && holder4 != null) {
                // 普通图文一图
                changeTextSize(holder4.mTitle, 4);
                holder4.mTitle.setText(mynews.title);
                // Only vote hides the count in this layout; opinion items show the count and the
                // channel line, since this branch makes no opinion check.
                if ("vote".equals(mynews.type)) {
                    holder4.mComment.setVisibility(View.INVISIBLE);
                } else {
                    holder4.mComment.setVisibility(View.VISIBLE);
                    holder4.mComment.setText(mynews.comment + "评论");
                }

                if(!TextUtils.isEmpty(mynews.channelInfo.cname)) {
                    holder4.mFrom.setVisibility(View.VISIBLE);
                    holder4.mFrom.setText(mynews.channelInfo.pname + " · " + mynews.channelInfo.cname);
                } else {
                    holder4.mFrom.setVisibility(View.GONE);
                }

                if (onClickCategoryMenuListener != null) {
                    holder4.mMenuContainer.setTag(position);
                    holder4.mMenuContainer.setOnClickListener(onClickCategoryMenuListener);
                }

                // 是否展示置顶及类型标签
                if(!TextUtils.isEmpty(mynews.tid)) {
                    holder4.mTopState.setVisibility(View.GONE);
                    holder4.mHotState.setVisibility(View.VISIBLE);
                    holder4.mHotState.setText("专题");
                    holder4.mHotState.setTextColor(Color.parseColor("#008000"));
                    holder4.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_subject_bg));
                } else if(mynews.displayorder == 10) {
                    holder4.mTopState.setVisibility(View.VISIBLE);
                    holder4.mHotState.setVisibility(View.GONE);
                }else if(mynews.displayorder == 5) {
                    holder4.mTopState.setVisibility(View.GONE);
                    holder4.mHotState.setVisibility(View.VISIBLE);
                    holder4.mHotState.setText("热点");
                    holder4.mHotState.setTextColor(Color.parseColor("#FB5151"));
                    holder4.mHotState.setBackground(mRes.getDrawable(R.drawable.listview_hot_bg));
                } else {
                    holder4.mTopState.setVisibility(View.GONE);
                    holder4.mHotState.setVisibility(View.GONE);
                }

                // 时间
                if(TextUtils.isEmpty(mynews.formattime)) {
                    holder4.mFormattime.setVisibility(View.GONE);
                } else {
                    holder4.mFormattime.setVisibility(View.VISIBLE);
                    holder4.mFormattime.setText(mynews.formattime);
                }

                // This layout uses load_error_1 for placeholder and error; the others use
                // load_error_2.
                Glide.with(mContext).load(mynews.pics[0])
                        .placeholder(R.mipmap.load_error_1)
                        .error(R.mipmap.load_error_1)
                        .into(holder4.mImageView0);


            }
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, so a bad record leaves a
            // partly bound row instead of ending the list's drawing.
            e.printStackTrace();
        }
        // Either the recycled or newly inflated view, bound as far as binding got; null only in
        // the unknown-style case.
        return view;
    }

    /**
     * Returns the same list passed to setDataSource, so changes made through it affect the adapter
     * directly.
     */
    public ArrayList<News> getDataList() {
        return dataList;
    }

    /**
     * Holder for style 0, with text views and a menu container but no image view.
     */
    class NewType0 {
        public TextView mTitle;
        public TextView mComment;
        public TextView mFrom;
        public TextView mFormattime;
        public TextView mHotState;
        public TextView mTopState;
        public RelativeLayout mMenuContainer;
    }

    /**
     * Holder for styles 1 and 2; the vote fields belong to the container shown in place of the
     * picture for realvote items.
     */
    class NewType1 {
        public TextView mTitle;
        public TextView mComment;
        public ImageView mImageView;
        public TextView mFrom;
        public TextView mVideoTime;
        public TextView mFormattime;
        public TextView mHotState;
        public TextView mTopState;
        public LinearLayout mMenuContainer;
        public RelativeLayout voteImage;
        public TextView voteTitle;
        public TextView votememo;
    }

    /**
     * Holder for style 3, whose three image views are filled from pics[0] to pics[2].
     */
    class NewType3 {
        public TextView mTitle;
        public TextView mComment;
        public ImageView mImageView0;
        public ImageView mImageView1;
        public ImageView mImageView2;
        public TextView mFrom;
        public TextView mFormattime;
        public TextView mHotState;
        public TextView mTopState;
        public RelativeLayout mMenuContainer;
    }

    /**
     * Holder for style 4, with a single image view.
     */
    class NewType4 {
        public TextView mTitle;
        public TextView mComment;
        public ImageView mImageView0;
        public TextView mFrom;
        public TextView mFormattime;
        public TextView mHotState;
        public TextView mTopState;
        public RelativeLayout mMenuContainer;
    }

    // 根据文字大小配置
    private void changeTextSize(TextView textView, int type) {
        // Read on every call, so a change to the text-size setting applies to rows as they are
        // next bound. A missing key means 1, i.e. 17 dp.
        int textSizeConfig = SharedPrefUtils.getInt("textsize", 1);

        // Settings 0 and 1 give type 0 titles three lines and other types two; settings 2 and 3
        // use two lines everywhere. Example: setting 0 with type 4 gives two lines at 15 dp. A
        // value outside 0 to 3 changes nothing, so a recycled title keeps its earlier size and
        // line count.
        if (textSizeConfig == 0) {
            if (type == 0) {
                textView.setMaxLines(3);
            } else {
                textView.setMaxLines(2);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else if (textSizeConfig == 1) {
            if (type == 0) {
                textView.setMaxLines(3);
            } else {
                textView.setMaxLines(2);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else if (textSizeConfig == 2) {
            textView.setMaxLines(2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        } else if (textSizeConfig == 3) {
            textView.setMaxLines(2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        }
    }
}
