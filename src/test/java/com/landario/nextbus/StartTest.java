/*
 * Tests the app's start: the first run, merging an older database from external storage, a start
 * with a stored city, a start without network, and the wait dialog's timeout. Only the no-network
 * test subscribes the test object to EventBus, collecting the values posted with the UpData tag
 * into upData. It unregisters in finally so that a failed assertion does not leave it registered
 * for later tests.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.landario.nextbus.activity.AboutUsActivity;
import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.MoreActivity;
import com.landario.nextbus.activity.SelectCityActivity;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.LineInfoDao;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.db.QueryInfoDao;
import com.landario.nextbus.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import host.Host;

/** Jobs 1, 11 and 15: the first start, a legacy database, a start with a stored city, the weather. */
public class StartTest extends AppTestBase {
	/**
	 * Filled by onUpData from EventBus posts; JUnit makes a new instance for each test, so every
	 * test starts with an empty list.
	 */
	private final List<Integer> upData = new ArrayList<Integer>();

	@Subscriber(tag = "UpData")
	private void onUpData(Integer type) {
		upData.add(type);
	}

	@Test
	public void firstStartRegistersTheDeviceAndOpensTheCityList() {
		start();
		Host.await("the cities", () -> MyApp.allCityInfos.size() == 2);
		SelectCityActivity select = open(SelectCityActivity.class);
		assertTrue(Host.texts(select.findViewById(R.id.city_list)).containsAll(List.of("洛城", "郑城")));
		// The device id the app computes must be among those the server received, which shows the
		// device was registered.
		assertTrue(Host.server().devices.contains(Utils.getMyUUID(app)));
	}

	@Test
	public void aLegacyLineAndQueryAreMergedAndLoadedBeforeAnyCityIsChosen() throws Exception {
		// The older database is looked for at this fixed path under external storage.
		File legacy = new File(Environment.getExternalStorageDirectory(), "CityBusData/ltybus3.db");
		legacy.getParentFile().mkdirs();
		// Copying from the bundled raw file gives the tables the DAOs expect, and REPLACE_EXISTING
		// overwrites any file left from before.
		try (InputStream bundled = app.getResources().openRawResource(R.raw.ltybus3)) {
			Files.copy(bundled, legacy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
		LineInfo line = new LineInfo();
		line.setLineName("1路");
		line.setCityId(410300);
		// One line and one query for city 410300 go into the old file; after start both must be in
		// MyApp's lists even though no city was picked.
		new LineInfoDao(old).saveOneLineInfo(line);
		QueryInfo query = new QueryInfo();
		query.setLineName("2路");
		query.setCityId(410300);
		new QueryInfoDao(old).saveQueryInfo(query);
		old.close();

		start();
		// allQueryInfos is awaited until it is non-null, which marks the loading as done.
		Host.await("the merged query", () -> MyApp.allQueryInfos != null);
		assertEquals("2路", MyApp.allQueryInfos.get(0).getLineName());
		assertEquals("1路", MyApp.allLineInfos.get(0).getLineName());
	}

	@Test
	public void aStoredCityIsRestoredWithItsWeather() {
		startInCity();
		// restart keeps the stored files, so this start reads the city from them instead of
		// opening the city list.
		CollectActivity collect = restart();
		TextView city = collect.findViewById(R.id.city_view);
		Host.await("the restored city", () -> city.getText().toString().equals("洛城"));
		TextView weather = main.findViewById(R.id.weather);
		Host.await("the weather", () -> weather.getText().toString().equals("晴"));
		assertEquals(410300, MyApp.currentCityId);
		// No further activity was started, so the city list did not open again.
		assertEquals(null, Host.next());
	}

	@Test
	public void withoutNetworkTheCityLoadSaysSoAndNothingBreaks() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		EventBus.getDefault().register(this);
		try {
			start();
			Host.await("UpData", () -> !upData.isEmpty());
			// Exactly one UpData value, -1, is expected when the city load finds no network.
			assertEquals(List.of(-1), upData);
			assertTrue(MyApp.allCityInfos.isEmpty());
			// The city list still opens even though it has no cities.
			open(SelectCityActivity.class);
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}

	@Test
	public void theWaitDialogTimesOutIntoATip() throws InterruptedException {
		start();
		main.findViewById(R.id.tab_more).performClick();
		open(MoreActivity.class).findViewById(R.id.about).performClick();
		BaseActivity about = open(AboutUsActivity.class);
		// The sleep outlasts CHECK_TIME by 500 ms, and idling the main looper then runs the
		// pending timeout that closes the dialog and shows 请求超时.
		about.delayedAlert();
		assertTrue(about.isDialogShowing());
		Thread.sleep(BaseActivity.CHECK_TIME + 500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isDialogShowing());
		assertEquals("请求超时", ShadowToast.getTextOfLatestToast());
	}
}
