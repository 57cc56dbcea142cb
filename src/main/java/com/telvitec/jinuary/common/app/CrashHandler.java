/*
 * Records each uncaught exception as a text file under the app's files directory, then hands the
 * crash on to whatever default handler was installed before. init() must run first: it sets the
 * report folder and installs the one shared instance as the default handler. uncaughtException
 * writes one file per crash, named by the current time in milliseconds. sendReports() later reads
 * each file whole, logs it at error level and deletes it; a file that fails to read stays for the
 * next call.
 */
package com.telvitec.jinuary.common.app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Saves the stack trace of an uncaught exception to a file, then hands the crash on to the
 * previous handler. sendReports() passes the saved reports to the log and removes them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler previous;
	private File reportDir;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		reportDir = new File(context.getFilesDir(), "crash");
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Calling init again would otherwise make previous point at this handler, and every crash
		// would then recurse into itself.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			reportDir.mkdirs();
			// The stream autoflushes and writes UTF-8, the same charset sendReports decodes with.
			PrintStream out = new PrintStream(new FileOutputStream(
					new File(reportDir, "crash-" + System.currentTimeMillis() + ".txt")), true, "UTF-8");
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot save crash report", e);
		}
		// Passing the crash on lets the earlier handler still react to it; when there was no
		// earlier handler, nothing more happens here.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	public void sendReports() {
		// If init was never called, or the folder is missing or unreadable, reports is null and
		// the method returns at once.
		File[] reports = reportDir == null ? null : reportDir.listFiles();
		if (reports == null) {
			return;
		}
		for (File report : reports) {
			try {
				FileInputStream in = new FileInputStream(report);
				byte[] data = new byte[(int) report.length()];
				int read = 0;
				// read can end below the file length if the stream ends early; only the bytes
				// actually read are decoded.
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				in.close();
				Log.e(TAG, new String(data, 0, read, "UTF-8"));
				// A report is deleted only after it has been read and logged.
				report.delete();
			} catch (IOException e) {
				Log.e(TAG, "cannot read crash report " + report, e);
			}
		}
	}
}
