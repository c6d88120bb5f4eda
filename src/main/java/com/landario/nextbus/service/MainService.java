/*
 * Runs as a bound Android service that carries out numbered tasks for the app's screens on
 * background threads. It fetches line, station, real-time bus, GPS, city, keyword-search and
 * weather data through AllApiImpl, and it reads and writes favourites, search history and the
 * chosen city through DAOs over one SQLite database. A client gets a MyBinder from onBind and
 * calls callMethod with a Task. ThreadTask then runs doTask on a new thread, and doTask copies
 * some params into shared state and dispatches on the task id. Results are left in static fields
 * here and in MyApp, then announced by a broadcast whose action picks the receiving screen and
 * whose extra holds a result code, or in a few cases posted on EventBus. onCreate must run before
 * any task, because it builds the API client, the lists and the DAOs.
 */
package com.landario.nextbus.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.landario.nextbus.MyApp;
import com.landario.nextbus.activity.PopupQueryActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.BusGpsInfo;
import com.landario.nextbus.db.CityInfo;
import com.landario.nextbus.db.CityInfoDao;
import com.landario.nextbus.db.DataBase;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.LineInfoDao;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.db.QueryInfoDao;
import com.landario.nextbus.db.RealBus;
import com.landario.nextbus.db.StationInfo;
import com.landario.nextbus.db.TestConstants;
import com.landario.nextbus.db.TransferInfoDao;
import com.landario.nextbus.utils.Utils;
import com.landario.nextbus.web.AllApiImpl;
import com.landario.nextbus.web.WSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 后台服务
 *  执行所有任务
 */
public class MainService extends Service implements IConstants{
	
	/**
	 * Sorted real-time buses, written only by getRealBus(LineInfo, int): replaced when the server
	 * returns buses, cleared on an empty array, and left as it was on a server or JSON error.
	 */
	public static List<RealBus> myRealBusList ;
	/**
	 * Stations of the line last loaded by getLine or getLineAndBus. It becomes null when the
	 * station JSON is empty or cannot be parsed.
	 */
	public static List<StationInfo> currentStationList;
	/**
	 * The line being queried. getLine and getLineAndBus assign the caller's LineInfo here and fill
	 * it from the server reply, so the caller's object itself is changed.
	 */
	public static LineInfo currentLine;
	/**
	 * GPS points from GetGpsBus, set by the realBus and clickStation tasks. It becomes null when
	 * the server sends an empty array.
	 */
	public static List<BusGpsInfo> busgpslist;
	/**
	 * Keyword results for the popup search, replaced by getQuery when called with OK_QUERY.
	 */
	public static List<QueryInfo> mQueryList;
	/**
	 * Keyword results for adding a favourite, replaced by getQuery when called with
	 * OK_COLLECT_QUERY.
	 */
	public static List<QueryInfo> mCollectQueryList;
	/**
	 * The four DAOs are built in onCreate over the same mDb handle.
	 */
	private QueryInfoDao mQueryInfoDao;
	private CityInfoDao mCityInfoDao;
	private LineInfoDao mLineInfoDao;
	private  TransferInfoDao mTransferInfoDao;
	private AllApiImpl mAllApiImpl;
	private SQLiteDatabase mDb;
	private DataBase mDataBase;
	private String TAG = "-------MainService";

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new MyBinder, but every binder acts on this one service instance and
		// its shared fields.
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every task checks connectivity through NetworkStateManager, so it is initialised first.
		NetworkStateManager.instance().init(this);
		mAllApiImpl = new AllApiImpl();
		// The static lists start empty on each create, replacing whatever an earlier service
		// instance left in them. busgpslist is not set here.
		mQueryList = new ArrayList<QueryInfo>();
		mCollectQueryList = new ArrayList<QueryInfo>();
		myRealBusList = new ArrayList<RealBus>();
		currentStationList = new ArrayList<StationInfo>();
		currentLine = new LineInfo();
		mDataBase = new DataBase(MainService.this);
		// One handle is opened here and shared by all DAOs; nothing in this class closes it.
		mDb = mDataBase.OpenDataBase();
		mCityInfoDao = new CityInfoDao(mDb);
		mLineInfoDao = new LineInfoDao(mDb);
		mQueryInfoDao = new QueryInfoDao(mDb);
		mTransferInfoDao = new TransferInfoDao(mDb);
	}

/**
 * 启动新线程，执行任务
 * @param task
 */
public void ThreadTask(final Task task) {
		// Each task gets its own thread, so two tasks can run at the same time and finish in any
		// order. Line queries (getLine, getLineAndBus) hold the service's lock, since they share
		// currentLine and currentStationList; the other tasks write the static fields and MyApp
		// fields without locking.
		Thread thread = new Thread(new Runnable() {
		
			@Override
			public void run() {
				// Runs on the new thread, so the broadcasts and EventBus posts sent from doTask
				// also come from that thread.
				doTask(task);
			}
		});
		thread.start();
	}

public void doTask(final Task task) {
	/***************************************检测 是否从task中 获取得到 数据*****************************************************/
	Map<String, Object> map = task.getParams();
	// Only the first present key among line, city and flag is applied, in that order. For example,
	// a map holding both line and city sets only currentLine. Cases 6, 10, 18, 22 and 23 read
	// nothing from the map; every other case takes its argument from it, so those tasks need a
	// map.
	if (map != null) {
		if (map.get("line") != null) {
			currentLine = (LineInfo) map.get("line");
		} else if (map.get("city") != null) {
			MyApp.currentCityInfo = (CityInfo) map.get("city");
		} else if (map.get("flag") != null) {
			Log.i("新 flag--------->", "-=------" + map.get("flag"));
		} else
			Log.i("doTask--------->", "map.get 数据=null");
	}
	Log.e(TAG, "task id="+task.getTaskId());
	// Ids with no case, such as 4 and 7, fall to default and do nothing. For example, id 9 loads a
	// line picked in the popup search, saves it to history and answers on OkQUERY_BROADCAST.
	switch (task.getTaskId()) {
	case 1://LineActivity 查询单条线路
		// COLLECT_BROADCAST is not one of the three actions for which getLineAndBus fetches buses,
		// so only the line and its stations are loaded.
		getLineAndBus(COLLECT_BROADCAST, OK_CLICK_COLLECT, (LineInfo) map.get("collectLine"));
		break;
	case 2://RealTimeInfoActivity 点击站点查询
		clickStation((LineInfo) map.get("realLine"));
		break;
	case 3: //RealTimeInfoActivity 转向查询
		switchover((LineInfo) map.get("realLine"));
		break;

	case 5: //RealTimeInfoActivity 定时查询实时车辆
		realBus((LineInfo) map.get("realLine"));
		break;
	case 6: //MainACtivity 软件第一次启动 			获取城市 收藏、搜索数据 在这获得
		getData(1);
		break;
	case 8://模糊查询
		// Cases 8, 12 and 19 run the same keyword search. The result code passed in picks where
		// getQuery stores the results and which action it broadcasts.
		getQuery((String)map.get("query"), OK_QUERY);
		break;
	case 9://PopupQueryActivity queryLine 单个搜索数据获取
		getLineAndBus( OkQUERY_BROADCAST,OK_CLICK_QUERY, (LineInfo)map.get("qureyLine"));
		break;
	case 10: //clearQuery
		clearQuery();
		// clearQuery returns only after clearing both memory and the database, so the screen is
		// told afterwards.
		sendBroadCast(QUERY_BROADCAST,OK_CLEAR);
		break;
	case 11: // 选择城市
		selectCity((String) map.get("cityName"));
		break;
	case 12: //AddCollectActivity模糊查询
		getQuery((String)map.get("query"), OK_COLLECT_QUERY);
		break;
	case 13: //AddCollectActivity  查询线路基本信息
		getLine(ADD_COLLECT_BROADCAST, OK_CLICK_COLLECT_QUERY, (LineInfo) map.get("addCollectLine"));
		break;
	case 14: //OkCollectActivity  查询单个线路信息
		getLineAndBus(OkCollect_BROADCAST, OK_SWITCHOVER, (LineInfo) map.get("addCollectLine"));
		break;
	case 15: //LineActivity 静默保存收藏
		saveCollectLine(COLLECT_BROADCAST, (LineInfo) map.get("collectLine"));
		break;
	case 16: // LineActivity 静默取消收藏
		cancelCollectLine(COLLECT_BROADCAST, (LineInfo) map.get("cancelLine"));
		break;
	case 17: // LongPressDialog 长按弹出菜单
		getLine(DIALOG_BROADCAST, OK_EDIT_COLLECT,(LineInfo) map.get("editCollectLine"));
		break;
	case 18: //LineActivity 获取收藏线路的实时车辆信息
		getCollectRealBus(COLLECT_BROADCAST, OK_COLLECT_BUS);
		break;
	case 19: //模糊查询 结果发给QueryActivity
		getQuery((String)map.get("query"), OK_NEARBY);
		break;
	case 20: //QueryActivity 点击联想 查询当前线路全部信息
		getLineAndBus(QUERY_BROADCAST,OK_CLICK_HISTORY, (LineInfo) map.get("clickQureyLine"));
		break;
	case 21:  //NearbyStationActivity  获取最近汽车站 以及对应线路信息
		getLineAndBus(Nearby_BROADCAST, OK_CLICK_NEARBY, (LineInfo) map.get("nearLine"));
		break;
	case 22://刷新附近线路
		nearbyRefresh();
		break;
	case 23://查询总线
		getAllLine();
		break;
	case 24://AllLineActivity 查询某一路总线
		// With ALL_LINE_BROADCAST, getLineAndBus posts the station list on EventBus under
		// OK_GET_ONE_LINE and sends no broadcast, so the code 3 is never delivered to a receiver.
		getLineAndBus(ALL_LINE_BROADCAST, 3, (LineInfo) map.get("oneLine"));
		break;
	default:
		break;
	}
}
		/**
		 * The only entry point handed to clients. callMethod returns at once, and the outcome
		 * arrives later by broadcast or EventBus.
		 */
		public class MyBinder extends Binder {
		public void callMethod(Task task) {
			// Starts a separate thread per call, so two calls made in a row may finish in either
			// order.
			ThreadTask(task);
		}
	}
	
		 //RealTimeInfoActivity 定时查询实时车辆
	private void realBus(LineInfo line) {
			// Follows the same path as clickStation and differs only in the code sent on success,
			// OK_RENEWAL.
			if (NetworkStateManager.instance().isNetworkConnected()
					|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
			{
				// getRealBus(LineInfo) returns null on an empty reply or any error, so
				// RealTimeBusList may be null while the success code is still broadcast.
				List<RealBus> busList = getRealBus(line);// 从某一路线获取实时车辆信息
				busgpslist = GetGpsBus(line);
				MyApp.RealTimeBusList = busList;
				sendBroadCast(REALTIME_BROADCAST, OK_RENEWAL);
			} else {
				Log.e(TAG, "clickStation-----没有网络");
				sendBroadCast(REALTIME_BROADCAST,NO_NETWORK);// 没有网络
			}
		}

	//RealTimeInfoActivity 点击站点查询
	private void clickStation(LineInfo line) {
		if (NetworkStateManager.instance().isNetworkConnected()
				|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
		{
			// Both the bus list and the GPS list are fetched before the single broadcast, so the
			// screen finds both fields set when it reacts.
			List<RealBus> busList = getRealBus(line);// 从某一路线获取实时车辆信息
			busgpslist = GetGpsBus(line);
			MyApp.RealTimeBusList = busList;
			sendBroadCast(REALTIME_BROADCAST, OK_CLICK_STATION);
		} else {
			Log.e(TAG, "clickStation-----没有网络");
			sendBroadCast(REALTIME_BROADCAST,NO_NETWORK);// 没有网络
		}
	}
	 // LineActivity 静默取消收藏
	private void cancelCollectLine(String mBroadcast,LineInfo mLine) {
		Log.e(TAG, "cancelCollectLine is "+ mLine);
		// Deletes only a line already stored. getCollectLine(2) then reloads the current city's
		// favourites and broadcasts GET_COLLECTINFO on COLLECT_BROADCAST.
		if (!Utils.isNullOrEmpty(mLine)) {
			if (mLineInfoDao.hasThisData(mLine)) {
				mLineInfoDao.delectLineInfo(mLine);
				getCollectLine(2);
			}
		} else {
			Log.e(TAG, "cancelCollectLine is null");
		}

	}
	// LineActivity 静默保存收藏
	private void saveCollectLine(String mBroadcast,LineInfo newcollectLine) {
		// The current city id is set before the duplicate check, so hasThisData compares the line
		// together with that city id.
		newcollectLine.setCityId(MyApp.currentCityId);
		if (!Utils.isNullOrEmpty(newcollectLine)) {

			if (mLineInfoDao.hasThisData(newcollectLine)) {
				Log.e(TAG, " 添加收藏时发现 已存在  ");
			} else {
				mLineInfoDao.saveOneLineInfo(newcollectLine);
			}
			// The reload runs whether or not a new row was saved, so the screen gets a fresh
			// favourites broadcast even for a duplicate.
			getCollectLine(2);
		} else {
			Log.e(TAG, "  saveCollectLine is null ");
		}

	}

	   /**
	    * Shares the service lock with getLineAndBus, so the two never fill currentLine and
	    * currentStationList at the same time. It loads a line's details and stations without
	    * real-time buses. A null or empty line sends no broadcast at all.
	    */
	   private synchronized void getLine(String mBroadcast, int ok, LineInfo mLine) {


	        if (!Utils.isNullOrEmpty(mLine)) {
	            currentLine = mLine;
	            // The result starts as the caller's success code and is replaced by whichever
	            // failure occurs.
	            int myreturn = ok;
	            int lineId = mLine.getLineId();
	            int direction = mLine.getDirection();
	            if (!NetworkStateManager.instance().isNetworkConnected()
	                    && !NetworkStateManager.instance().isWifiConnected()) {
	                Log.e("queryLine --->NO_NETWORK", "没有网络");
	                myreturn = NO_NETWORK;
	            } else {
	                try {
	                    String returnJson = mAllApiImpl.QueryLine(lineId, direction,
	                            MyApp.currentCityURL);
	                    // An empty reply or the literal text null counts as no such line.
	                    if (returnJson.length() == 0 || returnJson.equals("null")) {
	                        Log.i(TAG, " getLine: null");
	                        myreturn = NO_LINE;
	                    } else {
	                        JSONObject json = new JSONObject(returnJson);
	                        currentLine.setLineId(json.getInt("id"));
	                        currentLine.setLineTypeId(json.getInt("lineTypeId"));
	                        currentLine.setLineName(json.getString("lineName"));
	                        currentLine.setGprsId(json.getInt("gprsId"));
	                        currentLine.setTicketPrice(json.getString("ticketPrice"));
	                        currentLine.setOpTime(json.getString("opTime"));
	                        // These two values are read but not stored. Because getString throws
	                        // when a key is missing, their absence still ends in NO_JSON.
	                        String cityName = json.getString("cityName");
	                        String lineTypeName = json.getString("lineTypeName");
	                        String busStationList = json
	                                .getString("busStationList");
	                        // A line with no station record defaults to 3 here, while
	                        // getLineAndBus defaults to 1.
	                        if (currentLine.getRecord() == 0) {
	                            currentLine.setRecord(3);
	                        }

	                        // setStation returns null for an empty or unparsable station array,
	                        // which gives NO_STATION. Fields already copied into currentLine stay
	                        // set.
	                        currentStationList = setStation(busStationList);
	                        if (currentStationList != null) {
	                            // Sets the start and end stations from the station flags. For
	                            // OK_CLICK_HISTORY and OK_SWITCHOVER it also matches the station
	                            // name against the record.
	                            replenishLine(ok);
	                        } else {
	                            myreturn = NO_STATION;
	                        }
	                    }
	                } catch (WSError e) {
	                    myreturn = NO_CONNECT_SERVICE;
	                    Log.e("queryLine------>", "连接不到服务器");
	                    e.printStackTrace();
	                } catch (JSONException e) {
	                    Log.e("queryLine------>", "非json 数据");
	                    myreturn = NO_JSON;
	                    e.printStackTrace();
	                }
	            }

	            // Exactly one broadcast is sent per call for a non-empty line, carrying either the
	            // success code or the failure code.
	            sendBroadCast(mBroadcast, myreturn);
	        } else {
	            Log.e(TAG, "getLine = null");
	        }

	    }
	private void selectCity(String cityName) {
		Log.i(TAG, "selectCity="+ cityName);
		// The loop has no break, so if several cities share a name, the last one wins. If none
		// match, currentCityInfo keeps its previous value.
		for (CityInfo cityInfo : MyApp.allCityInfos) {
			if (cityName.equals(cityInfo.getName())) {
				MyApp.currentCityInfo = cityInfo;
				MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
				MyApp.currentCityId = MyApp.currentCityInfo.getId();
			}
		}
		Log.i(TAG, "MyApp.currentCityInfo="+ MyApp.currentCityInfo);
		Log.e("currentCityURL",MyApp.currentCityInfo.getYlzd2());
		// The stored city table is emptied and then holds only the chosen city, which getAllCity
		// reads back through getCurrentCity on the next first-start task.
		mCityInfoDao.clearAllData();
		mCityInfoDao.saveoneCityInfo(MyApp.currentCityInfo);
		// With flag 2, getData skips device registration, the city list and the weather, and
		// reloads only favourites and history for the new city.
		getData(2);
		// Three screens are told about the city change, after favourites and history have already
		// been reloaded.
		sendBroadCast(COLLECT_BROADCAST, GET_CITYINFO);
        sendBroadCast(TRANSFER_BROADCAST, GET_CITYINFO);
        sendBroadCast(QUERY_BROADCAST, GET_CITYINFO);


	}
	//获取单个站点查询 实时车车信息 暂时没用 直接使用getRealBus
private void EveryMinuteGetRealBus(String broadcast, int ok,final LineInfo line) {
				
			// The bus list goes into myRealBusList, and the returned code, such as NO_BUS, is
			// broadcast unchanged.
			int myreturn =getRealBus(line, ok);
			sendBroadCast(broadcast, myreturn);
}
	//RealTimeInfoActivity 转向查询
	private void switchover(LineInfo line) {
		// Reloads the line with the direction the caller has already put into the LineInfo, then
		// fetches its buses.
		getALLInfo(line);

	}

	//查询转向
	private void getALLInfo(LineInfo line) {

		// On success the line, stations and buses are put into MyApp before broadcast 6. With no
		// data, RealTimeLine becomes null and 21 is sent. Bad JSON makes analysisLine return null,
		// and 20 is sent.
		Log.e(TAG, "line-----:" + line);
		if (NetworkStateManager.instance().isNetworkConnected()
				|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
		{
				// Only WSError is caught here, because analysisLine and analysisStation handle
				// JSON errors themselves by returning null.
				try {
					String returnInfo = mAllApiImpl.QueryLine(
							line.getLineId(), line.getDirection(), MyApp.currentCityURL);
					if (returnInfo.length() == 0 || returnInfo.equals("null")) {
						Log.e(TAG, "getALLInfo-----查不到数据");
						MyApp.RealTimeLine = null;
						sendBroadCast(REALTIME_BROADCAST, NO_LINE);// 查不到数据
					} else {

						// analysisLine fills and returns the same object that was passed in, so
						// line and realTimeLine refer to one LineInfo.
						LineInfo realTimeLine = analysisLine(line, returnInfo);// 解析returnInfo
						if (realTimeLine == null) {
							sendBroadCast(REALTIME_BROADCAST, NO_JSON);// 非json 数据
							return;
						}
						List<StationInfo> stationList = analysisStation(realTimeLine
								.getBusStationList());// 解析busStationList
						// Sets the start and end from the first and last stations. The record
						// comes from the station whose name matches, or defaults to the third
						// station.
						realTimeLine = replenishLine(realTimeLine, stationList);// 补填充线路数据
						// Buses are fetched for the station record just chosen by replenishLine.
						List<RealBus> busList = getRealBus(realTimeLine);// 从某一路线获取实时车辆信息

						MyApp.RealTimeLine = realTimeLine;
						MyApp.RealTimeStationList = stationList;
						MyApp.RealTimeBusList = busList;
						sendBroadCast(REALTIME_BROADCAST, OK_SWITCHOVER);
					}
				} catch (WSError e) {
					e.printStackTrace();
					Log.e(TAG, "getALLInfo-----连接不到服务器");
					sendBroadCast(REALTIME_BROADCAST, NO_CONNECT_SERVICE);// 连接不到服务器
				}

		} else {
			Log.e(TAG, "getALLInfo-----没有网络");
			sendBroadCast(REALTIME_BROADCAST, NO_NETWORK);// 没有网络
		}
		
	
	}

	    /**
	     * Returns buses for the line's gprsId, sorted for the line's record and direction. It
	     * returns null for an empty reply, the text null, an empty array, a server error or bad
	     * JSON, so callers get either null or a non-empty list, never an empty one.
	     */
	    private List<RealBus> getRealBus(LineInfo line) {
		List<RealBus> rList = new ArrayList<RealBus>();
			try {
				String returnInfo = mAllApiImpl.realBus(line.getGprsId(),
						line.getRecord(), line.getDirection(), MyApp.currentCityURL);
				Log.e("实时数据",returnInfo);
				if (returnInfo.length() == 0 || returnInfo.equals("null")) {
					Log.e(TAG, "getRealBus-----查不到数据");
					rList = null;
				} else {

					JSONArray jArray = new JSONArray(returnInfo);
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject tmp = jArray.getJSONObject(i);
							RealBus bus = new RealBus();
							// optInt and optString give 0 or empty text for missing keys, so
							// incomplete entries are still kept. The int-returning getRealBus
							// instead requires stationNo.
							bus.OrderNo = tmp.optInt("stationNo");
							bus.licensePlate = tmp.optString("licensePlate");
							bus.toNextStop = tmp.optString("toNextStop");
							bus.toNextStopTime = tmp.optString("toNextStopTime");
							bus.inStation = tmp.optInt("inStation");
							rList.add(bus);
						}
						// A bus reported at station 2 but not in the station is moved to station 1
						// and marked as in the station. For example, stationNo 2 with inStation 0
						// becomes 1 and 1.
						for (int i = 0; i < rList.size(); i++) {
							if (rList.get(i).getOrderNo() == 2
									&& rList.get(i).getInStation() == 0) {
								rList.get(i).setOrderNo(1);
								rList.get(i).setInStation(1);
							}
						}
						// Sorts by station number from highest to lowest, with buses in the
						// station placed first among equal station numbers.
						rList = sortBus(rList);
					} else {
						Log.e(TAG, "getRealBus-----jArray.length()=" + jArray.length());
						rList = null;
					}
				}
			} catch (WSError e) {
				e.printStackTrace();
				Log.e(TAG, "getRealBus-----连接服务器出错");
				rList = null;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getRealBus 非json 数据");
				rList = null;
			}
			return rList;
		}
    /**
     * Returns the latitude and longitude text of each bus in server order. An empty array gives
     * null. A server or JSON error gives the points parsed so far, which is an empty list if the
     * reply was not an array at all.
     */
    public List<BusGpsInfo> GetGpsBus(LineInfo line) {
		ArrayList<BusGpsInfo> listinfo = new ArrayList<BusGpsInfo>();
		try {
			String returnInfo = mAllApiImpl.realBusItude(line.getGprsId(),
					line.getDirection(), MyApp.currentCityURL);
			Log.e("gps", returnInfo);
			JSONArray array = new JSONArray(returnInfo);        //将jsonstring 转为 jsonarray
			if(array.length()==0)
				listinfo=null;
				
			else
			{
			for(int i=0;i<array.length();i++)
			{
				JSONObject tmp = array.getJSONObject(i);
				BusGpsInfo info = new BusGpsInfo();
				info.setLatitude(tmp.optString("latitude"));
				info.setLongitude(tmp.optString("longitude"));
				listinfo.add(info);
			}
		}
		} catch (WSError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listinfo;
	}
    /**
     * A null or empty station list returns the line unchanged. Otherwise the first and last
     * entries become the start and end stations.
     */
    private LineInfo replenishLine(LineInfo realTimeLine,
			List<StationInfo> stationList) {
		if (!Utils.isNullOrEmpty(stationList)) {
			int length = stationList.size() - 1;
			realTimeLine.setStartStation(stationList.get(0).getStationName());
			realTimeLine.setEndStation(stationList.get(length).getStationName());
			// With a station name set, the record becomes the orderNo of the last station with
			// that name. If no station has that name, the record is left unchanged.
			if (realTimeLine.getStation() != null) {
				for (StationInfo s : stationList) {
					if (realTimeLine.getStation().equals(s.getStationName())) {
						realTimeLine.setRecord(s.getOrderNo());
					}
				}
			} else {
				// Without a name, the record is fixed at 3 and the name is taken from the list's
				// third entry, whatever that entry's own orderNo is.
				realTimeLine.setRecord(3);
				realTimeLine.setStation(stationList.get(2).getStationName());
			}
			Log.e(TAG, realTimeLine + "--");
		}
		return realTimeLine;
	}
    /*
	 * getLine和 getQuery时 得来的station信息 不够完整 此方法获取完整数据
	 */
	private ArrayList<StationInfo> analysisStation(String busStationList) {
		// A null input returns an empty list. An empty array, a missing key in any entry, or
		// invalid JSON returns null, so no partial list ever comes back.
		ArrayList<StationInfo> stationList = new ArrayList<StationInfo>();
		try {
			if (busStationList != null) {
				JSONArray jArray = new JSONArray(busStationList);
				if (jArray.length() <= 0) {
					Log.e(TAG, "analysisStation----jArray.length()="
							+ jArray.length());
					stationList = null;
				} else {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject tmp = jArray.getJSONObject(i);
						StationInfo station = new StationInfo();
						station.setStationId(tmp.getInt("id"));
						station.setLineId(tmp.getInt("lineId"));
						station.setStationName(tmp.getString("stationName"));
						station.setOrderNo(tmp.getInt("orderNo"));
						station.setArriveTime(tmp.getString("arriveTime"));
						station.setDirection(tmp.getInt("direction"));
						station.setFlagId(tmp.getInt("flagId"));
						stationList.add(station);
					}
				}
			} else
				Log.e(TAG, "analysisStation----该线路站点列表为空");
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e(TAG, "analysisStation-----Json出错");
			stationList = null;
		}
		return stationList;
	}
	
	//补全LINE信息 Returns null for bad JSON or a missing field.
	private LineInfo analysisLine(LineInfo line, String returnInfo) {
		// Fields are copied one by one, so when it fails on a missing key, the keys read before
		// that key are already set on the line.
		try {
			JSONObject json = new JSONObject(returnInfo);
			line.setLineId(json.getInt("id"));
			line.setLineTypeId(json.getInt("lineTypeId"));
			line.setLineName(json.getString("lineName"));
			line.setGprsId(json.getInt("gprsId"));
			line.setTicketPrice(json.getString("ticketPrice"));
			line.setOpTime(json.getString("opTime"));
			line.setBusStationList(json.getString("busStationList"));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "analysisLine-----Json出错");
			return null;
		}
		return line;
	}

	//获取一路线信息
	private synchronized void getLineAndBus(String mBroadcast, int ok, final LineInfo mLine) {
		
		/***************************************单个搜索数据获取*******************************************************/
			int myreturn = ok;
			int lineId = mLine.getLineId();
			int direction = mLine.getDirection();
			Log.e(TAG, "" + ok + "-----Record:" + mLine.getRecord());
			Log.e("lineId",lineId + "");
			// From here on currentLine and mLine are one object, so the setters below change the
			// caller's line too.
			currentLine = mLine;
			if (NetworkStateManager.instance().isNetworkConnected()
					|| NetworkStateManager.instance().isWifiConnected()) {// 判断是否有网络

				// 获取 查询线路
				try {
					String returnJson = mAllApiImpl.QueryLine(lineId, direction,
							MyApp.currentCityURL);
					Log.e("getLineAndBus",returnJson);
					if (returnJson.length() == 0 || returnJson.equals("null")) {
						System.out.println("QueryLine NO_DATA--->查不到数据");
						myreturn = NO_LINE;
					} else {
						JSONObject json = new JSONObject(returnJson);
						// 解析线路信息
						currentLine.setLineId(json.getInt("id"));
						currentLine.setLineTypeId(json.getInt("lineTypeId"));
						currentLine.setLineName(json.getString("lineName"));
						currentLine.setGprsId(json.getInt("gprsId"));
						currentLine.setDirection(mLine.getDirection());
						currentLine.setTicketPrice(json.getString("ticketPrice"));
						currentLine.setOpTime(json.getString("opTime"));
						String cityName = json.getString("cityName");
						String lineTypeName = json.getString("lineTypeName");
						// 解析站点信息
						String busStationList = json.getString("busStationList");
						// The default record of 1 lets replenishLine(OK_CLICK_HISTORY) pick the
						// station with orderNo 1 when no station name is set.
						if (currentLine.getRecord() == 0) {
							currentLine.setRecord(1);
						}

						currentStationList = setStation(busStationList);
						if (currentStationList != null) {
							replenishLine(ok);
							// Only these three actions fetch real-time buses. The code returned by
							// getRealBus then replaces the success code, for example NO_BUS when
							// the array is empty.
							if (mBroadcast == REALTIME_BROADCAST
									|| mBroadcast == ALL_LINE_BROADCAST
									|| mBroadcast == QUERY_BROADCAST) {
								myreturn = getRealBus(currentLine, ok);// 从某一路线获取实时车辆信息
							}

							// For the popup search, the query is saved and QUERY_BROADCAST
							// receives OK_QUERY before OkQUERY_BROADCAST gets the final code
							// below.
							if (mBroadcast == OkQUERY_BROADCAST) {
								/*****************************************保存当前查询*****************************************************/
								saveQueryToDb();
								/*********************************************更新后台*****************************************************/
								sendBroadCast(QUERY_BROADCAST, OK_QUERY);
							}
						} else {
							myreturn = NO_STATION;
						}

					}
				} catch (WSError e) {
					myreturn = NO_CONNECT_SERVICE;
					Log.e("queryLine------>", "连接不到服务器");
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("queryLine------>", "非json 数据");
					myreturn = NO_JSON;
					e.printStackTrace();
				}
			} else {
				Log.e("queryLine --->NO_NETWORK", "没有网络");
				myreturn = NO_NETWORK;
			}
			// The all-lines screen gets the station list itself on EventBus, and it is posted even
			// after a failure, when the list may be null or from an earlier query.
			if (mBroadcast.equals(ALL_LINE_BROADCAST)) {
				EventBus.getDefault().post(currentStationList, "OK_GET_ONE_LINE");
				Log.e(TAG," 总线 以post--");
			} else {
				sendBroadCast(mBroadcast, myreturn);
			}

		}
	// LineActivity 获取收藏线路的实时车辆信息
		private void getCollectRealBus(String mBroadcast, int ok) {

			// Nothing is broadcast when there are no favourites or no network. Otherwise each line
			// is queried in turn, and one broadcast follows the whole loop.
			if (MyApp.currentCityCollectLines != null
					&& MyApp.currentCityCollectLines.size() > 0) {
				if (NetworkStateManager.instance().isNetworkConnected()
						|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
				{
					for (int i = 0; i < MyApp.currentCityCollectLines.size(); i++) {

						LineInfo myLine = MyApp.currentCityCollectLines.get(i);
						int gprsId = myLine.getGprsId();
						int orderNo = myLine.getRecord();
						int direction = myLine.getDirection();
						try {
							// Uses the line's record as the station order. The raw reply text
							// becomes the line's toStop text.
							String returnJson = mAllApiImpl.realBusStation(gprsId,
									orderNo, direction, MyApp.currentCityURL);
							if ("".equals(returnJson) || "null".equals(returnJson)
									|| returnJson == null) {
								try {
									// An empty reply, the text null or a server error stores a
									// fixed placeholder text instead.
									MyApp.currentCityCollectLines.get(i).setToStop("无实时服务");
								} catch (Exception e) {
									Log.e("MainServer", "642 line error");
								}
							} else {

								try {
									MyApp.currentCityCollectLines.get(i).setToStop(returnJson);
								} catch (Exception e) {
								}
							}
						} catch (WSError e) {
							Log.e(TAG, "getCollectRealBus --->连接服务器失败");
							MyApp.currentCityCollectLines.get(i).setToStop("无实时服务");
							e.printStackTrace();
						}
					}
					sendBroadCast(mBroadcast, ok);
				} else {
					Log.e(TAG, "getCollectRealBus --->没有网络");
				}
			}
		}

		 /**
		  * Unlike the list-returning overload, it stores the buses in myRealBusList and returns a
		  * code. That code is ok when buses are found, NO_BUS after clearing the list,
		  * NO_CONNECT_SERVICE on a server error, or NO_JSON. An empty reply, the text null, or an
		  * entry without stationNo all end in NO_JSON.
		  */
		 private int getRealBus(LineInfo line, int ok) {
			 
			int myreturn = ok;
			ArrayList<RealBus> rList = new ArrayList<RealBus>();// 定义一个 实时车辆
																// rlist

			int gprsId = line.getGprsId();
			int orderNo = line.getRecord();
			int direction = line.getDirection();
			String returnJsonRealBus;

			try {
				returnJsonRealBus = mAllApiImpl.realBus(gprsId, orderNo, direction,
						MyApp.currentCityURL);
				JSONArray jArray = new JSONArray(returnJsonRealBus);// 将jsonstring
																	// 转为 jsonarray

				if (jArray.length() != 0) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject tmp = jArray.getJSONObject(i);
						RealBus bus = new RealBus();
						// 填充数据 RealBus
						bus.OrderNo = tmp.getInt("stationNo");
						bus.licensePlate = tmp.optString("licensePlate");
						bus.toNextStop = tmp.optString("toNextStop");
						bus.toNextStopTime = tmp
								.optString("toNextStopTime");
						bus.inStation=tmp.optInt("inStation");
						rList.add(bus);
					}

					for (int i = 0; i < rList.size(); i++) {
						if (rList.get(i).getOrderNo() == 2
								&& rList.get(i).getInStation() == 0) {
							rList.get(i).setOrderNo(1);
							rList.get(i).setInStation(1);
						}
					}

					myRealBusList = sortBus(rList);

				} else {
					myRealBusList.clear();// 车辆列表置零
					myreturn = NO_BUS;
					Log.e(TAG, "NO_BUS=========>NO_BUS");

				}
			} catch (WSError e) {
				e.printStackTrace();
				Log.e(TAG, "getRealBus 连接服务器出错");
				myreturn = NO_CONNECT_SERVICE;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getRealBus 非json 数据");
				myreturn = NO_JSON;
			}

			return myreturn;
		}

		// 根据站点 补全线路数据
		private void replenishLine(int ok) {
			for (StationInfo s : currentStationList) {
				if (s.getFlagId() == 1) {
					currentLine.setStartStation(s.getStationName());
					System.out.println("Start--------------" + s.getStationName());
				}
                if (s.getFlagId() == 2) {
					currentLine.setEndStation(s.getStationName());
					System.out.println("End--------------" + s.getStationName());
				}		
                	
                // For OK_CLICK_HISTORY, a known station name sets the record to that station's
                // orderNo. Without a name, the station whose orderNo equals the record gives the
                // name. For example, record 1 with no name takes the name of the station with
                // orderNo 1.
                if (ok==OK_CLICK_HISTORY) {
                	if(currentLine.getStation() != null)
                	{
                		 if (currentLine.getStation().equals(s.getStationName())) {
		                	 currentLine.setRecord(s.getOrderNo());
                 			Log.e("Name="," "+ currentLine.getRecord());
         				}
                	
                	}
                	else
                	{
                		   if (currentLine.getRecord() == s.getOrderNo()) {
                             currentLine.setStation(s.getStationName());
                 			Log.e("OrderNo="," "+ currentLine.getStation());
             				 }
                	}
         
				}
				else if (ok==OK_SWITCHOVER) { 
					if (currentLine.getStation()!=null) {
						if (currentLine.getStation().equals(s.getStationName())) {
							currentLine.setRecord(s.getOrderNo());
							Log.e("OK_SWITCHOVER :OrderNo="," "+ currentLine.getRecord() + " " + currentLine.getStation());
						}
						
					}

				}
			}
		}

		//直接setStation信息
	private List<StationInfo> setStation(String busStationList) {
		// Parses strictly: an empty array, a missing key in any entry, or invalid JSON returns
		// null, which the callers report as NO_STATION.
		List<StationInfo> stationList = new ArrayList<StationInfo>();
		try {
			JSONArray jArray = new JSONArray(busStationList);
			if (jArray.length() <= 0) {
				Log.e("------>", "busStationList.length "
						+ busStationList.length());
				stationList = null;
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject tmp = jArray.getJSONObject(i);
					StationInfo station = new StationInfo();
					station.setStationId(tmp.getInt("id"));
					station.setLineId(tmp.getInt("lineId"));
					station.setStationName(tmp.getString("stationName"));
					station.setOrderNo(tmp.getInt("orderNo"));
					station.setArriveTime(tmp.getString("arriveTime"));
					station.setDirection(tmp.getInt("direction"));
					station.setFlagId(tmp.getInt("flagId"));
					stationList.add(station);
				}
			}
		} catch (JSONException e) {
			Log.e("------>", "非 JSONArray 数据 ");
			e.printStackTrace();
			stationList = null;
		}
		return stationList;
	}
	
		// MainService 清空数据
		private void clearLine() {
			// Empties the in-memory favourites first, so currentCityCollectLines must be non-null
			// here.
			MyApp.currentCityCollectLines.clear();

			if (mLineInfoDao.hasData()) {
				mLineInfoDao.clearLine();
			}
			Log.e("---------", "---------clearLine");
		}
		// MainService 清空数据
		private void clearQuery() {
			// Empties the in-memory history before the stored rows, so currentCityQueryInfos must
			// be non-null.
			MyApp.currentCityQueryInfos.clear();
			if (mQueryInfoDao.hasData()) {
				mQueryInfoDao.clearQuery();
			}
			Log.e("---------", "---------clearQuery");
		}
		
		// MainService 保存当前查询
			private void saveQueryToDb() {
				// The query is read from PopupQueryActivity's static field, so that screen must
				// set it before task 9 runs.
				QueryInfo query = PopupQueryActivity.mQueryInfo;
				query.setCityId(MyApp.currentCityId);
				// This second setter replaces the id set on the line above with the current city's
				// own id.
				query.setCityId( MyApp.currentCityInfo.getId());
				if (query != null) {
					// A query already stored only sets isSaveQueryOk to false. A new one is saved,
					// appended to the current city's history and sets the flag to true.
					if (mQueryInfoDao.hasThisData(query)) {
						MyApp.isSaveQueryOk =false;
					}else
					{							
						Log.e(TAG, "query="+ query);
						if (Utils.isNullOrEmpty(mQueryInfoDao)) {
							Log.e(TAG, "mQueryInfoDao= null"+ mQueryInfoDao);
							
						}
						else{
						mQueryInfoDao.saveQueryInfo(query);
						if (Utils.isNullOrEmpty(MyApp.currentCityQueryInfos)) {
							MyApp.currentCityQueryInfos = new ArrayList<QueryInfo>();
							Log.e(TAG, "currentCityQueryInfos= null");
						}
						MyApp.currentCityQueryInfos.add(query);
						MyApp.isSaveQueryOk =true;
						}
					}
				}
					}
		
		/**
		 * Each entry gives a line id, name and direction, and the end station is the station name
		 * with a direction suffix. allLines is replaced only when the array is non-empty.
		 */
		private void getAllLine() {
			try {
				// 判断是否有网络
				if (NetworkStateManager.instance().isNetworkConnected()
						|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
				{
					String returnS = mAllApiImpl.queryRealLine(MyApp.currentCityURL);
					JSONArray jArray = new JSONArray(returnS);
					JSONObject json;
					LineInfo tmp;
					List<LineInfo> LineList = new ArrayList<LineInfo>();
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							tmp = new LineInfo();
							json = jArray.getJSONObject(i);
							tmp.setLineId(json.getInt("lineId"));
							tmp.setLineName(json.getString("lineName"));
							tmp.setEndStation(json.getString("stationName") + "方向");
							tmp.setDirection(json.getInt("direction"));
							LineList.add(tmp);
						}
						MyApp.allLines = LineList;
					}
				} else
					Log.e(TAG, "queryRealLine-->没有网络");
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Sent from finally, so the screen hears back even with no network, a server error
				// or bad JSON, and must then rely on allLines as it was.
				sendBroadCast(COLLECT_BROADCAST, OK_GET_ALL_LINE);
			}
		}

		private void getQuery(final String query, int ok){
			
                // The result starts as the caller's code. An empty array gives NO_DATA, and both
                // server and JSON errors give NO_CONNECT_SERVICE.
                int myreturn = ok;
				List<QueryInfo> querylist = new ArrayList<QueryInfo>();
				try {
					JSONArray jArray;
					if (NetworkStateManager.instance().isNetworkConnected()
							|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
					{
						String returnJsonquery = mAllApiImpl.queryKeyword(query, MyApp.currentCityURL);
						jArray = new JSONArray(returnJsonquery);
						if (jArray.length() == 0) {
							myreturn = NO_DATA;
						} else {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject tmp = jArray.getJSONObject(i);
								QueryInfo q = new QueryInfo();
								q.setAttribute(tmp.getInt("attribute"));
								q.setDirection(tmp.getInt("direction"));
								q.setLineId(tmp.getInt("lineId"));
								q.setLineName(tmp.getString("lineName"));
								q.setStationName(tmp.getString("stationName"));
								querylist.add(q);
							}
						}
					} else {
						myreturn = NO_NETWORK;
					}

				} catch (WSError e) {
					e.printStackTrace();
					myreturn = NO_CONNECT_SERVICE;
				} catch (JSONException e) {
					e.printStackTrace();
					myreturn = NO_CONNECT_SERVICE;
				} finally {
					// The caller's code picks the target. For example, OK_NEARBY turns every
					// result into a filled LineInfo before QUERY_BROADCAST is sent. A code other
					// than these three stores and sends nothing.
					if (OK_COLLECT_QUERY == ok) {
						mCollectQueryList = querylist;
						sendBroadCast(ADD_COLLECT_BROADCAST, myreturn);
					} else if (OK_QUERY == ok) {
						mQueryList = querylist;
						sendBroadCast(OkQUERY_BROADCAST, myreturn);
					} else if (OK_NEARBY == ok) {
						MyApp.nearbyLineList = getLine(querylist);
						sendBroadCast(QUERY_BROADCAST, myreturn);
					}
				}
			
		}
		// 刷新附近线路
		private void nearbyRefresh() {
			// Re-fetches every nearby line one after another and replaces each entry in place. The
			// list must be non-null.
			for (int i = 0; i < MyApp.nearbyLineList.size(); i++) {

				MyApp.nearbyLineList
						.set(i, replenishLine(MyApp.nearbyLineList.get(i)));

			}
			sendBroadCast(Nearby_BROADCAST, OK_NEARBY_REFRESH);
		}

		/**
		 * Builds a line from each search result and fills it through replenishLine(LineInfo). With
		 * a network, this costs two server calls per result, so ten results make twenty calls.
		 */
		private List<LineInfo> getLine(List<QueryInfo> querylist) {
			List<LineInfo> lineList = new ArrayList<LineInfo>();
			for (QueryInfo query : querylist) {
				LineInfo line = new LineInfo();
				line.setDirection(query.getDirection());
				line.setLineId(query.getLineId());
				line.setLineName(query.getLineName());
				line.setStation(query.getStationName());
				line = replenishLine(line);// 长时间 刷新附近车站
				lineList.add(line);
			}

			return lineList;
		}

		// 根据站点 补全线路数据 慎用
		private LineInfo replenishLine(LineInfo line) {

			if (!NetworkStateManager.instance().isNetworkConnected()
					&& !NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
			{
				Log.e(TAG, "replenishLine-----没有网络");
			} else {
				try {
					String returnInfo = mAllApiImpl.QueryLine(
							line.getLineId(),
							line.getDirection(), MyApp.currentCityURL);
					if (returnInfo.length() == 0 || returnInfo.equals("null")) {
						Log.e(TAG, "replenishLine-----查不到数据");
					} else {

						LineInfo realTimeLine = analysisLine(line,
								returnInfo);// 解析returnInfo
						if (realTimeLine == null) {
							realTimeLine = line;// bad JSON: the line as filled so far
						}
						List<StationInfo> stationList = analysisStation(realTimeLine
								.getBusStationList());// 解析busStationList
						// A null station list from analysisStation leaves the start, end and
						// record as they were.
						line = replenishLine(realTimeLine, stationList);// 补填充线路数据

						// The record chosen by the station name decides which station's live text
						// is fetched.
						String loopString = mAllApiImpl.realBusStation(
								line.getGprsId(),
								line.getRecord(),
								line.getDirection(), MyApp.currentCityURL);
						if ("".equals(loopString) || "null".equals(loopString)
								|| loopString == null) {
							line.setToStop("无实时服务");
						} else {

							line.setToStop(loopString);
						}
					}
				} catch (WSError e) {
					e.printStackTrace();
					Log.e(TAG, "replenishLine-----连接不到服务器");
				}
			}
			return line;
		}
		//获取设备信息
		private void getData(int flag) {
			// Flag 1 is the first-start path. It registers the device, restores the stored city,
			// loads the city list and sends the weather.
			if (flag == 1) {
				String uuid = Utils.getMyUUID(getApplication());
				Log.e(TAG, "uuid=" + uuid);
				try {
					// This runs before getAllCity restores the stored city, so registration sends
					// whatever currentCityId MyApp holds at this point.
					mAllApiImpl.getEquipmentFlag(uuid, "1",
							MyApp.currentCityId + "");
				} catch (WSError e1) {
					e1.printStackTrace();
					Log.e(TAG,"getEquipmentFlag  or queryWeather Error");
				}
				getAllCity();
				try {
					judgeWeather(mAllApiImpl.queryWeather(MyApp.currentCityId + ""));
				} catch (WSError e) {
					Log.e(TAG, "queryWeather Error");
				}
			}
			// Cleared for both flags, so the line list is refetched by a later task 23 after any
			// city load.
			MyApp.allLines.clear();
			// Favourites and then history are filtered by currentCityInfo, which must already be
			// set.
			getCollectLine(flag);
			getThisQuery();
		}

		private void judgeWeather(String weather) {
			int weatherType;
			// The first keyword that matches, in this order, wins. For example, a text holding
			// both the OK_FINE and OK_CLOUD keywords gives OK_FINE. With no match the code is 0.
			if (weather.indexOf("晴") >= 0) {
				weatherType = OK_FINE;
			} else if (weather.indexOf("云") >= 0) {
				weatherType = OK_CLOUD;
			} else if (weather.indexOf("雨") >= 0) {
				weatherType = OK_RAIN;
			} else if (weather.indexOf("雷") >= 0) {
				weatherType = OK_THUNDER;
			} else if (weather.indexOf("雪") >= 0) {
				weatherType = OK_SNOW;
			} else {
				weatherType = 0;
			}
			sendBroadCast(MAIN_BROADCAST, weatherType);
		}

		// 获取当前城市 并第一次出现城市选择框
		private void getAllCity() {
			// With a stored city, it restores the city, its URL and its id and tells three
			// screens. The full list is fetched from the server either way.
			if (mCityInfoDao.hasData()) {
				MyApp.currentCityInfo = mCityInfoDao.getCurrentCity();
				MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
				MyApp.currentCityId = MyApp.currentCityInfo.getId();     //服务器上城市的唯一 Id
				sendBroadCast(COLLECT_BROADCAST, GET_CITYINFO);
		        sendBroadCast(TRANSFER_BROADCAST, GET_CITYINFO);
		        sendBroadCast(QUERY_BROADCAST, GET_CITYINFO);
			}
			MyApp.allCityInfos = analysisCity();

		}

		// 获取所有城市
		private List<CityInfo> analysisCity() {
			// Posts UpData on EventBus with 6 on success, including an empty or null reply, 0 on a
			// server error and -1 without a network. A JSON error or any other exception posts
			// nothing and returns the cities parsed so far.
			List<CityInfo> allCity = new ArrayList<CityInfo>();
			if (NetworkStateManager.instance().isNetworkConnected()
					|| NetworkStateManager.instance().isWifiConnected()) // 判断是否有网络
			{
				String string;
				try {
					string = mAllApiImpl
							.queryCity();
					if (string != null && !"".equals(string)
							&& !"null".equals(string)) {
						JSONArray jArray = new JSONArray(string);
						JSONObject tmp;
						CityInfo cityInfo;
						for (int i = 0; i < jArray.length(); i++) {
							tmp = jArray.getJSONObject(i);
							cityInfo = new CityInfo();
							// The server's codeValue becomes the city id used to match favourites
							// and history, and the server's id is kept as the codeValue.
							cityInfo.setId(tmp.optInt("codeValue"));//城市ID 
							cityInfo.setParentId(tmp.optInt("parentId"));
							cityInfo.setName(tmp.optString("name"));
							cityInfo.setCodeValue(tmp.optString("id"));
							cityInfo.setShowOrder(tmp.optInt("showOrder"));
							cityInfo.setTableName(tmp.optString("tableName"));
							cityInfo.setRemark(tmp.optString("remark"));
							cityInfo.setSysPubCodeId(tmp.optInt("sysPubCodeId"));
							cityInfo.setYlzd1(tmp.optString("ylzd1"));
							// The stored ylzd2 plus MyApp.surplusYlzd2 is the base URL that later
							// becomes currentCityURL for every API call.
							cityInfo.setYlzd2(tmp.optString("ylzd2") + MyApp.surplusYlzd2);
							allCity.add(cityInfo);
						}
					}
					MyApp.allCityInfos = allCity;
					EventBus.getDefault().post(6, "UpData");
				} catch (WSError e) {
					e.printStackTrace();
					Log.e(TAG, "getAllCity-----连接不到服务器");
					EventBus.getDefault().post(0, "UpData");
				} catch (JSONException e) {
					Log.e(TAG, "JSONException");
					e.printStackTrace();
				} catch (Throwable e) {
					// 其它异常忽略，返回已解析的城市
				}
			} else {
				Log.e(TAG, "getAllCity-----没有网络");
				EventBus.getDefault().post(-1, "UpData");
			}
			return allCity;
		}
		
		
		/**
		 * Restores the city list from the database and picks the first city whose record is 1. It
		 * sets the URL but not currentCityId.
		 */
		private void getCity() {
			if (mCityInfoDao.hasData()) {
				MyApp.allCityInfos = mCityInfoDao.getCityInfo();
				for (CityInfo city : MyApp.allCityInfos) {
					if (city.getRecord() == 1) {
						MyApp.currentCityInfo = city;
						MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
						sendBroadCast(COLLECT_BROADCAST, GET_CITYINFO);
						TestConstants.debugOneCity(MyApp.currentCityInfo);
						return;
					}
				}
			}
		}

		// 获取当前城市的收藏线路
		private void getCollectLine(int flag) {
			// Loads all stored favourites and keeps those of the current city. With none stored,
			// the list becomes null rather than empty. GET_COLLECTINFO is broadcast in both cases,
			// and the flag changes only the log.
			if (mLineInfoDao.hasData()) {
				MyApp.allLineInfos = mLineInfoDao.getLineInfo();
				List<LineInfo> tempList = new ArrayList<LineInfo>();
				for (LineInfo line : MyApp.allLineInfos) {
					if (MyApp.currentCityInfo.getId() == line.getCityId()) {
						tempList.add(line);
					}
				}
				MyApp.currentCityCollectLines = tempList;
                if (flag==1) {
                	Log.i(TAG, "----------程序首次启动 取所有收藏线路info");
				}
                else if (flag==2) {
                	Log.e(TAG, "----------收藏线路info变更");
				}

			}
			else {
				MyApp.currentCityCollectLines = null;
			}
			sendBroadCast(COLLECT_BROADCAST, GET_COLLECTINFO);
		}

		// 获取当前城市的查询记录
		private void getThisQuery() {
			// Keeps only the current city's stored queries. With no stored rows at all, nothing
			// changes and no broadcast is sent.
			if (mQueryInfoDao.hasData()) {
				MyApp.allQueryInfos = mQueryInfoDao.getQueryInfo();
				List<QueryInfo> tempList = new ArrayList<QueryInfo>();
				for (QueryInfo query : MyApp.allQueryInfos) {
					if (MyApp.currentCityInfo.getId() == query.getCityId()) {
						tempList.add(query);
					}
				}
				MyApp.currentCityQueryInfos = tempList;
				if (MyApp.currentCityQueryInfos != null) {
					sendBroadCast(QUERY_BROADCAST, GET_QUERYINFO);
				}
		}
		}
		
		//车辆信息排序
		private List<RealBus> sortBus(List<RealBus> mList) {
			
			// The list is sorted in place and the same list is returned. The comparator orders by
			// station number ascending, and among equal numbers an in-station bus comes after one
			// that is not. The reverse then gives, for example, 3 out, 5, 3 in becoming 5, 3 in, 3
			// out.
			Collections.sort(mList, new Comparator<RealBus>() {
				 @Override
				 public int compare(RealBus o1, RealBus o2) {  
			            //按照车辆信息的站点编号排序
			            int result = o1.getOrderNo()-o2.getOrderNo(); 
			            
			            if(result == 0){  
			            //站点相同的话<车的状态为在站内，显示在前>
			            result = (o1.getInStation() == 1 && o2.getInStation() == 0) ? o1.getInStation() : 
			            	(o1.getInStation() == 0 && o2.getInStation() == 1) ? -o2.getInStation() : 0 ;  
			            }  
			            return result;  
	       
			        }  
				
			});
			//翻转
			Collections.reverse(mList);
			return mList;
		}
		//发送广播
		public void sendBroadCast(String mBroadcast, int ok) {
			// Receivers read the result code from the int extra NEWS_TYPE; the action string
			// names the receiver.
			Intent mIntent = new Intent(mBroadcast);
			mIntent.putExtra(NEWS_TYPE, ok);
			// Uses the Context broadcast, so any registered receiver for the action gets it, not
			// just this app's own screens.
			sendBroadcast(mIntent);
			Log.i(TAG, mBroadcast + "------------------>" + ok);
		}
}
