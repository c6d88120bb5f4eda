/*
 * The host's part of running the app under Robolectric, shared by the start command (StartApp)
 * and the tests: it starts the stand-in SOAP server and points the app at it, creates MainService
 * and hands its binder to Robolectric for MainActivity's bindService, launches the activities
 * that the app starts, and reads what a screen shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.service.MainService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soapserver.BusSoapServer;

public final class Host {
	private static BusSoapServer server;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** The stand-in server, started once; the app's info service address points at it. */
	public static BusSoapServer server() {
		if (server == null) {
			try {
				server = BusSoapServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("nextbus.info.url", server.infoUrl());
		}
		return server;
	}

	/** Binds a new MainService for bindService and launches MainActivity. */
	public static MainActivity launch() {
		server();
		Application app = RuntimeEnvironment.getApplication();
		MainService service = Robolectric.setupService(MainService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent(app, MainService.class)));
		return track(Robolectric.buildActivity(MainActivity.class)).setup().get();
	}

	/**
	 * Launches the activity the app started last, as the system would, after destroying those that
	 * have finished; null when it started none.
	 */
	public static Activity next() {
		started.removeIf(controller -> controller.get().isFinishing() && end(controller));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return track(Robolectric.buildActivity(type, intent)).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends every activity launched here, as leaving the app does. */
	public static void finishAll() {
		for (int i = started.size() - 1; i >= 0; i--) {
			end(started.get(i));
		}
		started.clear();
	}

	private static boolean end(ActivityController<?> controller) {
		try {
			controller.pause().stop().destroy();
		} catch (RuntimeException alreadyGone) {
		}
		return true;
	}

	private static <A extends Activity> ActivityController<A> track(ActivityController<A> controller) {
		started.add(controller);
		return controller;
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a view shows: its visible text views, and the rows of its lists. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
