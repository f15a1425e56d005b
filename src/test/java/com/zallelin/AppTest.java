package com.zallelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zallelin.LoginRegistration.LoginRegistUrlPath;
import com.zallelin.util.GETUUID;
import com.zallelin.util.SingleRequestQueue;
import com.zallelin.util.URL_Path;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server runs on this machine (port 18080, which the
 * resources' url_server and banner name) and the app is pointed at it before any *UrlPath
 * class loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("stub.port", 18080));
			} catch (IllegalStateException portTaken) {
				// a test class with a sandbox of its own: its server takes any free port
				server = StubServer.start();
			}
		} else {
			server.reset();
		}
		URL_Path.IP_PortNumber = server.baseUrl();
		LoginRegistUrlPath.SMS_CODE_URL = server.smsUrl();
	}

	/**
	 * Each test starts with a fresh Volley queue, as the app does: Robolectric drops a reply that
	 * arrives after a test ends, and the old queue would hold every later request to its url back.
	 */
	@Before
	public void freshRequestQueue() throws Exception {
		Field queue = SingleRequestQueue.class.getDeclaredField("mQueue");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	/**
	 * Starts a test behind the login: the "login" preferences that EnterActivity writes, and the
	 * server's record of the device this user last logged in with.
	 */
	protected static void logIn(String userId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String telCode = GETUUID.getPhoneSign(context);
		server.store().user(userId).put("tel_code", telCode);
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("user_id", userId).putString("tel_code", telCode)
				.putString("userLoginType", "common").commit();
	}

	/** Runs the main looper until the condition holds (replies arrive from other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
