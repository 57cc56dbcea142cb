/*
 * Builds a multipart/form-data body by hand and streams it in chunks, using one HttpURLConnection
 * per post() call, and returns the body text of a 2xx reply. The connection in use is kept in a
 * volatile field so abort() can disconnect it from another thread. Any I/O failure that follows is
 * logged and returns null. The aborted flag is never reset, so after one abort every later post on
 * the same instance returns null.
 */
package com.telvitec.jinuary.common.ui;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking multipart/form-data POST, for use off the main thread. abort() may be called from
 * another thread to drop the connection in progress.
 */
public class HttpClient {

	private volatile HttpURLConnection connection;
	private volatile boolean aborted;

	/**
	 * Sends params as text parts and files (field name to local path) as file parts. Returns the
	 * response body, or null on any failure or a non-2xx status.
	 */
	public String post(String url, Map<String, String> params, Map<String, String> files) {
		// The boundary is four dashes and the nanosecond clock in hex; for example, a nanoTime of
		// 255 gives ----ff.
		String boundary = "----" + Long.toHexString(System.nanoTime());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			connection = conn;
			// This check comes after the connection is published. So an abort that lands before
			// this point is caught here, and one that lands after it disconnects the published
			// connection.
			if (aborted) {
				return null;
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// A chunk length of 0 picks the default chunk size, so file contents stream out
			// without being buffered whole to compute a Content-Length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A text part is the boundary line, a name header, a UTF-8 plain-text type, a
					// blank line, then the value and CRLF; a null value is sent empty.
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
					writeText(out, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					// Entries with a null path are skipped. A file that cannot be opened throws,
					// and the whole post returns null.
					if (e.getValue() == null) {
						continue;
					}
					File file = new File(e.getValue());
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					writeText(out, "\r\n");
				}
			}
			// The closing delimiter is the boundary with two extra trailing dashes.
			writeText(out, "--" + boundary + "--\r\n");
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 200 to 299 returns null without reading the body.
			if (code < 200 || code >= 300) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.w("HttpClient", "post failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Clearing the field stops a later abort from disconnecting a connection that has
			// already finished.
			connection = null;
		}
	}

	public void abort() {
		aborted = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies to end of stream and closes neither stream; the callers close them.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
