/*
 * Shows one news channel as a paged, pull-to-refresh list. It loads either by channel id (pageType
 * 0, with a cache per page id) or by category id (pageType 1, which the local-region variant also
 * uses). updateData schedules the first load, and updateDataImpl requests a page.
 * onApiUpdateNewsList then uses the shared channel and pageNo fields to decide whether a result is
 * the first load, a page-1 refresh or an appended page. ViewPageTracker asks for later pages while
 * isRequesting is false. Row taps open subject, vote or detail screens, and a province grid panel
 * opens a location category screen.
 */
package com.rallevik.android.fragments;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.CategoryActivity;
import com.rallevik.android.activitys.CategoryLocationActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.SubjectActivity;
import com.rallevik.android.activitys.VoteActivity;
import com.rallevik.android.activitys.VoteNativeActivity;
import com.rallevik.android.adapters.ContentAdapter;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.Channel;
import com.rallevik.android.api.Menus;
import com.rallevik.android.api.SlideShow;
import com.rallevik.android.cache.DataCache;
import com.rallevik.android.db.CityList;
import com.rallevik.android.env.GlobalEnv;
import com.rallevik.android.views.ContentListViewHeaderView;
import com.rallevik.android.widget.OnPageListener;
import com.rallevik.android.widget.ViewPageTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentFragment extends BaseFragment {
	/**
	 * Holds the page of the most recent request, not of the last response; onApiUpdateNewsList
	 * reads it to classify whatever result arrives.
	 */
	private int pageNo = 1;
	private int pageId = 1;
	/**
	 * Makes updateData start a load only once per fragment instance.
	 */
	private boolean isFirst = true;
	/**
	 * Null until the first successful result; after that, its newses list receives appended pages.
	 */
	private Channel channel = null;
	private ListView mListView;
	private PullRefreshLayout pullRefreshLayout = null;
	private ContentListViewHeaderView headerView = null;
	/**
	 * Starts true so the tracker cannot request page 2 before the first response has cleared it.
	 */
	private boolean isRequesting = true;
	private View footerView = null;
	private ViewPageTracker tracker;
	private ContentAdapter contentAdapter;

	/**
	 * 0 loads by pageId through Api.getChannel with caching; 1 loads by cid through
	 * Api.getChannelCategory.
	 */
	private int pageType = 0;
	private String cid;//分类
	private GridView mProvinceGridView;
	private LinearLayout mProvincePannel;
	
	/**
	 * 1 makes updateData replace cid with CityList's location cid on the first load.
	 */
	private int isLocationType = 0;

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	
	public void setChannelPageType(String cid) {
		this.pageType = 1;
		this.cid = cid;
	}
	
	/**
	 * Leaves cid unset; updateData fills it from CityList before the delayed first request runs.
	 */
	public void setLocationPageType() {
		this.pageType = 1;
		isLocationType = 1;
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_layout, null);
		pullRefreshLayout = (PullRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		// 设置风格
		pullRefreshLayout.setRefreshStyle(0);
		// 刷新监听
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(onItemClickListener);
		tracker = new ViewPageTracker(onPageListener);
		mListView.setOnScrollListener(tracker);
		// Inflated once, then added to the list when a page request starts and removed when its
		// response arrives.
		footerView = inflater.inflate(R.layout.footer_view, null);
		mProvincePannel = (LinearLayout) view.findViewById(R.id.content_province_pannel);
		mProvinceGridView = (GridView) view.findViewById(R.id.content_province_grid);
		
		return view;
	}

	
	public void updateData() {
		if (isFirst) {
			// The message's what carries the page number, so the handler loads page 1 after 500
			// ms; cid below is set at once, before that message is handled.
			myHandler.sendEmptyMessageDelayed(pageNo, 500);
			if (isLocationType == 1) {
				cid = CityList.getLocationCid();// 地方的初始分类id设置成定位的地区id
			}
			isFirst = false;
		}
	}

	private void updateDataImpl(int pageno) {
		this.pageNo = pageno;
		if (pageType == 0) {
			// For page 1 a cached channel is passed in synchronously as a successful response, so
			// the list shows at once. The network result then arrives with channel already set,
			// takes the refresh branch and replaces it.
			if (pageno == 1) {
				// 显示缓存数据
				Channel cl = DataCache.getCacheChannel(pageId);
				if (cl != null) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = cl;
					this.onApiUpdateNewsList(msg);
				}
			}
			Api.getChannel(pageId, pageno, Channel.class, mApiHandler,
					"onApiUpdateNewsList");
			
		} else if (pageType == 1) {
			// Category pages are never written to the cache.
			Api.getChannelCategory(cid, pageno, 
					Channel.class, mApiHandler, "onApiUpdateNewsList");
		}
	}

	public void onApiUpdateNewsList(Message msg) {
		if (msg.arg1 == 1) {
			// First-load branch: the adapter and the optional slideshow header are built here.
			if (channel == null) {
				// 初次加载
				channel = (Channel) msg.obj;
				// 缓存数据,第一页才能缓存
				if (pageType == 0 && pageNo == 1) {
					DataCache.saveChannel(pageId, channel);
				}
				if (channel.slideShows.size() > 0) {// 有轮播图时显示头部
					addHeaderView(channel.slideShows);
				}

				contentAdapter = new ContentAdapter(getContext());
				contentAdapter.setDataSource(channel.newses);// 设置源
				contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
				mListView.setAdapter(contentAdapter);
			} else if (pageNo == 1) {
				// 刷新获取第一页
				channel = (Channel) msg.obj;
				// 缓存数据,第一页才能缓存
				if (pageType == 0) {
					DataCache.saveChannel(pageId, channel);
					// Channel pages drop the old slideshow header so it is rebuilt from the new
					// slideshows; category pages keep theirs and only add one if none exists.
					mListView.removeHeaderView(headerView);
					headerView = null;
				}
				if (headerView == null && channel.slideShows.size() > 0) {
					addHeaderView(channel.slideShows);
				}
				isRequesting = true;
				// Rewinds paging so that scrolling after a refresh asks for page 2 again, and any
				// earlier end-of-list mark is cleared.
				tracker.setPage(1);
				tracker.setPageEnd(false);
				contentAdapter = new ContentAdapter(getContext());
				contentAdapter.setDataSource(channel.newses);// 设置源
				contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
				mListView.setAdapter(contentAdapter);
			} else {
				Channel other = (Channel) msg.obj;
				// An empty page marks the end so the tracker stops asking; otherwise the new items
				// are appended to channel.newses.
				if (other.newses.size() < 1) {
					// 没有数据了
					Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT)
							.show();
					
					tracker.setPageEnd(true);
				} else {
					channel.newses.addAll(other.newses);
				}
			}
		} else {
			// A failed request only shows a toast; the resets below still run, so the spinner
			// stops and paging can retry.
			Toast.makeText(getContext(), "获取数据失败!", Toast.LENGTH_SHORT).show();
		}
		// 刷新
		pullRefreshLayout.setRefreshing(false);
		// Clearing this lets the tracker start the next page request.
		isRequesting = false;
		mListView.removeFooterView(footerView);
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
	}

	private void addHeaderView(ArrayList<SlideShow> slideShows) {
		headerView = new ContentListViewHeaderView(getActivity(), slideShows);
		mListView.addHeaderView(headerView);
	}

	/**
	 * Only asks for page 1; the tracker is rewound later, when the response reaches the refresh
	 * branch of onApiUpdateNewsList.
	 */
	private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pageNo = 1;
			updateDataImpl(pageNo);
		}
	};
	private OnPageListener onPageListener = new OnPageListener() {

		@Override
		public void onPageStart(int page) {
			updateDataImpl(page);
			isRequesting = true;
			// The footer shows loading until onApiUpdateNewsList removes it.
			mListView.addFooterView(footerView);
			if (contentAdapter != null) {
				contentAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean isRequesting() {
			return isRequesting;
		}

		@Override
		public void onScrollY(float listViewY) {

		}

		@Override
		public void onChildVisible(int position) {

		}
	};

	/**
	 * Runs the delayed first load posted by updateData, using the message's what as the page
	 * number.
	 */
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			updateDataImpl(msg.what);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {

			// Subtracts one for any header, which here is the slideshow; for example, with a
			// header, list position 3 is data item 2.
			position = (mListView.getHeaderViewsCount() > 0) ? position - 1
					: position;
			// A tap on the loading footer opens nothing.
			if (position >= contentAdapter.getDataList().size())
				return;

			// The checks run in order, so an item with newsid "0" opens the subject screen
			// whatever its type.
			if (contentAdapter.getDataList().get(position).newsid.equals("0")) {
				// is Subject
				Intent i = new Intent(getActivity(), SubjectActivity.class);
				i.putExtra("tid", contentAdapter.getDataList().get(position).tid);
				i.putExtra("subjectName", contentAdapter.getDataList().get(position).title);
				startActivity(i);
			} else if(contentAdapter.getDataList().get(position).type.equals("vote")) {
				Intent i = new Intent(getActivity(), VoteActivity.class);
				i.putExtra("url", contentAdapter.getDataList().get(position).url);
				i.putExtra("title",  contentAdapter.getDataList().get(position).title);
				// VoteActivity always receives type 1 from this list.
				i.putExtra("type", 1);
				i.putExtra("withparam", contentAdapter.getDataList().get(position).withparam);
				
				startActivity(i);
			} else if(contentAdapter.getDataList().get(position).type.equals("realvote")) {//投票新页面
				Intent i = new Intent(getActivity(), VoteNativeActivity.class);
				i.putExtra("voteinfo", contentAdapter.getDataList().get(position).voteInfo);
				
				startActivity(i);
			} else {	
				//不是SUBJECT的新闻 
					Intent i = new Intent(getActivity(), DetailsActivity.class);
					i.putExtra("newsid", contentAdapter.getDataList().get(position).newsid);
					startActivity(i);
			}
		
		}

	};

	private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			/**
			 * 地方频道、专题和投票以外的新闻打开分类详情页
			 */
			int position = (Integer) view.getTag();
			// Only items whose channel pid is not "100", whose tid is empty and whose type is
			// neither vote nor realvote open the category screen; other taps do nothing.
			if (!contentAdapter.getDataList().get(position).channelInfo.pid.equals("100") && 
					TextUtils.isEmpty(contentAdapter.getDataList().get(position).tid) &&
					!"vote".equals(contentAdapter.getDataList().get(position).type) && 
					!"realvote".equals(contentAdapter.getDataList().get(position).type)) {
				Intent i = new Intent(getActivity(), CategoryActivity.class);
				i.putExtra("pname",  contentAdapter.getDataList().get(position).channelInfo.pname);
				i.putExtra("pid",  contentAdapter.getDataList().get(position).channelInfo.pid);
				i.putExtra("cid",  contentAdapter.getDataList().get(position).channelInfo.cid);
				startActivity(i);
			}
		}
	};

	public void onResume() {
		super.onResume();
		// The first fragment to resume with an adapter redraws and then clears the global flag, so
		// fragments resuming later do not redraw for the same change.
		if (contentAdapter != null && GlobalEnv.SETTING_CHANGE) {
			contentAdapter.notifyDataSetChanged();
			GlobalEnv.SETTING_CHANGE = false;
		}
	}
	
	private boolean provinceInit = false;
	//地方省份切换
	public void toggleProvincePannel() {
		int visible  = mProvincePannel.getVisibility();
		if (visible == View.VISIBLE) {
			mProvincePannel.setVisibility(View.GONE);
			// Pull-to-refresh is off while the panel shows and back on when it hides, so the two
			// gestures do not overlap.
			pullRefreshLayout.setEnabled(true);
		} else {
			mProvincePannel.setVisibility(View.VISIBLE);
			pullRefreshLayout.setEnabled(false);
			
			if (!provinceInit) {

				ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
				// Builds one map per CityList menu entry, in menu order; its name value is bound
				// to the grid cell's text view by the adapter below.
				for(int i = 0 ; i < CityList.sCitylist.menuList.size(); i++){//构建数据
		           HashMap<String, Object> obj = new HashMap<String, Object>();
		           obj.put("name", CityList.sCitylist.menuList.get(i).cname);
				   data.add(obj);
				}
				      
				mProvinceGridView.setNumColumns(4);
				mProvinceGridView.setOnItemClickListener(onItemLocationClickListener);
				final SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(),data,
				       R.layout.gridview_province, new String[]{"name"},
				       new int[]{R.id.gridview_province_name});
				mProvinceGridView.setAdapter(simpleAdapter);              //配置适配器
				simpleAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void closeProvincePannel() {
		mProvincePannel.setVisibility(View.GONE);
		pullRefreshLayout.setEnabled(true);
	}
	
	private AdapterView.OnItemClickListener onItemLocationClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {

			// Grid positions equal menuList indexes because the grid data was built from menuList
			// in the same order.
			Menus.Menu item = CityList.sCitylist.menuList.get(position);
			
			// The panel must be visible for an item to be tapped, so this toggle hides it and
			// re-enables refresh.
			toggleProvincePannel();
				//跳转页面
				Intent i = new Intent(getActivity(), CategoryLocationActivity.class);
				// Sends pid "100", the same value the category click listener excludes from
				// CategoryActivity.
				i.putExtra("pname",  "地方");
				i.putExtra("pid",  "100");
				i.putExtra("cid",  item.cid);
				// CityList is updated with the chosen cid through these three calls before the
				// activity starts.
				CityList.rankCity(item.cid);
				CityList.refreshRank();//地方刷新一下
				CityList.topCity(item.cid);
				startActivity(i);
		}
	};
}
