/*
 * Tests the live bus screen NewRealTime and AllLineActivity. Most tests go through
 * openCollectedLine, which starts in the city, collects 1路 and taps it. They then compare the bus
 * list's flat texts with exact strings built from the server's buses, and they wait because those
 * rows arrive after the screen opens.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.landario.nextbus.activity.AllLineActivity;
import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.NewRealTime;

import java.util.List;

import org.junit.Test;

import host.Host;

/** Jobs 6 and 8: the live buses of a collected line, and the list of all lines. */
public class RealTimeTest extends AppTestBase {

	/** Collects 1路 towards 大学城 at 人民公园 (station 3) and taps it in the collect tab. */
	private NewRealTime openCollectedLine() {
		CollectActivity collect = startInCity();
		collect(collect, "1路", 2);
		click(collect.findViewById(R.id.often_lineList), 0);
		return open(NewRealTime.class);
	}

	private static void awaitBuses(NewRealTime realTime, List<String> buses) {
		ListView list = realTime.findViewById(R.id.real_bus_list);
		Host.await("the buses " + buses, () -> Host.texts(list).equals(buses));
	}

	@Test
	public void aCollectedLineShowsTheBusesComingToAStation() {
		NewRealTime realTime = openCollectedLine();
		assertTrue(Host.texts(realTime.findViewById(R.id.real_line_stations)).contains("火车站 → 大学城"));
		// The station list holds all five stations of the line, whichever station is picked.
		assertEquals(5, ((ListView) realTime.findViewById(R.id.real_station_list)).getAdapter().getCount());
		// the bus nearest the station first
		awaitBuses(realTime, List.of("第3站  豫C-10002  即将到站 约1分钟", "第1站  豫C-10001  已进站"));

		// Picking the first station instead leaves only the bus shown at 第1站.
		click(realTime.findViewById(R.id.real_station_list), 0);
		awaitBuses(realTime, List.of("第1站  豫C-10001  已进站"));
	}

	@Test
	public void switchingShowsTheOtherDirectionWithABusLeavingStationTwoAsInStationOne() {
		NewRealTime realTime = openCollectedLine();
		awaitBuses(realTime, List.of("第3站  豫C-10002  即将到站 约1分钟", "第1站  豫C-10001  已进站"));
		// Switching needs the buses of the first direction to have loaded first, which the wait
		// above ensures.
		realTime.findViewById(R.id.real_switch).performClick();
		Host.await("the other direction", () -> Host.texts(realTime.findViewById(R.id.real_line_stations))
				.contains("大学城 → 火车站"));
		// 人民公园 is station 3 that way too; the bus coming to station 2 counts as in station 1
		awaitBuses(realTime, List.of("第1站  豫C-10003  已进站"));
	}

	@Test
	public void switchingWithTheServerDownSaysServerBusy() throws Exception {
		NewRealTime realTime = openCollectedLine();
		// Binding port 0 gets a free port, and closing it leaves an address with no listener, so
		// the switch's request fails.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		MyApp.currentCityURL = "http://127.0.0.1:" + free.getLocalPort() + "/city/410300/realtime";
		free.close();
		realTime.findViewById(R.id.real_switch).performClick();
		awaitTip("服务器忙");
	}

	@Test
	public void allLinesListsTheCitysLinesAndTheStationsOfOne() {
		CollectActivity collect = startInCity();
		collect.findViewById(R.id.allLine).performClick();
		AllLineActivity all = open(AllLineActivity.class);
		List<String> lines = Host.texts(all.findViewById(R.id.all_line_list));
		// Six lines for the city, each row showing the line name and its direction, as K3路 does.
		assertEquals(6, lines.size());
		assertTrue(lines.contains("K3路  机场方向"));
		click(all.findViewById(R.id.all_line_list), 0);
		ListView stations = all.findViewById(R.id.one_line_stations);
		// Row 0 is 1路, and its stations are numbered from 1 in travel order.
		Host.await("the stations", () -> Host.texts(stations).equals(
				List.of("1. 火车站", "2. 中心广场", "3. 人民公园", "4. 市医院", "5. 大学城")));
	}
}
