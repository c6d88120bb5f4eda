/*
 * Tests the query tab. Each test starts in 洛城, opens the tab through main and searches through
 * PopupQueryActivity. The search helper waits until either results appear or the no-match notice
 * shows, so an empty search does not stall the test. The history list is read as flat texts from
 * the tab, line name then direction. The history must survive restart, which rebuilds the app's
 * state while its files stay.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.activity.NearbyStationActivity;
import com.landario.nextbus.activity.NewRealTime;
import com.landario.nextbus.activity.PopupQueryActivity;
import com.landario.nextbus.activity.QueryActivity;

import java.util.List;

import org.junit.Test;

import host.Host;

/** Jobs 9 and 10: searching a line and the query history, the lines at a station. */
public class QueryTest extends AppTestBase {

	private QueryActivity openQueryTab() {
		main.findViewById(R.id.tab_query).performClick();
		return open(QueryActivity.class);
	}

	/** In 查询, types the keyword into the search box and waits for its results. */
	private PopupQueryActivity search(QueryActivity query, String keyword) {
		query.findViewById(R.id.query_search).performClick();
		PopupQueryActivity popup = open(PopupQueryActivity.class);
		((EditText) popup.findViewById(R.id.filter_edit)).setText(keyword);
		ListView results = popup.findViewById(R.id.queryList);
		// Either outcome ends the wait; callers that expect a match then click a row and fail
		// inside open if nothing was started.
		Host.await("the results", () -> results.getAdapter().getCount() > 0
				|| popup.findViewById(R.id.collect_no_find).getVisibility() == View.VISIBLE);
		return popup;
	}

	private static List<String> history(QueryActivity query) {
		return Host.texts(query.findViewById(R.id.query_history));
	}

	@Test
	public void aSearchedLineOpensItsBusesAndStaysInTheHistory() {
		startInCity();
		QueryActivity query = openQueryTab();
		PopupQueryActivity popup = search(query, "1路");
		click(popup.findViewById(R.id.queryList), 0);
		open(NewRealTime.class);
		Host.await("the history", () -> history(query).equals(List.of("1路", "开往 大学城")));

		// restart replaces the activities, so the old query screen is not used after this point.
		restart();
		QueryActivity again = openQueryTab();
		Host.await("the history after a restart", () -> history(again).equals(List.of("1路", "开往 大学城")));
		click(again.findViewById(R.id.query_history), 0);
		open(NewRealTime.class);

		again.findViewById(R.id.query_clear).performClick();
		// Clearing must empty both the list on screen and MyApp's list for the current city.
		Host.await("an empty history", () -> history(again).isEmpty());
		assertTrue(MyApp.currentCityQueryInfos.isEmpty());
	}

	@Test
	public void aHistoryEntryWithNoBusComingStillOpensItsStations() {
		startInCity();
		QueryActivity query = openQueryTab();
		// Row 1 of the 1路 results is the direction toward 火车站, as the history check below shows.
		click(search(query, "1路").findViewById(R.id.queryList), 1);
		open(NewRealTime.class);
		Host.await("the history", () -> history(query).equals(List.of("1路", "开往 火车站")));
		click(query.findViewById(R.id.query_history), 0);
		NewRealTime realTime = open(NewRealTime.class);
		assertTrue(Host.texts(realTime.findViewById(R.id.real_line_stations)).contains("大学城 → 火车站"));
		// The station list shows all 5 stations even though the bus list is empty.
		assertEquals(5, ((ListView) realTime.findViewById(R.id.real_station_list)).getAdapter().getCount());
		assertTrue(Host.texts(realTime.findViewById(R.id.real_bus_list)).isEmpty());
	}

	@Test
	public void aLineSearchedTwiceIsSavedOnceAndANoMatchSaysSo() {
		startInCity();
		QueryActivity query = openQueryTab();
		// The same line is searched and opened twice; the history still holds one entry and
		// isSaveQueryOk ends false.
		for (int i = 0; i < 2; i++) {
			click(search(query, "K3").findViewById(R.id.queryList), 0);
			open(NewRealTime.class);
		}
		Host.await("the history", () -> history(query).equals(List.of("K3路", "开往 高铁站")));
		assertFalse(MyApp.isSaveQueryOk);

		// search also stops waiting on the no-match notice, so this returns with no rows.
		PopupQueryActivity popup = search(query, "无此站");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.collect_no_find).getVisibility());
	}

	@Test
	public void aPickedStationShowsItsLinesWithTheirNextBus() {
		startInCity();
		QueryActivity query = openQueryTab();
		// A station keyword: its first result opens NearbyStationActivity rather than NewRealTime.
		PopupQueryActivity popup = search(query, "中心");
		click(popup.findViewById(R.id.queryList), 0);
		NearbyStationActivity nearby = open(NearbyStationActivity.class);
		assertEquals("中心广场", ((TextView) nearby.findViewById(R.id.nearby_name)).getText().toString());
		assertEquals("共4条线路", ((TextView) nearby.findViewById(R.id.nearby_number)).getText().toString());
		List<String> lines = Host.texts(nearby.findViewById(R.id.nearby_station_list));
		// lines.toString() is the failure message, so a failing run shows what the list held.
		assertTrue(lines.toString(), lines.containsAll(List.of("1路", "开往 大学城", "已到站", "开往 新区", "还有1站")));

		// The refresh must show 已刷新！ and leave the list able to open a line's buses.
		nearby.findViewById(R.id.refresh).performClick();
		awaitTip("已刷新！");
		click(nearby.findViewById(R.id.nearby_station_list), 0);
		open(NewRealTime.class);
	}
}
