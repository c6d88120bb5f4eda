/*
 * Starts and binds MainService, then sends task 6 only once both the binding has finished and
 * CollectActivity has started, in whichever order those happen. The flags connected,
 * collectStarted and firstStartAsked hold that state, and both the service connection and the
 * lifecycle callback lead into askFirstStart. onCreate also reads the installed versionCode,
 * starts a background fetch of the server's version, registers for weather broadcasts and EventBus
 * events, and opens the collect tab. Weather text follows MAIN_BROADCAST intents, and a
 * VERSION_UPDATA event shows the update dialog. onDestroy undoes every registration made in
 * onCreate.
 */
package com.landario.nextbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.MoreActivity;
import com.landario.nextbus.activity.QueryActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.service.MainService;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.web.AllApiImpl;
import com.landario.nextbus.web.WSError;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The launcher. It binds MainService, asks for the first start (task 6), shows the city's weather
 * and a bar of the tabs 收藏, 查询 and 更多 (收藏 opens at start), and prompts when a newer
 * version exists.
 */
public class MainActivity extends Activity implements IConstants, View.OnClickListener {
	/**
	 * Static so that other screens reach the service as MainActivity.myBinder. It is null until
	 * onServiceConnected and becomes null again after onServiceDisconnected.
	 */
	public static MainService.MyBinder myBinder;
	/** True for a build that serves one city only; it hides the city choice. */
	public static boolean isLuoYan = false;
	/**
	 * Stays 0 if the package lookup in onCreate fails.
	 */
	public static int localVersion;
	/**
	 * Written from the background thread in queryVersion. It stays 0 when the server can't be
	 * reached or sends something that isn't a number.
	 */
	public static int serverVersion;
	private TextView weather;
	private WeatherBroadcast mWeatherBroadcast;

	/**
	 * Read and written only from ServiceConnection and lifecycle callbacks, which Android delivers
	 * on the main thread.
	 */
	private boolean connected, collectStarted, firstStartAsked;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myBinder = (MainService.MyBinder) service;
			connected = true;
			// The collect tab may already have started, so the bound side tries too; whichever of
			// the two arrives last sends the task.
			askFirstStart();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		weather = (TextView) findViewById(R.id.weather);
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tab_collect).setOnClickListener(this);
		findViewById(R.id.tab_query).setOnClickListener(this);
		findViewById(R.id.tab_more).setOnClickListener(this);
		mWeatherBroadcast = new WeatherBroadcast();
		registerReceiver(mWeatherBroadcast, new IntentFilter(MAIN_BROADCAST));
		EventBus.getDefault().register(this);
		// Registered before CollectActivity is started at the end of onCreate, so that activity's
		// first onActivityStarted is seen.
		getApplication().registerActivityLifecycleCallbacks(collectTab);
		Intent service = new Intent(this, MainService.class);
		// Starting the service as well as binding it keeps the service running after unbindService
		// in onDestroy.
		startService(service);
		bindService(service, connection, Context.BIND_AUTO_CREATE);
		queryVersion();
		// Opening the collect tab here is what later sets collectStarted.
		startActivity(new Intent(this, CollectActivity.class));
	}

	// 标签栏：收藏、查询、更多
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_collect:
			startActivity(new Intent(this, CollectActivity.class));
			break;
		case R.id.tab_query:
			startActivity(new Intent(this, QueryActivity.class));
			break;
		case R.id.tab_more:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		default:
			break;
		}
	}

	// The collect tab listens for the first start's answers (the restored city), so task 6 is
	// asked once the service is bound and that tab has started.
	private void askFirstStart() {
		// Example: if the service binds first, connected is true and collectStarted is false, so
		// nothing is sent. When CollectActivity starts, the second call finds both true and sends
		// task 6. firstStartAsked then blocks every later start from sending it again.
		if (connected && collectStarted && !firstStartAsked) {
			firstStartAsked = true;
			myBinder.callMethod(new Task(6, null));
		}
	}

	private final Application.ActivityLifecycleCallbacks collectTab = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityStarted(Activity activity) {
			// This runs on every start of any CollectActivity, including each return to the tab;
			// firstStartAsked makes the repeats do nothing.
			if (activity instanceof CollectActivity) {
				collectStarted = true;
				askFirstStart();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	// 查询服务器上的最新版本号
	private void queryVersion() {
		// The network call blocks, so it runs off the main thread. The result is only stored here;
		// the update dialog is driven by the VERSION_UPDATA event.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// trim() drops surrounding whitespace, so a reply such as "12\n" parses as 12.
					serverVersion = Integer.parseInt(new AllApiImpl().queryVersion().trim());
				} catch (WSError e) {
					Log.e("MainActivity", "queryVersion-->连接不到服务器");
				} catch (NumberFormatException e) {
					Log.e("MainActivity", "queryVersion-->版本号不是数字");
				}
			}
		}).start();
	}

	/**
	 * The string the event carries is not used; any post with this tag shows the dialog.
	 */
	@Subscriber(tag = "VERSION_UPDATA")
	private void onVersionUpdata(String news) {
		new AlertDialog.Builder(this).setTitle("版本更新")
				.setMessage("发现新版本，请前往应用商店更新。").setPositiveButton("确定", null).show();
	}

	@Override
	protected void onDestroy() {
		// Application-level callbacks outlive this activity, so leaving them registered would keep
		// it referenced.
		getApplication().unregisterActivityLifecycleCallbacks(collectTab);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mWeatherBroadcast);
		unbindService(connection);
		super.onDestroy();
	}

	private class WeatherBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without the extra reads as 0. Codes other than the five listed leave the
			// weather text unchanged.
			switch (intent.getIntExtra(NEWS_TYPE, 0)) {
			case OK_FINE:
				weather.setText("晴");
				break;
			case OK_CLOUD:
				weather.setText("多云");
				break;
			case OK_RAIN:
				weather.setText("雨");
				break;
			case OK_THUNDER:
				weather.setText("雷");
				break;
			case OK_SNOW:
				weather.setText("雪");
				break;
			default:
				break;
			}
		}
	}
}
