package com.zallelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallelin.LoginRegistration.LoginRegistUrlPath;
import com.zallelin.util.URL_Path;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(18080);
		}
		URL_Path.IP_PortNumber = server.baseUrl();
		LoginRegistUrlPath.SMS_CODE_URL = server.smsUrl();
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
