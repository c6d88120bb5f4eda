/*
 * Tests the collect tab. Each test starts from startInCity and mostly collects 1路 at station
 * position 2 through the add-line screens. Some tests reach past the UI: they set MyApp statics
 * before starting, or send tasks straight to MainActivity.myBinder with a map of arguments, then
 * wait for MyApp lists or row counts to change. The expected names and stations come from the
 * server that Host.server() starts.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.CollectActivityThree;
import com.landario.nextbus.activity.CollectActivityTwo;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.ui.LongPressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.Host;

/** Jobs 2, 3, 4, 5 and 7: choosing a city, collecting a line, its next bus, editing it. */
public class CollectTest extends AppTestBase {

	@Test
	public void choosingACityShowsItAndEndsTheFirstRun() {
		startInCity();
		// isFirst defaults to true in this read, so false shows that the app wrote it during the
		// first run.
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirst", true));
		// The current city's URL is the server's base plus the path for city 410300.
		assertEquals(Host.server().base() + "/city/410300/realtime", MyApp.currentCityURL);
	}

	@Test
	public void aCollectedLineShowsTheDistanceOfItsNextBus() {
		// Set before start so the app reads this refresh time from the moment it begins refreshing
		// the collected line.
		MyApp.refreshTime = 1;
		CollectActivity collect = startInCity();
		collect(collect, "1路", 2);
		ListView lines = collect.findViewById(R.id.often_lineList);
		// containsAll ignores order and extra rows; the line name, its station and its direction
		// text must all appear.
		assertTrue(Host.texts(lines).containsAll(List.of("1路", "人民公园", "开往 大学城")));
		Host.await("the next bus", () -> Host.texts(lines).contains("即将到站"));
		// no_collect stays hidden once a line is collected and shows again after deletion, as the
		// last test checks.
		assertEquals(View.INVISIBLE, collect.findViewById(R.id.no_collect).getVisibility());
	}

	@Test
	public void switchingDirectionShowsTheOtherStations() {
		CollectActivityThree three = collect(startInCity(), "1路", 2);
		three.findViewById(R.id.collect_switchover).performClick();
		TextView end = three.findViewById(R.id.collect_end_point);
		// The end point changes only after the other direction has loaded, so this wait must come
		// before the station list is read.
		Host.await("the other direction", () -> end.getText().toString().equals("火车站"));
		ListView stations = three.findViewById(R.id.collect_stationList);
		assertEquals("大学城", ((TextView) row(stations, 0).findViewById(R.id.station_name)).getText().toString());
	}

	@Test
	public void aLongPressEditsOrDeletesACollectedLine() {
		CollectActivity collect = startInCity();
		collect(collect, "1路", 2);
		ListView lines = collect.findViewById(R.id.often_lineList);
		// The listener is called directly with no view, the way a long press on row 0 would reach
		// it.
		lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
		open(LongPressDialog.class).findViewById(R.id.edit_line).performClick();
		CollectActivityThree three = open(CollectActivityThree.class);
		// The edit screen opens with flag 11, and only the stored station at position 2 is marked.
		assertEquals(11, three.getIntent().getIntExtra("flag", 0));
		ListView stations = three.findViewById(R.id.collect_stationList);
		assertEquals(View.VISIBLE, row(stations, 2).findViewById(R.id.station_mark).getVisibility());
		assertEquals(View.GONE, row(stations, 1).findViewById(R.id.station_mark).getVisibility());

		// A second long press opens a new dialog, and this time delete is pressed.
		lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
		open(LongPressDialog.class).findViewById(R.id.delete_line).performClick();
		Host.await("the line removed", () -> lines.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_collect).getVisibility());
	}

	@Test
	public void aLineAlreadyCollectedIsNotStoredTwice() throws Exception {
		CollectActivity collect = startInCity();
		collect(collect, "1路", 2);
		// Keeps the list object itself. The wait below compares identity, so it ends when the app
		// assigns a new list, not when the contents change.
		List<LineInfo> before = MyApp.allLineInfos;
		Map<String, Object> map = new HashMap<String, Object>();
		// A deep copy of the collected line is sent with task 15, so the app receives an equal but
		// separate object; a single stored line afterwards shows the duplicate was dropped.
		map.put("collectLine", MyApp.currentCityCollectLines.get(0).deepCopy());
		MainActivity.myBinder.callMethod(new Task(15, map));
		Host.await("the reload", () -> MyApp.allLineInfos != before);
		assertEquals(1, MyApp.allLineInfos.size());
		assertEquals(1, ((ListView) collect.findViewById(R.id.often_lineList)).getAdapter().getCount());
	}

	@Test
	public void twoLinesAskedForAtOnceAreEachFilledWithTheirOwnAnswer() {
		startInCity();
		LineInfo one = new LineInfo();
		one.setLineId(101);
		LineInfo two = new LineInfo();
		two.setLineId(102);
		// Both tasks are sent before either answer arrives, so mixed-up answers would leave one
		// line with the other's name.
		for (LineInfo line : List.of(one, two)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addCollectLine", line);
			MainActivity.myBinder.callMethod(new Task(13, map));
		}
		// The app fills the given LineInfo objects in place; a non-null end station marks each one
		// as answered.
		Host.await("both lines", () -> one.getEndStation() != null && two.getEndStation() != null);
		assertEquals("1路 大学城", one.getLineName() + " " + one.getEndStation());
		assertEquals("2路 新区", two.getLineName() + " " + two.getEndStation());
	}

	@Test
	public void aSearchWithNoMatchOrNoNetworkSaysSo() {
		startInCity().findViewById(R.id.add_line).performClick();
		CollectActivityTwo two = open(CollectActivityTwo.class);
		EditText keyword = two.findViewById(R.id.filter_edit);
		keyword.setText("无此线路");
		// A keyword with no match shows collect_no_find rather than a tip.
		Host.await("no result", () -> two.findViewById(R.id.collect_no_find).getVisibility() == View.VISIBLE);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network through the Robolectric shadow makes the app see no
		// connection on the next search.
		shadowOf(cm).setActiveNetworkInfo(null);
		keyword.setText("1路");
		awaitTip("无网络！");
	}
}
