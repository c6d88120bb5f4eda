/*
 * Shows the stations of the line currently held by MainService, marks those already collected, and
 * lets the user toggle stations and switch the line's direction. On create, the station list and a
 * deepCopy of MainService.currentLine are taken into meStationList and the static meline before
 * the views are built. Switching direction flips meline and sends task 14 with it. The
 * OK_SWITCHOVER reply on OkCollect_BROADCAST then reloads both from MainService through
 * switchFunc. The "flag" extra decides whether the return button goes back or reopens
 * CollectActivityTwo.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.StationListAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.StationInfo;
import com.landario.nextbus.popupwindow.ActionItem;
import com.landario.nextbus.popupwindow.TitlePopup;
import com.landario.nextbus.service.MainService;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectActivityThree extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		IConstants {
	private ListView collect_stationList;
	private StationListAdapter mAdapter;
	private List<StationInfo> meStationList;
	/**
	 * Static, so the line shown here stays reachable from other classes after this activity builds
	 * it; it is replaced in getData and switchFunc.
	 */
	public static LineInfo meline;
	/**
	 * Read from the launching intent, defaulting to 0. Only the value 11 makes the return button
	 * behave as a plain back press.
	 */
	private int flag;
	private TextView collect_line_name, collect_end_point;
	private LinearLayout collect_retrun, collect_switchover, collect_me;
	private TitlePopup titlePopup;
	private OkCollectBroadcast mOkCollectBroadcast;
	private String TAG = "CollectActivityThree";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ok_collect);
		flag = getIntent().getIntExtra("flag", 0);
		// getData must run before initView, because the adapter and the header texts read
		// meStationList and meline.
		getData();
		initView();
		registerBroadcast();
	}

	private void registerBroadcast() {
		mOkCollectBroadcast = new OkCollectBroadcast();
		IntentFilter filter = new IntentFilter(OkCollect_BROADCAST);
		filter.addAction(OkCollect_BROADCAST);
		registerReceiver(mOkCollectBroadcast, filter);
	}

	private void getData() {
		meStationList = new ArrayList<StationInfo>();
		meStationList.addAll(MainService.currentStationList);
		try {
			// If deepCopy throws, meline keeps the blank LineInfo created on the line before, not
			// the shared MainService object.
			meline = new LineInfo();
			meline = (LineInfo) MainService.currentLine.deepCopy();
		} catch (Exception e) {
			Log.e(TAG, "deepCopy");
			e.printStackTrace();
		}
		setCollectStation();
	}

	/**
	 * 设置哪些站点被收藏以便在列表中显示
	 */
	private void setCollectStation() {
		// Does nothing when the stations, the line or the city's collection is empty, so no
		// station is marked.
		if (Utils.isNullOrEmpty(meStationList) || Utils.isNullOrEmpty(meline)
				|| Utils.isNullOrEmpty(MyApp.currentCityCollectLines)) {
			return;
		}
		for (LineInfo line : MyApp.currentCityCollectLines) {
			// A collected line marks a station here only when both its gprsId and its direction
			// match. record is 1-based, so record 3 marks index 2.
			if (line.getGprsId() == meline.getGprsId() && line.getDirection() == meline.getDirection()) {
				meStationList.get(line.getRecord() - 1).setIsCollect(1);
			}
		}
	}

	private void initView() {
		collect_retrun = (LinearLayout) findViewById(R.id.collect_retrun);
		collect_switchover = (LinearLayout) findViewById(R.id.collect_switchover);
		collect_me = (LinearLayout) findViewById(R.id.collect_me);
		collect_retrun.setOnClickListener(this);
		collect_switchover.setOnClickListener(this);
		collect_me.setOnClickListener(this);
		collect_line_name = (TextView) findViewById(R.id.collect_line_name);
		collect_end_point = (TextView) findViewById(R.id.collect_end_point);
		collect_stationList = (ListView) findViewById(R.id.collect_stationList);
		mAdapter = new StationListAdapter(this, meStationList, meline);
		collect_stationList.setAdapter(mAdapter);
		collect_stationList.setOnItemClickListener(this);
		collect_end_point.setText(meline.getEndStation());
		collect_line_name.setText(meline.getLineName());
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹出菜单添加子类
		titlePopup.addAction(new ActionItem(CollectActivityThree.this, "查看地图"));
		titlePopup.addAction(new ActionItem(CollectActivityThree.this, "待确定1"));
		titlePopup.addAction(new ActionItem(CollectActivityThree.this, "待确定2"));
		titlePopup.addAction(new ActionItem(CollectActivityThree.this, "待确定3"));
		titlePopup.addAction(new ActionItem(CollectActivityThree.this, "待确定4"));
		// 监听标题栏弹出菜单事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:

					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Toggles only between 0 and 1; any other isClick value is left unchanged. The null passed
		// to refreshAllItem is the line argument, which switchFunc does pass.
		if (meStationList.get(position).getIsClick() == 0) {
			meStationList.get(position).setIsClick(1);
		} else if (meStationList.get(position).getIsClick() == 1) {
			meStationList.get(position).setIsClick(0);
		}
		mAdapter.refreshAllItem(meStationList, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_retrun:
			// With flag 11 the previous screen is resumed. Otherwise a new CollectActivityTwo is
			// started and this one finished, so the stack does not grow.
			if (flag == 11) {
				onBackPressed();
			} else {
				startActivity(new Intent(this, CollectActivityTwo.class));
				finish();
			}
			break;
		case R.id.collect_me:
			titlePopup.show(v);
			break;
		case R.id.collect_switchover:
			delayedAlert();
			// Flips meline's direction (0 to 1, 1 to 0) before sending it, so task 14 receives the
			// opposite direction. Other direction values are sent unchanged.
			if (meline.getDirection() == 0) {
				meline.setDirection(1);
			} else if (meline.getDirection() == 1) {
				meline.setDirection(0);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addCollectLine", meline);
			MainActivity.myBinder.callMethod(new Task(14, map));
			break;
		default:
			break;
		}
	}

	private void switchFunc() {
		try {
			// Reloads from the service after a switch. If the copy fails, meline keeps the
			// direction flipped locally in onClick.
			meline = (LineInfo) MainService.currentLine.deepCopy();
		} catch (Exception e) {
			Log.e(TAG, "deepCopy 异常");
			e.printStackTrace();
		}
		// The station list is replaced only when the service has one. The header updates the end
		// station but not the line name, which a direction switch leaves unchanged.
		if (MainService.currentStationList != null) {
			meStationList.clear();
			meStationList.addAll(MainService.currentStationList);
		}
		collect_end_point.setText(meline.getEndStation());
		// Re-marks collected stations for the new direction on the freshly loaded list, then
		// pushes both the stations and the line to the adapter.
		setCollectStation();
		mAdapter.refreshAllItem(meStationList, meline);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate before the base class tears down.
		unregisterReceiver(mOkCollectBroadcast);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class OkCollectBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(OkCollect_BROADCAST)) {
				int NewsType = intent.getIntExtra(NEWS_TYPE, 0);
				switch (NewsType) {
				case NO_NETWORK:
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:// 服务器忙
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_STATION:
					Utils.showTips(R.drawable.tips_smile, "单行线！", getApplicationContext());
					break;
				case OK_SWITCHOVER:// 切换方向
					switchFunc();
					break;
				default:
					break;
				}
				// Every broadcast with this action closes the waiting dialog, including
				// NO_STATION, where the single-direction tip is shown and meline keeps its flipped
				// direction.
				cancelDialog();
			}

		}
	}
}
