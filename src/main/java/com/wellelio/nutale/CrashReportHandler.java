/*
 * Records an uncaught exception's stack trace to a log file, opens a send-log screen with the
 * trace and the saved file's path, then passes the exception on to the handler that was the
 * default when this one was built.
 */
package com.wellelio.nutale;

import android.content.Context;
import android.content.Intent;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private String logDir;

	public CrashReportHandler(Context cxt, String path) {
		// Captured at construction, so an instance must be built before it is set as the default;
		// otherwise it would capture and call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.context = cxt;
		logDir = path;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String logContent = CrashLogUtil.getStackTrace(ex);
		String filePath = CrashLogUtil.saveLog(context, logDir, logContent, true);
		startSendLogActivity(filePath, logContent);

		// Delegating afterwards lets the previous handler's normal crash handling run once the log
		// screen has been requested.
		defaultHandler.uncaughtException(thread, ex);
	}

	// Opens the screen that lets the user send the saved crash log
	private void startSendLogActivity(String filePath, String logContent) {
		Intent intent = new Intent();
		intent.setAction("com.wellelio.app.SEND_LOG");
		intent.putExtra("log", logContent);
		intent.putExtra("file_path", filePath);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
