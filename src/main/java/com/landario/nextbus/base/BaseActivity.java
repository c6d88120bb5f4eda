/*
 * Base activity that the app's screens can extend: it provides a shared loading dialog with a
 * 30-second timeout, one reused Toast, EditText and package-version helpers, and a swipe gesture
 * hook. The timeout works across threads. delayedAlert shows the dialog and starts a Timer. On the
 * Timer's own thread, the Timer posts message 2 to mHandler. mHandler runs on the activity's
 * thread, dismisses the dialog if it is still up and shows a timeout tip. Every touch passes
 * through dispatchTouchEvent, which first offers it to a GestureDetector wired to
 * BackGestureListener while mNeedBackGesture is true.
 */
package com.landario.nextbus.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.landario.nextbus.R;
import com.landario.nextbus.utils.Utils;
import com.landario.nextbus.widget.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity {
	public static final int CHECK_TIME = 30000;
	GestureDetector mGestureDetector;
	/**
	 * While true, dispatchTouchEvent lets the gesture detector see touches before the views do;
	 * closeBackGesture and setNeedBackGesture change it.
	 */
	private boolean mNeedBackGesture = true;
	private LoadingDialog dialog = null;
	private Toast toast;
	private Timer checkTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGestureDetector();
		// isDialogShowing and cancelDialog read dialog without a null check, so they depend on
		// this having run.
		dialog = new LoadingDialog(this, "载入中...");
	}

	public void closeBackGesture() {
		this.mNeedBackGesture = false;
	}
	public void cancelDialog() {
		if (isDialogShowing()) {
			dialog.cancel();
		}
	}
	public boolean isDialogShowing() {
		return dialog.isShowing();
	}

	public void delayedAlert() {
		if (dialog == null) {
			dialog = new LoadingDialog(this, "载入中...");
		}
		dialog.setCancelable(true);
		dialog.show();
		// The Timer runs on its own background thread. It fires once after CHECK_TIME (30000 ms,
		// 30 s), and cancel ends that thread. A new alert cancels the previous alert's timer, so
		// only the newest request can time out.
		if (checkTimer != null) {
			checkTimer.cancel();
		}
		final Timer timer = new Timer();
		checkTimer = timer;
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				// handleMessage checks for the code 2, so both places must change together.
				message.what = 2;
				mHandler.sendMessage(message);
				// The task fires only once, so cancelling here ends the Timer thread.
				timer.cancel();
			}
		}, CHECK_TIME);
	}



	/**
	 * A Handler built without a Looper attaches to the thread that constructs the activity, so
	 * handleMessage runs there and can touch views.
	 */
	private Handler mHandler = new Handler() {

	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the dialog was already dismissed, for example by dimissProgressDialog, the late
			// timeout message does nothing.
			if (isDialogShowing()) {
				if (msg.what == 2) {
					dialog.dismiss();
					Utils.showTips(R.drawable.tips_smile, "请求超时",
							getApplicationContext());
				}
			}
		}
	};
	
	public void showProgressDialog(boolean isCancelable) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, "载入中...");
		}
		dialog.setCancelable(isCancelable);
		dialog.show();
	}

	public void dimissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean checkEditContentIsNull(EditText et) {
		// The text is trimmed first, so "   " becomes "" and counts as empty.
		if (et == null || getEditTextString(et).equals("")) {
			return true;
		}
		return false;
	}

	public String getVersionName(Context ctx) {
		// "1.1" is returned only when the package lookup throws.
		String version = "1.1";
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getVersion(Context ctx) {
		// 1 is the fallback when the package lookup fails.
		int version = 1;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 判斷 editText 中是否填寫了值，有值返回string,無值反統一返回""
	 */
	public String getEditTextString(EditText e) {
		String str = "";
		if (e == null) {
			str = "";
		} else {
			str = e.getText().toString().trim();
		}
		return str;
	}

	public void showToatWithShort(String s) {
		// One Toast is reused, so new text replaces the visible message instead of queueing. Each
		// call sets its own duration.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(),
					"", Toast.LENGTH_SHORT);
		}
		
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(s);
		toast.show();
	}

	public void showToatWithLong(String s) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), "",
					Toast.LENGTH_LONG);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(s);
		toast.show();
	}
	
	/*************************** 滑動跳出Activity功能 *******************************/

	private void initGestureDetector() {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getApplicationContext(),
					new BackGestureListener(this));
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the detector returns true, the event is consumed and the views never receive it;
		// otherwise normal dispatch runs.
		return mNeedBackGesture ? (mGestureDetector.onTouchEvent(ev) || super
				.dispatchTouchEvent(ev)) : super.dispatchTouchEvent(ev);

	}

	public void setNeedBackGesture(boolean mNeedBackGesture) {
		this.mNeedBackGesture = mNeedBackGesture;
	}

	@Override
	public void finish() {
		super.finish();
		
		// Enter animation 0 means the activity underneath appears without animation while this one
		// plays the exit animation.
		overridePendingTransition(0,R.anim.move_right_out_activity);
	}

	public  void Back(View v){
		// peekDecorView returns null before the window has a decor view, and then there is no
		// keyboard to hide.
		View view=getWindow().peekDecorView();
		if(view!=null){
			InputMethodManager inputmanger= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		this.finish();
	}

    
}
