/*
 * Shows the saved (collected) bus lines for the current city and keeps their arrival data fresh
 * while the screen is visible. The list is copied from MyApp.currentCityCollectLines, and the
 * screen sends numbered Task requests through MainActivity.myBinder. It then reacts to replies
 * that arrive as COLLECT_BROADCAST intents carrying a NEWS_TYPE. A BaseThread posts task 18 every
 * MyApp.refreshTime seconds. It is resumed only while at least one line is collected and suspended
 * in onPause, and stopped in onDestroy. Tapping a line stores it in collectLine, so that the later
 * OK_CLICK_COLLECT broadcast can open NewRealTime for it.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.CollectLineAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.service.BaseThread;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.ui.LongPressDialog;
import com.landario.nextbus.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏的线路显示在这里
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		IConstants, AdapterView.OnItemLongClickListener {
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private ListView collectList;
	private Button addLine;
	private LinearLayout often_line, select_city;
	private CollectLineAdapter mAdapter;
	private List<LineInfo> collectLineList;
	private LineInfo collectLine;// 点击查询的线路
	private TextView no_collect, city_view;
	private LineBroadcast mLineBroadcast;
	private String TAG = "-------CollectActivity";
	private BaseThread mBaseThread;// 刷新线程
	/**
	 * Public and static, so the line picked by a long press is reachable from other classes
	 * without an Intent extra; it is overwritten on every long press.
	 */
	public static LineInfo editLine;// 编辑的线路信息
	/**
	 * Passed to the BaseThread constructor once in recentlyBusRefreshThread; later resume/suspend
	 * decisions read the thread's own isIsrun(), not this field.
	 */
	private boolean isrun = true;// 刷新线程运行标志
	boolean isFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_collect);
		closeBackGesture();// 关闭返回手势
		initview();
		registerReceiver();
		// Builds the refresh thread after initview, because onResume reads collectLineList, which
		// initview fills.
		recentlyBusRefreshThread();
		GotoCitySelect();

	}

	// 注册广播
	private void registerReceiver() {
		mLineBroadcast = new LineBroadcast();
		IntentFilter filter = new IntentFilter(COLLECT_BROADCAST);
		filter.addAction(COLLECT_BROADCAST);
		registerReceiver(mLineBroadcast, filter);
	}

	// 刷新进程
	private void recentlyBusRefreshThread() {
		mBaseThread = new BaseThread("CollectThread", isrun) {
			@Override
			public void process() {
				if (MainActivity.myBinder != null) {
					MainActivity.myBinder.callMethod(new Task(18, null));
				}
				try {
					Thread.sleep(MyApp.refreshTime * 1000);
				} catch (Exception e) {
				}
			}
		};
	}

	public void GotoCitySelect() {
		// 如果是第一次安装运行App，则需要选择城市
		isFirst = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).getBoolean("isFirst", true);
		if (isFirst) {
			startActivity(new Intent(getApplicationContext(), SelectCityActivity.class));// 跳转到选择城市界面
		}
	}

	@Override
	protected void onResume() {
		// Resumes the refresh only when something is collected; a null or empty list keeps the
		// thread suspended, so task 18 is not posted for an empty screen.
		if (collectLineList != null && collectLineList.size() > 0) {
			mBaseThread.resume();
		} else {
			mBaseThread.suspend();
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		mBaseThread.suspend();
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 初始化
	 */
	private void initview() {
		often_line = (LinearLayout) findViewById(R.id.often_line1);
		no_collect = (TextView) findViewById(R.id.no_collect);
		collectList = (ListView) findViewById(R.id.often_lineList);
		addLine = (Button) findViewById(R.id.add_line);
		findViewById(R.id.allLine).setOnClickListener(this);
		select_city = (LinearLayout) findViewById(R.id.select_city);
		if (MainActivity.isLuoYan) {
			select_city.setVisibility(View.GONE);// 洛阳地区不显示选择城市
		} else {
			select_city.setOnClickListener(this);
		}
		city_view = (TextView) findViewById(R.id.city_view);
		addLine.setOnClickListener(this);
		collectList.setOnItemLongClickListener(this);
		collectLineList = new ArrayList<LineInfo>();
		// Copies the shared list rather than adopting it, so the adapter's list is not changed
		// when MyApp.currentCityCollectLines changes.
		if (MyApp.currentCityCollectLines != null) {
			collectLineList.addAll(MyApp.currentCityCollectLines);
		}
		mAdapter = new CollectLineAdapter(this, collectLineList);
		collectList.setAdapter(mAdapter);
		collectList.setOnItemClickListener(this);
		isCollect();// 判断是否有收藏线路
	}

	/**
	 * 利用java反射修改ScrollBar thumb
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void setScrollBar() {
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object o = f.get(collectList);
			f = f.getType().getDeclaredField("mThumbDrawable");
			f.setAccessible(true);
			Drawable drawable = (Drawable) f.get(o);
			drawable = getResources().getDrawable(R.drawable.ic_launcher);
			f.set(o, drawable);
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否有收藏的路线
	 */
	private void isCollect() {
		// Shows either the "no collection" text or the line list, never both; the hidden view
		// stays INVISIBLE rather than GONE, so the layout keeps its space.
		if (!Utils.isNullOrEmpty(collectLineList)) {
			no_collect.setVisibility(View.INVISIBLE);
			often_line.setVisibility(View.VISIBLE);
		} else {
			no_collect.setVisibility(View.VISIBLE);
			often_line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_city:
			// 选择城市
			Intent intentSelectCity = new Intent(this, SelectCityActivity.class);
			startActivity(intentSelectCity);
			overridePendingTransition(R.anim.move_right_in_activity, 0);// 动画
			break;
		case R.id.add_line:// 增加常用线路
			Intent intentCollect = new Intent(this, CollectActivityTwo.class);
			startActivity(intentCollect);
			overridePendingTransition(R.anim.move_right_in_activity, 0);
			break;
		case R.id.allLine:// 所有线路
			// If the full line list has not loaded yet, this requests it with task 23. The
			// OK_GET_ALL_LINE reply later calls getAllLine instead of opening AllLineActivity
			// right away.
			if (Utils.isNullOrEmpty(MyApp.allLines)) {
				delayedAlert();
				MainActivity.myBinder.callMethod(new Task(23, null));
			} else {
				Intent intentAllLine = new Intent(this, AllLineActivity.class);
				startActivity(intentAllLine);
				overridePendingTransition(R.anim.move_right_in_activity, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		delayedAlert();// 查询最近公交线路，进入等待状态
		// Kept in a field because the query result arrives asynchronously; the OK_CLICK_COLLECT
		// branch of the receiver passes this same LineInfo to NewRealTime.
		collectLine = mAdapter.getItem(position);// 点击对应查询的线路
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("collectLine", collectLine);
		MainActivity.myBinder.callMethod(new Task(1, map));
	}

	private void getAllLine() {
		// Reached from the OK_GET_ALL_LINE broadcast. If allLines is still empty after the
		// request, a retry tip is shown instead of opening an empty screen.
		if (!Utils.isNullOrEmpty(MyApp.allLines)) {
			Intent intentAllLine = new Intent(this, AllLineActivity.class);
			startActivity(intentAllLine);
			overridePendingTransition(R.anim.move_right_in_activity, 0);
		} else {
			Utils.showTips(R.drawable.tips_smile, "请稍后重试", getApplicationContext());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the refresh thread and unregisters the receiver that onCreate registered, so no
		// task or broadcast reaches a destroyed activity.
		mBaseThread.stop();
		Log.e(TAG, "onDestroy:线程停止");
		unregisterReceiver(mLineBroadcast);
	}

	/**
	 * 用来选择是否编辑线路
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		editLine = mAdapter.getItem(position);// 对应编辑的条目的线路信息
		Intent intent = new Intent();
		intent.setClass(CollectActivity.this, LongPressDialog.class);
		startActivity(intent);
		// 注意，如果返回值为false的话则还会接着执行一次OnItemClick事件，true则没有这一事件
		return true;
	}

	/**
	 * 广播
	 */
	private class LineBroadcast extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast first replaces collectLineList with a fresh copy of the
			// shared collection, or null if that is null. The adapter only sees it in the branches
			// that call refreshItem.
			if (intent.getAction().equals(COLLECT_BROADCAST)) {
				int NewsType = intent.getIntExtra(NEWS_TYPE, 0);
				if (MyApp.currentCityCollectLines != null) {
					List<LineInfo> l = new ArrayList<LineInfo>();
					l.addAll(MyApp.currentCityCollectLines);
					collectLineList = l;
				} else {
					collectLineList = null;
				}
				switch (NewsType) {
				case OK_CLICK_COLLECT:// 最近公交
					Intent mIntent = new Intent(CollectActivity.this, NewRealTime.class);
					mIntent.putExtra("lineNews", collectLine);
					startActivity(mIntent);
					overridePendingTransition(R.anim.move_right_in_activity, 0);
					break;
				case OK_GET_ALL_LINE:// 所有线路
					getAllLine();
					break;
				case GET_COLLECTINFO:// 刷新收藏线路
					// Example: if the list drops from 2 lines to 0, the adapter is refreshed, the
					// empty text is shown and the refresh thread is suspended. A non-empty list
					// resumes the thread only if isIsrun() is true.
					mAdapter.refreshItem(collectLineList);
					isCollect();// 判断是否有收藏线路
					if (collectLineList != null) {
						if (collectLineList.size() > 0) {
							if (mBaseThread.isIsrun()) {
								mBaseThread.resume();
								Log.e(TAG, "开启线程---");
							}
						} else {
							if (mBaseThread.isIsrun()) {
								mBaseThread.suspend();
							}
						}
					} else {
						if (mBaseThread.isIsrun()) {
							mBaseThread.suspend();
						}
					}
					break;
				case OK_COLLECT_BUS:// 收藏
					mAdapter.refreshItem(collectLineList);
					isCollect();
					break;
				case NO_NETWORK:// 无网
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:// 服务器忙
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case GET_CITYINFO:// 城市变换
					city_view.setText(MyApp.currentCityInfo.getName());
					break;
				default:
					break;
				}
				// Runs for every news type, including unknown ones, so any reply closes the
				// waiting dialog that delayedAlert opened.
				cancelDialog();// dialog取消
			}
		}
	}
}
