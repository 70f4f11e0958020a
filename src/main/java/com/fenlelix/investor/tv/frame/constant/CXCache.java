/*
 * Keeps in-memory lists of fetched data in public static fields that the whole process shares.
 * cacheMyAnalyst refills the followed-analyst lists, and clear empties the cache before new data
 * is loaded.
 */
package com.fenlelix.investor.tv.frame.constant;

import com.zenmenix.investor.tv.model.FansInfo;
import com.zenmenix.investor.tv.model.ForecastInfo;
import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.model.MyMessage;
import com.zenmenix.investor.tv.model.NewsInfo;
import com.zenmenix.investor.tv.model.SquareAnalystInfo;

import java.util.ArrayList;
import java.util.List;

public class CXCache {
	
	/**
	 * 缓存分析师消息
	 */
	public static List<MyMessage> cachedMyMessages = new ArrayList<MyMessage>();
	/**
	 * 缓存直播信息
	 */
	public static List<LiveInfo> cachedLiveInfos = new ArrayList<LiveInfo>();
	/**
	 * 缓存预测信息
	 */
	public static List<ForecastInfo> cachedForecastInfos = new ArrayList<ForecastInfo>();
	/**
	 * 缓存新闻
	 */
	public static List<NewsInfo> cachedNewsInfos = new ArrayList<NewsInfo>();
	/**
	 * 缓存广场界面
	 */
	public static List<SquareAnalystInfo> cachedSquareInfos = new ArrayList<SquareAnalystInfo>();
	
	/**
	 * 缓存关注id
	 */
	public static List<String> cachedMyAnalystId = new ArrayList<String>();
	
	/**
	 * 缓存关注信息
	 */
	public static List<FansInfo> cachedFansInfos = new ArrayList<FansInfo>();
	
	
	/**
	 * 关注分析师缓存
	 */
	public static void cacheMyAnalyst(List<FansInfo> myAnalysts){
		// A null or empty input returns early and leaves the previous cache in place instead of
		// wiping it.
		if (myAnalysts == null || (myAnalysts != null && myAnalysts.size() == 0))
			return;
		
		
			// Both lists are cleared and refilled in the same order, so entry i of the id list
			// matches entry i of the info list. Each id is the uid turned into text, so uid 42
			// becomes "42".
			cachedMyAnalystId.clear();
			cachedFansInfos.clear();
			for(FansInfo f : myAnalysts){
				cachedMyAnalystId.add(f.getUId()+"");
			}
			
			cachedFansInfos.addAll(myAnalysts);
		
	}
	
	
	/**
	 * Empties six of the seven lists; cachedSquareInfos keeps its contents.
	 */
	public static void clear(){
		cachedFansInfos.clear();
		cachedForecastInfos.clear();
		cachedLiveInfos.clear();
		cachedMyAnalystId.clear();
		cachedMyMessages.clear();
		cachedNewsInfos.clear();
	}
	
}
