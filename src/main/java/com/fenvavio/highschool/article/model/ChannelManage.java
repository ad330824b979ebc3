package com.fenvavio.highschool.article.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The article categories of the server: the home feed, the home banner, and the six channels of
 * the home shortcuts, keyed by the shortcut's view id name.
 */
public class ChannelManage {
	public static final int MAIN_PAGE_ID = 1;
	public static final int MAIN_BANNER_ID = 2;

	public static Map<String, ChannelItem> channelMap = new HashMap<String, ChannelItem>();

	static {
		channelMap.put("xsxq", new ChannelItem(3, "学生心情"));
		channelMap.put("yxjs", new ChannelItem(4, "院校介绍"));
		channelMap.put("zszx", new ChannelItem(5, "招生资讯"));
		channelMap.put("bdrw", new ChannelItem(6, "北大人物"));
		channelMap.put("cryy", new ChannelItem(7, "初入燕园"));
		channelMap.put("gkjy", new ChannelItem(8, "高考经验"));
	}
}
