/*
 * Static helpers with no shared state of their own. The only thing kept is the install id in the
 * "device" preferences.
 */
package com.landario.nextbus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens and the service.
 */
public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** A short toast with an icon beside the text. */
	public static void showTips(int iconRes, String text, Context context) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		TextView message = new TextView(context);
		message.setText(text);
		message.setPadding(12, 0, 0, 0);
		layout.addView(icon);
		layout.addView(message);
		toast.setView(layout);
		toast.show();
	}

	/** Null, an empty or blank string, or an empty collection or map. */
	public static boolean isNullOrEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Text that is only whitespace counts as empty, so " " gives true; any other type,
			// such as an array, gives false.
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return false;
	}

	/** One id for this install, made on the first call and kept. */
	public static String getMyUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		// The first call stores the new id with commit, which writes at once, so later calls read
		// back the same value.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives the empty string rather than null.
			return "";
		}
	}
}
