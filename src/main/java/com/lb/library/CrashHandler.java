/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * a text report holding the time, device model and full stack trace, written under external
 * storage before the process is killed. start must run first: it saves the previous default
 * handler and builds the error directory path that handleException writes into. One eagerly
 * created instance is shared through getInstance.
 */
package com.lb.library;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE = new CrashHandler();
	/**
	 * Handler that was the default before start ran; it is used only when handleException reports
	 * it did nothing.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mErrorPath;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void start(String rootDir) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Builds the path as external storage root, then rootDir, then an error folder, ending
		// with a separator so a file name can be appended directly.
		mErrorPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootDir
				+ File.separator + "error" + File.separator;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		boolean ret = handleException(ex);
		// handleException returns false only for a null throwable, so any real crash is logged and
		// then ends in killProcess, never reaching the earlier handler.
		if (ret == false && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	private boolean handleException(Throwable e) {
		boolean ret = false;
		if (e != null) {
			StringBuffer buffer = new StringBuffer();
			// Underscores keep the timestamp free of characters such as colons, so it can sit
			// inside the file name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
			String time = formatter.format(new Date(System.currentTimeMillis()));
			buffer.append("Time: " + time);
			buffer.append("\n");
			buffer.append("Phone :" + Build.MODEL);
			buffer.append("\n");
			buffer.append("Exception: " + getExceptionMsg(e));
			String fileName = "crash-" + time + ".txt";
			writeStringToFile(buffer.toString(), mErrorPath + fileName);
			// True once the report is built, even if writing it failed, because writeStringToFile
			// logs and swallows its own errors.
			ret = true;
		}
		return ret;
	}

	private String getExceptionMsg(Throwable throwable) {
		Writer writer = null;
		PrintWriter printWriter = null;
		Throwable cause = null;
		String result = null;
		try {
			writer = new StringWriter();
			printWriter = new PrintWriter(writer);
			throwable.printStackTrace(printWriter);
			cause = throwable.getCause();
			// Walks the cause chain, appending each cause's trace after the top-level one; result
			// stays null if printing throws.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			result = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(printWriter);
			IOUtil.close(writer);
		}
		return result;
	}

	private void writeStringToFile(String str, String file) {
		FileUtil.createFile(file, true);
		FileOutputStream outputStream = null;
		try {
			// Opens in append mode, so two crashes stamped with the same second add to one file
			// instead of replacing it.
			outputStream = new FileOutputStream(file, true);
			outputStream.write(str.getBytes());
			outputStream.flush();
		} catch (Exception e) {
			L.e("FileUtils", "writeStringToFile error");
		} finally {
			IOUtil.close(outputStream);
		}
	}
}
