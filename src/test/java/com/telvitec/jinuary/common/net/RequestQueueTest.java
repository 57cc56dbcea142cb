/*
 * Tests RequestQueue against a JDK HttpServer that each test starts on a free loopback port and
 * stops afterwards. The /echo context answers with the method, query and body it got, /status/N
 * answers with code N, and /stall holds its reply until release is counted down or 5 seconds pass.
 * Requests carry a Result as both listeners, and await pumps the main looper until that Result is
 * done, because deliveries are posted to the main thread. Every reply bumps hits, so a test can
 * tell how many requests the server has answered.
 */
package com.telvitec.jinuary.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvitec.jinuary.common.api.ErrorToast;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.common.net.request.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the queue against a local server whose replies the test picks (status codes, a stall). */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

	private HttpServer server;
	private String base;
	/**
	 * Holds the /stall handler; stopServer counts it down so a stalled handler thread returns
	 * instead of waiting out its 5 seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Counted in reply, so it includes replies to requests that were later cancelled; the cancel
	 * test waits on it.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own queue.
	 */
	private final RequestQueue queue = new RequestQueue(4, 500);

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled /stall handler run beside other handlers. Daemon threads
		// keep a leftover handler from holding the JVM open.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/echo", ex -> {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			// getQuery() is null when the URL has no query, and string concatenation then writes
			// "null", which the POST assertion expects.
			reply(ex, 200, "回声 " + ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body);
		});
		// substring(8) drops the 8 characters of "/status/", so "/status/503" answers with code
		// 503.
		server.createContext("/status/", ex -> reply(ex, Integer.parseInt(ex.getRequestURI().getPath().substring(8)), "x"));
		server.createContext("/stall", ex -> {
			try {
				// On timeout await just returns false, and the reply is still sent.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, 200, "late");
		});
		server.start();
		// Built from the port actually bound, since port 0 was requested.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Released before stop so that a handler still in /stall can finish its exchange.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void getAndPostAreDeliveredOnTheMainThread() {
		Result get = new Result();
		// The spaces around the URL must not break the request. The echo expects query q=1 and an
		// empty body.
		queue.add(new StringRequest(" " + base + "/echo?q=1 ", get, get));
		Result post = new Result();
		// Method 1 reaches the server as POST, as the echo assertion below shows, and the form
		// built from getParams becomes the body.
		queue.add(new StringRequest(1, base + "/echo", post, post) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", "张三");
				// A null value must still be sent, as "empty=" with nothing after it.
				params.put("empty", null);
				return params;
			}
		});
		await(get);
		await(post);

		assertEquals("回声 GET q=1 ", get.body);
		assertTrue(get.onMainThread);
		assertTrue(post.body, post.body.startsWith("回声 POST null "));
		// The name must arrive form-encoded as UTF-8 percent escapes.
		assertTrue(post.body, post.body.contains("name=%E5%BC%A0%E4%B8%89"));
		assertTrue(post.body, post.body.contains("empty="));
	}

	@Test
	public void failuresMapToTheErrorTypesErrorToastShows() throws IOException {
		int closedPort;
		// Binding a free port and closing it at once leaves a port nothing listens on, so
		// connecting to it fails with a network error rather than an HTTP status.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// Columns are the URL, the expected error class, the expected status code or null when
		// there is no response, and the text ErrorToast must show.
		Object[][] cases = {
				{ base + "/status/401", AuthException.class, 401, "授权失败" },
				{ base + "/status/403", AuthException.class, 403, "授权失败" },
				{ base + "/status/404", HttpStatusException.class, 404, "网络异常404" },
				{ base + "/status/503", ServerBusyException.class, 503, "服务器繁忙，请稍后再试" },
				{ base + "/stall", TimeoutException.class, null, "网络连接超时，请稍后再试" },
				{ "http://127.0.0.1:" + closedPort + "/", NetworkException.class, null, "网络连接异常" },
		};
		for (Object[] c : cases) {
			Result r = new Result();
			queue.add(new StringRequest((String) c[0], r, r));
			await(r);
			assertNull(r.body);
			assertEquals(c[0].toString(), c[1], r.error.getClass());
			// Timeouts and refused connections come with no networkResponse, while HTTP statuses
			// carry their code.
			if (c[2] == null) {
				assertNull(r.error.networkResponse);
			} else {
				assertEquals(c[2], r.error.networkResponse.statusCode);
			}
			// Checks the mapping end to end: the delivered error must pick the toast text given in
			// the last column.
			ErrorToast.showError(RuntimeEnvironment.getApplication(), r.error);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cancelledRequestsDeliverNothing() throws InterruptedException {
		Result byTag = new Result();
		Result byHandle = new Result();
		Result kept = new Result();
		StringRequest tagged = new StringRequest(base + "/echo?a", byTag, byTag);
		tagged.setTag("list");
		StringRequest single = new StringRequest(base + "/echo?b", byHandle, byHandle);
		StringRequest other = new StringRequest(base + "/echo?c", kept, kept);
		other.setTag("other");
		queue.add(tagged);
		queue.add(single);
		queue.add(other);
		// Both cancels come right after add, so the requests may still reach the server. The test
		// only checks that nothing is delivered for them.
		queue.cancelAll("list");
		single.cancel();

		await(kept);
		// Waits up to 200 x 10 ms for the server to have answered all three, giving any cancelled
		// request that was sent anyway the time to come back.
		for (int i = 0; i < 200 && hits.get() < 3; i++) {
			Thread.sleep(10);
		}
		// A short extra pause, then draining the main looper, runs any late delivery before the
		// assertions, so a missed cancel would set done.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("回声 GET c ", kept.body);
		assertFalse(byTag.done);
		assertFalse(byHandle.done);
	}

	private void reply(HttpExchange ex, int code, String body) throws IOException {
		hits.incrementAndGet();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count, not the character count, since each Chinese
		// character takes three bytes.
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper every 5 ms so posted deliveries run, then
	 * fails with "no delivery".
	 */
	private static void await(Result r) {
		long end = System.currentTimeMillis() + 10000;
		while (!r.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("no delivery", r.done);
	}

	/**
	 * Records a single delivery. The flags are volatile so a write on the delivery thread is seen
	 * by the polling loop, and because body and error are set before the volatile done, they are
	 * visible once done reads true.
	 */
	private static class Result implements StringListener {
		volatile boolean done;
		volatile boolean onMainThread;
		String body;
		ErrorInfo error;

		@Override
		public void onSuccess(String response) {
			body = response;
			finish();
		}

		@Override
		public void onError(ErrorInfo error) {
			this.error = error;
			finish();
		}

		private void finish() {
			// Taken before done is set, so once done reads true onMainThread already reflects the
			// delivering thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}
}
