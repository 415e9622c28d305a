/*
 * Models one news list item and builds it from JSON through parserObject, which also fills the
 * nested ChannelInfo and, for vote items, VoteInfo. Image URLs come from the "pic" array, and
 * style sets how many are read. A "realvote" type rewrites style, title and pics from the vote
 * fields. Any exception is printed, and the partly filled News is still returned.
 */
package com.rallevik.android.api;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class News implements Serializable {
	
	public String newsid; // 新闻id.
	public String tid; // 话题id.
	public int fid; // 专题id.
	public int style; // 风格, 同时决定图片数量; 4 只取一张图片.
	public String[] pics; // 图片数据.
	public String title; // 标题.
	public String from; // 来源.
	public String channelid; // 频道id.
	public String url; // 跳转新闻url.
	public int isvideo; // 是否视频.
	public String videoduration; // 视频长度.
	public String formattime; // 格式化时间.
	public int displayorder; // 显示顺序.
	/**
	 * This default of 1 is replaced in parserObject by optInt("comments"), which gives 0 when the
	 * key is absent.
	 */
	public int comment = 1;
	public String type; // 标记是否是投票 realvote为投票数据.
	public ChannelInfo channelInfo;
	public int withparam = 0;

	public static class ChannelInfo implements Serializable { // 新闻所属频道信息.
		public String cid = ""; // 频道id.
		public String cname = ""; // 频道标题.
		public String pid = ""; // 父级频道id.
		public String pname = ""; // 父频道标题.

		/**
		 * When jObject is null, as when "channelinfo" is absent, the first call throws. The
		 * exception is printed and all four fields keep their "" defaults.
		 */
		public static ChannelInfo parserObject(JSONObject jObject) {
			ChannelInfo ci = new ChannelInfo();
			try {
				ci.cid = jObject.optString("cid");
				ci.cname = jObject.optString("cname");
				ci.pid = jObject.optString("pid");
				ci.pname = jObject.optString("pname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ci;
		}
	}
	
	public static class VoteInfo implements Serializable {
		public String voteid;
		public String votename;
		public String description;
		public String bgimage;
		public String validperiod;
		public int userlimit;
		public int useritems;
		public int isvalid;
		public String memo;
		public String top1image;
		public String top2image;
		public String itemimage;
		
		/**
		 * Vote fields are read from the news item object itself, not from a nested object.
		 */
		public static VoteInfo parserObject(JSONObject jObject) {
			VoteInfo vi = new VoteInfo();
			try {
				vi.voteid = jObject.optString("voteid");
				vi.votename = jObject.optString("votename");
				vi.description = jObject.optString("description");
				vi.bgimage = jObject.optString("bgimage");
				vi.validperiod = jObject.optString("validperiod");
				vi.userlimit = jObject.optInt("userlimit");
				vi.useritems = jObject.optInt("useritems");
				vi.isvalid = jObject.optInt("isvalid");
				vi.memo = jObject.optString("memo");
				vi.top1image = jObject.optString("top1image");
				vi.top2image = jObject.optString("top2image");
				vi.itemimage = jObject.optString("itemimage");
			} catch (Exception e) {
			}
			return vi;
		}
	}
	
	public VoteInfo voteInfo;

	public static News parserObject(JSONObject o) {
		News news = new News();
		try {
			news.url = o.optString("url");
			news.type = o.optString("type");
			news.tid =  o.optString("tid");
			news.withparam = o.optInt("withparam");
			// tid falls back to "topicid" when "tid" is absent or empty, because optString returns
			// "" for a missing key.
			if (TextUtils.isEmpty(news.tid)) {
				news.tid = o.optString("topicid");
			}
			news.title = o.optString("title");
			news.newsid = o.optString("newsid");
			news.channelid = o.optString("channelid");
			news.style = o.optInt("style");
			// pics gets style slots. A style of 0 gives an empty array and reads no pictures,
			// while a negative style throws and leaves every later field unset.
			news.pics = new String[news.style];
			news.fid = o.optInt("fid");
			news.displayorder = o.optInt("displayorder");
			
			int picCount = 1;
			// Style 4 reads one picture into a four-slot array, leaving slots 1 to 3 null. Any
			// other style reads that many pictures, for example style 3 reads pic[0] to pic[2].
			if (news.style == 4) {
				picCount = 1;
			} else {
				picCount = news.style;
			}
			for (int i = 0; i < picCount; i++) {
				// If "pic" is missing or shorter than picCount, the exception skips every
				// remaining field, including comments, time and channelInfo.
				news.pics[i] = o.optJSONArray("pic").getString(i);
			}
			news.comment = o.optInt("comments");
			news.formattime = o.optString("formattime");
			news.isvideo = o.optInt("isvideo");
			news.videoduration = o.optString("videoduration");
			news.channelInfo = ChannelInfo.parserObject(o.optJSONObject("channelinfo"));
			
			// 投票
			if ("realvote".equals(news.type)) {
				// A vote item is forced to a single image: bgimage replaces pics, and votename
				// replaces the title.
				news.style = 1;
				news.voteInfo = VoteInfo.parserObject(o);
				news.title = news.voteInfo.votename;
				news.pics = new String[1];
				news.pics[0] = news.voteInfo.bgimage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
}
