/*
 * Fills the list from MyApp.allCityInfos when created, and again when MainService posts an UpData
 * event of 6, so a list that is still loading appears once it arrives. A tap sends the city's
 * displayed name to the service as task 11 under the key "cityName". It then writes isFirst false
 * to the first_pref preferences and closes without waiting for an answer.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.db.CityInfo;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The city list. Picking a city asks task 11, marks the first run done and closes.
 */
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView cityList = (ListView) findViewById(R.id.city_list);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(this);
		showCities();
		EventBus.getDefault().register(this);
	}

	private void showCities() {
		// Cleared first, so a second UpData 6 does not list the cities twice.
		adapter.clear();
		for (CityInfo city : MyApp.allCityInfos) {
			adapter.add(city.getName());
		}
	}

	// MainService 加载城市列表后的通知：6 成功，0 服务器忙，-1 无网络
	@Subscriber(tag = "UpData")
	private void onUpData(Integer type) {
		// Values other than 6, 0 and -1 are ignored.
		if (type == 6) {
			showCities();
		} else if (type == 0) {
			Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
		} else if (type == -1) {
			Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The city is identified by its displayed name alone, not by its position or id.
		map.put("cityName", adapter.getItem(position));
		MainActivity.myBinder.callMethod(new Task(11, map));
		// commit writes synchronously, so the flag is stored before finish runs.
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
