/*
 * Runs each added request on a fixed pool of daemon worker threads. The worker fetches over
 * HttpURLConnection, lets the request parse the bytes, maps any failure to an ErrorInfo subclass,
 * and posts delivery to the main looper. A set of in-flight requests, guarded by its own lock, is
 * what cancelAll scans by tag. A request leaves that set only when its delivery runs on the main
 * thread. Cancellation is checked before the fetch and again just before delivery, so a request
 * cancelled before delivery gets neither a result nor an error.
 */
package com.telvitec.jinuary.common.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads over HttpURLConnection and delivers results and errors on the
 * main thread. There is no cache: every request is fetched fresh.
 */
public class RequestQueue {

	/**
	 * In-flight requests; add, cancelAll and the posted delivery all touch the set only while
	 * holding its lock.
	 */
	private final Set<RequestHandle<?>> current = new HashSet<RequestHandle<?>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor;
	private final int timeoutMs;

	public RequestQueue(int threadCount, int timeoutMs) {
		this.timeoutMs = timeoutMs;
		// The worker threads are daemons, so idle workers never keep the VM running.
		executor = Executors.newFixedThreadPool(threadCount, r -> {
			Thread t = new Thread(r, "RequestQueue");
			t.setDaemon(true);
			return t;
		});
	}

	public void add(final RequestHandle<?> request) {
		synchronized (current) {
			current.add(request);
		}
		// The request joins the set before it is submitted, so cancelAll can reach it even while
		// it waits for a free worker.
		executor.execute(() -> run(request));
	}

	public void cancelAll(Object tag) {
		synchronized (current) {
			for (RequestHandle<?> r : current) {
				// A null tag matches nothing, so cancelAll(null) cancels no request, untagged ones
				// included.
				if (tag != null && tag.equals(r.getTag())) {
					r.cancel();
				}
			}
		}
	}

	private <T> void run(final RequestHandle<T> request) {
		T result = null;
		ErrorInfo error = null;
		// A request cancelled before a worker starts it is never fetched; the posted delivery
		// below then drops it.
		if (!request.isCanceled()) {
			try {
				result = request.parseResponse(perform(request));
			} catch (ErrorInfo e) {
				error = e;
			} catch (SocketTimeoutException e) {
				error = new TimeoutException(e);
			} catch (IOException e) {
				error = new NetworkException(e);
			} catch (RuntimeException e) {
				// A runtime failure, for example in a parser, becomes a plain ErrorInfo, so the
				// listener still hears about it and the worker keeps running.
				error = new ErrorInfo(e);
			}
		}
		final T response = result;
		final ErrorInfo failure = error;
		// Removal from the set and the last cancel check run together on the main thread, so a
		// cancel made on the main thread before this runs always suppresses delivery.
		handler.post(() -> {
			synchronized (current) {
				current.remove(request);
			}
			if (request.isCanceled()) {
				return;
			}
			if (failure != null) {
				request.deliverError(failure);
			} else {
				request.deliverResponse(response);
			}
		});
	}

	/** Returns the 2xx response, or throws the ErrorInfo for its status. */
	protected ErrorInfo.NetworkResponse perform(RequestHandle<?> request) throws IOException, ErrorInfo {
		// The URL is trimmed so that whitespace at either end does not make it invalid.
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl().trim()).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setUseCaches(false);
			if (request.getMethod() == RequestHandle.POST) {
				byte[] body = encodeParams(request.getParams());
				conn.setRequestMethod("POST");
				// Output must be enabled before getOutputStream; the body is written in full and
				// closed before the status is read.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// For statuses of 400 and up the body comes from the error stream, which can be null;
			// readAll turns null into an empty array.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ErrorInfo.NetworkResponse response = new ErrorInfo.NetworkResponse(code, readAll(in));
			// For example, 204 is returned, 401 and 403 throw AuthException, 503 throws
			// ServerBusyException, and 404 or a 3xx that reaches here throws HttpStatusException.
			// Every branch keeps the body read above.
			if (code >= 200 && code < 300) {
				return response;
			} else if (code == 401 || code == 403) {
				throw new AuthException(response);
			} else if (code >= 500) {
				throw new ServerBusyException(response);
			}
			throw new HttpStatusException(response);
		} finally {
			// The connection is disconnected both on return and on every throw.
			conn.disconnect();
		}
	}

	private static byte[] encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null map sends an empty body.
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent empty, so {a=null, b="x y"} encodes as a=&b=x+y. Pairs come
				// in the map's iteration order.
				Object value = e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null stream gives an empty array; a stream that was read to its end is closed.
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}
}
