/*
 * Shared constants for the app: broadcast action strings, Handler message codes, update levels
 * from 0 to 3, and SharedPreferences file and key names. Interface fields are implicitly public
 * static final, so a class implementing IConstants can use them unqualified.
 */
package com.landario.nextbus.base;

/**
 * Values only need to be unique where they are compared together, such as the actions of one
 * receiver or the codes of one Handler. USUALLY_LINE_RETRUN and STATIONUPDATE are both 1.
 */
public interface IConstants {
	
	/**
	 * Used as a plain key string, not as an action.
	 */
	String NEWS_TYPE="NEWS_TYPE";
	/**
	 * 更新所有
	 */
	int ALLUPDATE=3;
	/**
	 * 更新线路
	 */
	int LINEUPDATE=2;
	/**
	 * 更新站点
	 */
	int STATIONUPDATE=1;
	/**
	 * 不更新
	 */
	int NOUPDATE=0;
	
	/**
	 * 收藏界面更新广播
	 */
	String COLLECT_BROADCAST="com.landario.nextbus.activity.LineActivity.broadcast";
	/**
	 * 添加界面更新广播
	 */
	String ADD_COLLECT_BROADCAST="com.landario.nextbus.activity.AddCollectActivity.broadcast";
	/**
	 * 收藏站点后更新广播
	 */
	String OkCollect_BROADCAST="com.landario.nextbus.activity.OkCollectActivity.broadcast";

	/**
	 * Dialog更新广播
	 */
	String DIALOG_BROADCAST="com.landario.nextbus.ui.LongPressDialog.broadcast";
	/**
	 * 常用线路返回广播
	 */
	int USUALLY_LINE_RETRUN=1;
	/**
	 * 查询界面更新广播
	 */
	String QUERY_BROADCAST="com.landario.nextbus.activity.QueryActivity.broadcast";
	/**
	 * 换乘界面更新广播
	 */
	String TRANSFER_BROADCAST="com.landario.nextbus.activity.TransferActivity.broadcast";
	
	//通信广播--------------------------------------
	/**
	 * 线路界面更新广播
	 */
	String ALL_LINE_BROADCAST="com.landario.nextbus.activity.AllLineActivity.broadcast";
	/**
	 * 城市界面更新广播
	 */
	String CITY_BROADCAST="com.landario.nextbus.activity.SelectCityActivity.broadcast";
	/**
	 * 实时广播更新
	 */
	String REALTIME_BROADCAST="com.landario.nextbus.activity.RealTimeInfoActivity.broadcast";
	/**
	 * 附近站点广播更新
	 */
	String Nearby_BROADCAST="com.landario.nextbus.activity.NearbyStationActivity.broadcast";
	
	/**
	 * Like the other broadcast constants, this is only an action string. Receivers must register
	 * for exactly the same text.
	 */
	String MAIN_BROADCAST="com.landario.nextbus.MainActivity.broadcast";
	
	String OkQUERY_BROADCAST="com.landario.nextbus.activity.PopupQueryActivity.broadcast";
	//handler------------------------------
	int OK_QUERY = 10;
	//获取城市信息
	int GET_CITYINFO=9;
	//获取收藏信息
	int GET_COLLECTINFO =23;
	//获取查询信息
	int GET_QUERYINFO =22;
	
	/**
	 * The Handler codes from OK_QUERY through NO_STATION are pairwise distinct and cover 3 to 40
	 * except 13, so a new code should avoid that range.
	 */
	int OK_ALL_LINE =8;	
	int OK_RENEWAL = 7;	
	int OK_SWITCHOVER = 6;
	int OK_CLICK_STATION = 5;
	int OK_CLICK_QUERY = 4;
	int OK_CLICK_COLLECT = 3;
	int OK_CLICK_COLLECT_QUERY = 25;
	int OK_CLICK_NEARBY = 28;
	int OK_NEARBY_REFRESH = 33;
	//多云
	int OK_CLOUD = 35;
	//雨
	int OK_RAIN = 36;
	//雪
	int OK_SNOW =38;
	//雷
	int OK_THUNDER =37;
	//晴
	int OK_FINE=34;
	
	/**
	 * These codes have no documentation here; their meaning comes from the Handler that switches
	 * on them.
	 */
	int OK_EDIT_COLLECT=29;
	int OK_COLLECT_BUS=30;
	int OK_CLICK_HISTORY = 31;
	
	/**
	 * 26 and 27 sit between codes defined elsewhere in this list, so check the whole list before
	 * reusing a number.
	 */
	int OK_RETURN = 26;
	int OK_NEARBY = 27;
	/**
	 * 清除数据
	 */
	int OK_CLEAR=32;
	
	
	/**
	 * 更新总线路
	 */
	int OK_GET_ALL_LINE=39;
	/**
	 * 获取单条线路
	 */
	int OK_GET_ONE_LINE=40;
	//--------线路查询问题---------------------
	/**
	 * 电子站牌无数据
	 */
	int NO_DATA=12;	
	/**
	 * 成功获取数据
	 */
	int OK_GETDATA=14;
	/**
	 * NO_NETWORK (11) and NO_NETWORK_BUS (16) are separate codes, and the comment for "no network"
	 * is on the second one.
	 */
	int OK_COLLECT_QUERY=24;
	int NO_NETWORK=11;
	/**
	 * 无网络
	 */
	int NO_NETWORK_BUS=16;
	/**
	 * 收藏里无公交
	 */
	int NO_BUS = 15;
	/**
	 * 公交车过来    有线路
	 */
	int YES_BUS = 19;
	/**
	 * 无json数据
	 */
	int NO_JSON = 20;
	/**
	 * 无线路
	 */
	int NO_LINE = 21;
	/**
	 * 服务器通信失败
	 */
	int NO_CONNECT_SERVICE =17;
	/**
	 * 无附近站点
	 */
	int NO_STATION =18;
	
	/**
	 * SharedPreferences 名称
	 */
	String SP_NAME = "com.ldw.music_preference";
	/**
	 * 自动下载歌词
	 */
	String SP_AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
	/**
	 * 摇一摇切歌
	 */
	String SP_SHAKE_CHANGE_SONG = "shake_change_song";
	/**
	 * 过滤的文件时间
	 */
	String SP_FILTER_TIME = "filter_time";
	/**
	 * 过滤的文件大小
	 */
	String SP_FILTER_SIZE = "filter_size";
	/**
	 * 背景图片地址
	 */
	String SP_BG_PATH = "bg_path";

}
