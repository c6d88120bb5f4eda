/*
 * Drives the app through its screens under Robolectric, the way a user would. Each test launches
 * MainActivity through Host, then takes the activities the app starts one at a time with open,
 * which fails if one is of the wrong class. The helpers build on each other: startInCity calls
 * start and then picks the first city, and collect needs the CollectActivity they return. The
 * field main is set only by start, so subclass helpers that click its tabs must run after it.
 * leaveApp hands teardown to Host.finishAll after every test.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.CollectActivityThree;
import com.landario.nextbus.activity.CollectActivityTwo;
import com.landario.nextbus.activity.SelectCityActivity;
import com.landario.nextbus.base.IConstants;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Runs the app from MainActivity as a user goes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The Robolectric application shared by all helpers; restart calls its onCreate again to
	 * rebuild app-wide state.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until start runs.
	 */
	protected MainActivity main;

	@After
	public void leaveApp() {
		Host.finishAll();
	}

	/** Launches the app; returns the collect tab it opens. */
	protected CollectActivity start() {
		main = Host.launch();
		// The app opens the collect tab on its own after launch, and open fails the test if
		// another activity comes first.
		return open(CollectActivity.class);
	}

	/** A process restart: the app's shared state is made anew, its files stay. */
	protected CollectActivity restart() {
		Host.finishAll();
		// Calling onCreate again rebuilds the app's static state while files and preferences
		// written earlier stay, which StartTest and QueryTest rely on.
		app.onCreate();
		return start();
	}

	/** A first run up to 洛城 picked from the city list that opens. */
	protected CollectActivity startInCity() {
		// The first start's task 6 ends with broadcast 23 after the cities; until then it may still
		// clear the lines. A 23 before the cities is a thread left from an earlier test.
		boolean[] loaded = new boolean[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag latches: |= keeps it true once any qualifying broadcast has arrived,
				// even if later ones do not match.
				loaded[0] |= intent.getIntExtra("NEWS_TYPE", 0) == 23 && !MyApp.allCityInfos.isEmpty();
			}
		}, new IntentFilter(IConstants.COLLECT_BROADCAST));
		// The receiver is registered before start so that a broadcast sent during launch is not
		// missed.
		CollectActivity collect = start();
		Host.await("the first start's lists", () -> loaded[0]);
		SelectCityActivity select = open(SelectCityActivity.class);
		// Position 0 of the city list is expected to be 洛城, and the wait below confirms it through
		// the collect tab's city name.
		click(select.findViewById(R.id.city_list), 0);
		TextView city = collect.findViewById(R.id.city_view);
		Host.await("the city's name", () -> city.getText().toString().equals("洛城"));
		return collect;
	}

	/** 增加, the first line the keyword finds, its station at stationPos, 收藏. */
	protected CollectActivityThree collect(CollectActivity collect, String keyword, int stationPos) {
		collect.findViewById(R.id.add_line).performClick();
		CollectActivityTwo two = open(CollectActivityTwo.class);
		((EditText) two.findViewById(R.id.filter_edit)).setText(keyword);
		ListView results = two.findViewById(R.id.queryList);
		// Setting the filter text starts the search; the wait ends once any result row exists, and
		// row 0 is taken whatever it is.
		Host.await("the results", () -> results.getAdapter().getCount() > 0);
		click(results, 0);
		CollectActivityThree three = open(CollectActivityThree.class);
		ListView stations = three.findViewById(R.id.collect_stationList);
		click(stations, stationPos);
		// The station is first selected by a click, then the action button of its row is pressed.
		row(stations, stationPos).findViewById(R.id.station_action).performClick();
		ListView lines = collect.findViewById(R.id.often_lineList);
		// Success is judged by the collect tab gaining a row, not by anything on
		// CollectActivityThree, which is returned for further steps.
		Host.await("the collected line", () -> lines.getAdapter().getCount() > 0);
		return three;
	}

	/** The activity the app starts next, launched. */
	protected static <T extends Activity> T open(Class<T> type) {
		Activity[] next = new Activity[1];
		// next[0] is reassigned on every poll, so the first non-null activity ends the wait, and
		// assertEquals then rejects an activity of another class.
		Host.await(type.getSimpleName(), () -> (next[0] = Host.next()) != null);
		assertEquals(type, next[0].getClass());
		return type.cast(next[0]);
	}

	/**
	 * Passes no row view and an id equal to the position; list must be an AdapterView or the cast
	 * throws ClassCastException.
	 */
	protected static void click(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
	}

	/**
	 * Asks the adapter for the row with no view to reuse, so the result is a newly made view, not
	 * the one on screen.
	 */
	protected static View row(View list, int position) {
		AdapterView<?> adapterView = (AdapterView<?>) list;
		return adapterView.getAdapter().getView(position, null, adapterView);
	}

	protected static void awaitTip(String tip) {
		// Only the latest toast is compared, so an earlier toast with the same text also satisfies
		// the wait.
		Host.await("the tip " + tip, () -> tip.equals(ShadowToast.getTextOfLatestToast()));
	}
}
