/*
 * Shows the bus lines that pass a nearby station, starting from a copy of MyApp.nearbyLineList.
 * Refresh sends Task 22, and tapping a line sends Task 21 with that line, both through
 * MainActivity.myBinder. Replies come back as Nearby_BROADCAST with a NEWS_TYPE code. A refresh
 * reply reloads the list from MyApp.nearbyLineList, and a click reply opens NewRealTime. The
 * receiver lives from onCreate to onDestroy, and the wait dialog is closed after each reply.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.NearbyStatusAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyStationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IConstants {
    private ListView nearby_station_list;
    private TextView nearby_name;
    private TextView nearby_number;
    private NearbyStationBroadcast mBroadcast;
    private String TAG = "NearbyStationActivity";
    /**
     * The adapter is built on this same list instance, so clearing and refilling it changes the
     * rows the adapter holds.
     */
    private List<LineInfo> lineList = new ArrayList<>();
    private NearbyStatusAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nearby_station);
        // If the shared list is null, the screen starts empty and the header reads "共0条线路".
        if (MyApp.nearbyLineList != null) {
            lineList.addAll(MyApp.nearbyLineList);
        }
        initView();
        registerBroadcast();
    }

    // 注册广播
    private void registerBroadcast() {
        mBroadcast = new NearbyStationBroadcast();
        IntentFilter filter = new IntentFilter(Nearby_BROADCAST);
        filter.addAction(Nearby_BROADCAST);
        registerReceiver(mBroadcast, filter);
    }

    // 初始化控件
    private void initView() {
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.go_back).setOnClickListener(this);
        nearby_name = (TextView) findViewById(R.id.nearby_name);
        nearby_number = (TextView) findViewById(R.id.nearby_number);
        // The station name comes from the static QueryActivity.nearbyStationName.
        nearby_name.setText(QueryActivity.nearbyStationName);
        // The count is taken once here; for example, three lines give "共3条线路".
        nearby_number.setText("共" + lineList.size() + "条线路");
        nearby_station_list = (ListView) findViewById(R.id.nearby_station_list);

        mAdapter = new NearbyStatusAdapter(this, lineList);
        nearby_station_list.setAdapter(mAdapter);
        nearby_station_list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                onBackPressed();
                break;
            case R.id.refresh:
                delayedAlert();
                // Refresh sends no map; the new data is read from MyApp.nearbyLineList when
                // OK_NEARBY_REFRESH arrives.
                MainActivity.myBinder.callMethod(new Task(22, null));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        delayedAlert();
        // 将所选线路发送至service处理，结果通过广播更新UI
        Map map = new HashMap();
        // The service gets the LineInfo object from the adapter under key "nearLine".
        map.put("nearLine", mAdapter.getItem(position));
        MainActivity.myBinder.callMethod(new Task(21, map));
    }

    /**
     * 更新UI
     *
     */
    private class NearbyStationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Nearby_BROADCAST)) {
                int NewsType = intent.getIntExtra(NEWS_TYPE, 0);
                switch (NewsType) {
                    case NO_NETWORK:
                        Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
                        break;
                    case NO_CONNECT_SERVICE:
                        Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
                        break;
                    case OK_NEARBY_REFRESH:
                        Utils.showTips(R.drawable.tips_smile, "已刷新！", getApplicationContext());
                        // When the shared list is null, the "已刷新！" tip still shows but the old
                        // rows stay.
                        if (MyApp.nearbyLineList!=null) {
                            if (lineList!=null) {
                                lineList.clear();
                            }
                            lineList.addAll(MyApp.nearbyLineList);
                            // The adapter gets back the list it already wraps.
                            mAdapter.refreshItem(lineList);
                        }
                        break;
                    case OK_CLICK_NEARBY:
                        // NewRealTime opens only when isDialogShowing() returns true.
                        if (isDialogShowing()) {
                            startActivity(new Intent(NearbyStationActivity.this, NewRealTime.class));
                        }
                        break;
                }
                // This must come after the switch, because the OK_CLICK_NEARBY check reads
                // isDialogShowing() and would be false if the dialog were closed first.
                cancelDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate.
        unregisterReceiver(mBroadcast);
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
}
