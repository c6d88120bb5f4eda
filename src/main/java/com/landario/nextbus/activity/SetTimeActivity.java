/*
 * Lists the fixed choices in SECONDS as single-choice rows and checks the one equal to
 * MyApp.refreshTime. A tap updates MyApp.refreshTime at once, so a running refresh loop uses it
 * from its next cycle. The same tap writes the value under KEY_REFRESH_TIME.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;

/**
 * How often collected lines and live buses refresh. The choice sets MyApp.refreshTime and is
 * kept in the preferences that MyApp reads at start.
 */
public class SetTimeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String PREFS = "settings";
	public static final String KEY_REFRESH_TIME = "refreshTime";
	/**
	 * A row's position equals its index here. Example: the default of 10 checks the second row,
	 * and a stored value not in this array leaves no row checked.
	 */
	private static final int[] SECONDS = { 5, 10, 20, 30, 60 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_time);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice);
		ListView times = (ListView) findViewById(R.id.time_list);
		times.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		times.setAdapter(adapter);
		for (int i = 0; i < SECONDS.length; i++) {
			adapter.add(SECONDS[i] + "秒");
			if (SECONDS[i] == MyApp.refreshTime) {
				times.setItemChecked(i, true);
			}
		}
		times.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The value is set in memory before it is saved, so the change applies even before the
		// write finishes.
		MyApp.refreshTime = SECONDS[position];
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_REFRESH_TIME, MyApp.refreshTime).commit();
	}
}
