package com.zenlevex.cloudauth.authapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ft.otp.alg.ac.TokenFactor;
import com.ft.otp.api.FtIntegratedApi;
import com.zenlevex.cloudauth.authapi.internal.ApiClient;
import com.zenlevex.cloudauth.authapi.internal.JsonData;
import com.zenlevex.cloudauth.authapi.push.PushService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PushRelay;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudAuthTest {
	private static final String SECRET = PushRelay.DEFAULT_APP_SECRET;
	private Application app;
	private CloudAuth auth;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		auth = CloudAuth.init(app, "cloudsign", SECRET);
	}

	/** Idles the main looper, where PushService gets the network threads' messages, until done. */
	private static void await(Callable<Boolean> done) throws Exception {
		// The loop runs at most 500 rounds of 20 ms, about 10 seconds, and then the condition must
		// hold.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void pushesReachTheCallbackUntilStopped() throws Exception {
		PushRelay relay = new PushRelay(SECRET);
		// Port 0 lets the relay take a free port, which getPort then reports to the client.
		relay.start(0);
		try {
			auth.setServer("127.0.0.1", relay.getPort());
			final Recorder rec = new Recorder();
			auth.startPush("alice", rec);
			// the host's part: run the service that startPush asked for
			Intent started = shadowOf(app).getNextStartedService();
			ServiceController<PushService> service = Robolectric.buildService(PushService.class, started)
					.create().startCommand(0, 1);
			await(() -> rec.status != null);
			assertTrue(rec.status);
			// This waits up to 5 seconds for the relay to see alice connected, so the pushes below
			// have a receiver.
			assertTrue(relay.awaitUser("alice", true, 5000));

			// A push of type 16 must arrive as fun 1 and type 40 as fun 2. The request id, token
			// and client data must come through unchanged in the batch JSON.
			assertTrue(relay.push("alice", 16, "req-1", "tok-1", "face data"));
			await(() -> rec.results.size() == 1);
			assertTrue(relay.push("alice", 40, "req-2", "tok-2", "{\"op\":\"Auth\"}"));
			await(() -> rec.results.size() == 2);
			assertEquals(0, rec.errors);
			String[][] want = {{"1", "req-1", "tok-1", "face data"}, {"2", "req-2", "tok-2", "{\"op\":\"Auth\"}"}};
			for (int i = 0; i < 2; i++) {
				JSONObject push = new JSONObject(rec.results.get(i));
				assertEquals(want[i][0], String.valueOf(rec.funs.get(i)));
				assertEquals(want[i][1], push.getString("reqid"));
				assertEquals(want[i][2], push.getString("token"));
				assertEquals(want[i][3], push.getString("clientdata"));
			}

			auth.stopPush();
			// stopPush must stop the same service component startPush started. The test destroys
			// the service itself, since Robolectric does not.
			assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
			service.destroy();
			assertTrue(relay.awaitUser("alice", false, 5000));
			// Once alice has disconnected, the relay reports that the push reached no one.
			assertFalse(relay.push("alice", 16, "req-3", "tok-3", "late"));
		} finally {
			relay.stop();
		}
	}

	@Test
	public void aRelayThatClosesTheConnectionIsReported() throws Exception {
		PushRelay relay = new PushRelay(SECRET);
		relay.start(0);
		auth.setServer("127.0.0.1", relay.getPort());
		final Recorder rec = new Recorder();
		auth.startPush("bob", rec);
		ServiceController<PushService> service = Robolectric.buildService(PushService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		await(() -> rec.status != null);
		assertTrue(rec.status);
		// the relay goes away: the client is told, and reconnecting fails
		relay.stop();
		// The status must flip from true to false once the relay stops.
		await(() -> !rec.status);
		auth.stopPush();
		service.destroy();
	}

	@Test
	public void activatedTokenGivesTheLibrarysCode() throws Exception {
		// With no token activated, the code is 1005.
		assertEquals(1005, new JSONObject(auth.getEncodedInfo(null)).getInt("result"));

		String factor = "3132333435363738393031323334353637383930";
		long now = System.currentTimeMillis() / 1000;
		// the server's clock 150 s ahead: the code is taken two minutes on
		JSONObject activedata = new JSONObject().put("token", "T0001").put("algid", 2)
				.put("factor", factor).put("time", now + 150);
		assertEquals(0, new JSONObject(auth.encrypt(activedata.toString())).getInt("result"));

		// before and after bracket the call, so a code computed on either side of a time-step
		// boundary still matches one of the two expected codes.
		long before = System.currentTimeMillis() / 1000;
		JSONObject otp = new JSONObject(auth.getEncodedInfo(null));
		long after = System.currentTimeMillis() / 1000;
		assertEquals(0, otp.getInt("result"));
		String code = otp.getString("otp");
		assertTrue(code, code.matches("\\d{6}"));
		byte[] seed = TokenFactor.getFactorToSeed(factor);
		assertTrue(code.equals(FtIntegratedApi.genOTP(2, seed, before, 2))
				|| code.equals(FtIntegratedApi.genOTP(2, seed, after, 2)));

		// Clearing the token brings back 1005, so the stored activation is really gone.
		auth.clearToken();
		assertEquals(1005, new JSONObject(auth.getEncodedInfo(null)).getInt("result"));

		// a platform that keeps the phone's device id from the app
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// Activation and code generation must still succeed when the device id cannot be read.
		assertEquals(0, new JSONObject(auth.encrypt(activedata.toString())).getInt("result"));
		assertEquals(0, new JSONObject(auth.getEncodedInfo(null)).getInt("result"));
	}

	@Test
	public void envelopeWithBadMacIsRefused() throws Exception {
		JsonData msg = new JsonData();
		msg.putValue("resptype", 1).putValue("pushtype", 16);
		// buildRequest wraps the message in an envelope carrying "mac". An untouched envelope
		// parses back to its pushtype.
		JSONObject env = new JSONObject(ApiClient.buildRequest(msg));
		assertEquals(16, ApiClient.parseResponse(env.toString()).getInt("pushtype", 0));
		String mac = env.getString("mac");
		// The first character flips between '0' and '1', so the MAC always differs from the one
		// computed.
		env.put("mac", (mac.charAt(0) == '0' ? "1" : "0") + mac.substring(1));
		JsonData refused = ApiClient.parseResponse(env.toString());
		// A bad MAC yields result 1 and none of the payload's fields.
		assertEquals(1, refused.getInt("result", 0));
		assertFalse(refused.has("pushtype"));
	}

	private static class Recorder implements PushCallback {
		/**
		 * The status stays null until the first onStatus, which is how await detects the first
		 * status report.
		 */
		volatile Boolean status;
		int errors;
		/**
		 * Push functions and batches are kept in arrival order, and the assertions index both
		 * lists by push order.
		 */
		final List<Integer> funs = new ArrayList<Integer>();
		final List<String> results = new ArrayList<String>();

		@Override
		public void onStatus(boolean on, String msg) {
			status = on;
		}

		@Override
		public void onError(int code, String reason, String msgid) {
			errors++;
		}

		@Override
		public void onResult(int fun, String batch, long msgid) {
			funs.add(fun);
			results.add(batch);
		}
	}
}
