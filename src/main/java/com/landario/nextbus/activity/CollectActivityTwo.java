/*
 * Lets the user search for a bus line and add it to their favourites. Each text change sends a
 * query Task (code 12) through MainActivity.myBinder. The service answers by broadcasting
 * ADD_COLLECT_BROADCAST with a NEWS_TYPE code, and AddCollectBroadcast uses that code to fill the
 * list, clear it or show a tip. Tapping a row turns its QueryInfo into a LineInfo and sends it as
 * Task 13; the success code then opens CollectActivityThree and closes this screen. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.MainActivity;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.QueryCollectAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.line.ClearEditText;
import com.landario.nextbus.service.MainService;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CollectActivityTwo extends BaseActivity implements IConstants,AdapterView.OnItemClickListener{

	private ClearEditText mClearEditText;
	private Button cancel;
	private QueryCollectAdapter adapter;
	private ListView queryList;
	private TextView collect_no_find;
	
	/**
	 * mQueryInfo holds the tapped row, and thisLine is rebuilt from it on every click, so neither
	 * keeps anything between clicks.
	 */
	private QueryInfo mQueryInfo;
	private LineInfo thisLine;
	private AddCollectBroadcast mLineBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_collect);
		initView();
		registerBroadcast();
	}
	
	//注册广播
	private void registerBroadcast() {
		mLineBroadcast = new AddCollectBroadcast();
		IntentFilter filter = new IntentFilter(ADD_COLLECT_BROADCAST);
		filter.addAction(ADD_COLLECT_BROADCAST);
		registerReceiver(mLineBroadcast, filter);
	}
	
	public void initView(){
		collect_no_find = (TextView)findViewById(R.id.collect_no_find);
		mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);
		cancel = (Button)findViewById(R.id.canceladd);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//隐藏输入法
				View view = getWindow().peekDecorView();
				// peekDecorView can return null before the window has a decor view; in that case
				// the keyboard step is skipped, but back navigation still runs.
				if (view != null)
				{
					InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				onBackPressed();
			}
		});
		// The adapter starts with null data; refreshAllItem(null) is used elsewhere to empty it
		// again.
		adapter = new QueryCollectAdapter(this, null);
		queryList = (ListView)findViewById(R.id.queryList);
		queryList.setAdapter(adapter);
		queryList.setOnItemClickListener(this);
		mClearEditText.setFocusable(true);
		mClearEditText.setFocusableInTouchMode(true);
		mClearEditText.requestFocus();
		// The keyboard is requested 498 ms later from a timer thread, giving the window time to
		// come up after focus is requested; the timer then ends its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
			            InputMethodManager inputManager = 
			              (InputMethodManager)mClearEditText.getContext().getSystemService(
			                  Context.INPUT_METHOD_SERVICE);
			              inputManager.showSoftInput(mClearEditText, 0);
			              timer.cancel();
			      }
			   },498);
		mClearEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text of one character or more sends the whole current text under key
				// "query", and results arrive later by broadcast rather than as a return value. If
				// the binder is null or empty, nothing is sent and the list keeps its old rows.
				// Clearing the field empties the list and hides the no-result text without making
				// a request.
				if (s.length()>=1) {//如果输入框有字符，进行查询
					if (!Utils.isNullOrEmpty(MainActivity.myBinder)) {
						Map mMap = new HashMap();
						mMap.put("query", s.toString());
						MainActivity.myBinder.callMethod(new Task(12, mMap));
					}
				}else {
					collect_no_find.setVisibility(View.INVISIBLE);
					adapter.refreshAllItem(null);
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The wait dialog shown here is closed by cancelDialog in the receiver, whatever NEWS_TYPE
		// comes back.
		delayedAlert();
		// This must run before getThisLine, which reads mQueryInfo.
		mQueryInfo = adapter.getItem(position);
		getThisLine();
		Map map = new HashMap();
		map.put("addCollectLine", thisLine);
		MainActivity.myBinder.callMethod(new Task(13, map));
	}
	
	//封装对象
	private void getThisLine() {
		thisLine = new LineInfo();
		thisLine.setDirection(mQueryInfo.getDirection());
		thisLine.setLineId(mQueryInfo.getLineId());
		thisLine.setLineName(mQueryInfo.getLineName());
		// Attribute 0 stores the station name as the end station, and 1 stores it as the station.
		// Any other value copies only direction, id and name; for example, attribute 2 leaves both
		// station fields unset.
		if (mQueryInfo.getAttribute()==0) {
			thisLine.setEndStation(mQueryInfo.getStationName());
		}else if (mQueryInfo.getAttribute()==1) {
			thisLine.setStation(mQueryInfo.getStationName());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLineBroadcast);
	}
	
	/**
	 * 更新UI
	 */
	private class AddCollectBroadcast extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			// A missing NEWS_TYPE extra reads as 0.
			if (intent.getAction().equals(ADD_COLLECT_BROADCAST)) {
				int NewsType = intent.getIntExtra(NEWS_TYPE, 0);
				switch (NewsType) {
				case OK_COLLECT_QUERY:
					collect_no_find.setVisibility(View.INVISIBLE);
					// The rows are read from the static MainService.mCollectQueryList, not from
					// the intent.
					adapter.refreshAllItem(MainService.mCollectQueryList);
					break;
				case NO_NETWORK:			
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					adapter.refreshAllItem(null);
					collect_no_find.setVisibility(View.INVISIBLE);
					break;
				case NO_DATA:
					System.out.println("COLLECT_QUERY--------------NO_DATA");
					adapter.refreshAllItem(null);
					collect_no_find.setVisibility(View.VISIBLE);
					break;
				case NO_CONNECT_SERVICE:
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_STATION:
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_LINE:
					Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
					break;
				case OK_CLICK_COLLECT_QUERY:
					// Finishing this screen means Back from CollectActivityThree does not return
					// to the search.
					startActivity(new Intent(CollectActivityTwo.this,CollectActivityThree.class));
					finish();
					break;
				default:
					break;
				}
				// This runs after every case, including unknown codes, so the dialog from a query
				// or click is always dismissed.
				cancelDialog();
			}
		}
	}
	
	 @Override
	 public void onResume() {
		 super.onResume();
		 // Baidu statistics tracking; onResume here and onPause below must stay paired.
		 StatService.onResume(this);
	 }

	 @Override
	 public void onPause() {
		 super.onPause();
		 StatService.onPause(this);
	 }
}
