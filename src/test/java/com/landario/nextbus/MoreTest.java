/*
 * Tests the more tab. Each test starts the app, opens the tab through main and follows the
 * activity it starts. The version test reads MainActivity's static version fields and then
 * overwrites them. The feedback tests call the activities' handlers directly with a null view and
 * read the opinions the server stored. The refresh-time test checks that the chosen value survives
 * app.onCreate, which these tests use to mimic a new process.
 */
package com.landario.nextbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.activity.AboutUsActivity;
import com.landario.nextbus.activity.FeedBackActivity;
import com.landario.nextbus.activity.MoreActivity;
import com.landario.nextbus.activity.ProtocolActivity;
import com.landario.nextbus.activity.SetTimeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/** Jobs 12, 13 and 14: the version check, feedback, about, protocol and refresh time. */
public class MoreTest extends AppTestBase {

	private MoreActivity openMoreTab() {
		// main is set by start, so every test here calls start before this.
		main.findViewById(R.id.tab_more).performClick();
		return open(MoreActivity.class);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewerServerVersionIsShownAndPrompted() {
		start();
		// The server's version 2 arrives after launch; waiting for it first makes the more tab's
		// texts below reflect it.
		Host.await("the server's version", () -> MainActivity.serverVersion == 2);
		MoreActivity more = openMoreTab();
		assertEquals("软件版本:V1.0", text(more, R.id.myVersion));
		assertEquals("有新版本", text(more, R.id.isUpdata));
		more.findViewById(R.id.version).performClick();
		Host.await("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Making the two versions equal turns the same click into a 已是最新版本 toast instead of a
		// dialog.
		MainActivity.serverVersion = MainActivity.localVersion;
		more.findViewById(R.id.version).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/** Fills in the feedback form and submits it. */
	private static void upLoad(FeedBackActivity feedback, String content, String contact) {
		((EditText) feedback.findViewById(R.id.content)).setText(content);
		((EditText) feedback.findViewById(R.id.phone)).setText(contact);
		feedback.UpLoad(null);
	}

	@Test
	public void feedbackReachesTheServerAndTheScreenCloses() {
		start();
		openMoreTab().Feedback(null);
		FeedBackActivity feedback = open(FeedBackActivity.class);
		// rb_2 picks the feedback type, which the server stores as the first field, 故障.
		feedback.findViewById(R.id.rb_2).performClick();
		// The index of the next opinion, so the assertion reads only the one this test sends even
		// if earlier tests left others.
		int before = Host.server().opinions.size();
		upLoad(feedback, "到站时间不准", "13800138000");
		awaitTip("提交成功");
		assertTrue(feedback.isFinishing());
		assertArrayEquals(new String[] { "故障", "到站时间不准", "13800138000" },
				Host.server().opinions.get(before));
	}

	@Test
	public void feedbackNeedsContentAndAValidContact() {
		start();
		openMoreTab().Feedback(null);
		FeedBackActivity feedback = open(FeedBackActivity.class);
		// Each call resubmits with one field bad, and the latest toast names the check that fails:
		// blank content, then an empty contact, then a contact that is not a valid email, then a
		// 10-digit number.
		upLoad(feedback, " ", "13800138000");
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		upLoad(feedback, "好用", "");
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		upLoad(feedback, "好用", "user@example");
		assertEquals("邮箱不合法", ShadowToast.getTextOfLatestToast());
		upLoad(feedback, "好用", "1380013800");
		assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutProtocolAndTheRefreshTimeThatIsKept() {
		start();
		MoreActivity more = openMoreTab();
		more.findViewById(R.id.about).performClick();
		assertTrue(text(open(AboutUsActivity.class), R.id.page_text).endsWith("软件版本:V1.0"));
		more.findViewById(R.id.protocol).performClick();
		assertEquals(app.getString(R.string.protocol_text), text(open(ProtocolActivity.class), R.id.page_text));
		more.findViewById(R.id.set_time).performClick();
		ListView times = open(SetTimeActivity.class).findViewById(R.id.time_list);
		// Position 1 is the checked choice when the screen opens; clicking position 3 stores 30.
		assertTrue(times.isItemChecked(1));
		click(times, 3);
		assertEquals(30, MyApp.refreshTime);
		// onCreate rebuilds the app's state from what was stored, so 30 again shows the value was
		// kept and not just held in the static field.
		app.onCreate();
		assertEquals(30, MyApp.refreshTime);
	}
}
