/*
 * The start command (see README): runs the app under Robolectric, its host here, against the
 * stand-in server. It launches MainActivity, lets its first start finish, and prints what the
 * front screen then shows.
 */
package host;

import android.app.Activity;

import com.landario.nextbus.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Activity front = Host.launch();
		for (Activity next; (next = Host.next()) != null;) {
			front = next;
		}
		Host.await("the first start", () -> !MyApp.allCityInfos.isEmpty());
		System.out.println("== " + front.getClass().getSimpleName() + " ==");
		for (String text : Host.texts(front.getWindow().getDecorView())) {
			System.out.println(text);
		}
		Host.finishAll();
	}
}
