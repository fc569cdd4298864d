/*
 * Keeps an in-memory, timestamped log and forwards each log line to the Crashlytics log. The
 * single instance is built when the class is first used. Its constructor writes the version,
 * thanks flag and SDK level through Helper, so Helper.init must already have run.
 */
package ru.mirilia.mds.tools;

import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
    private static final String TAG = "Logger";
    FirebaseCrashlytics firebaseCrashlytics;
		private final SimpleDateFormat df;
		private Calendar c;
    private StringBuffer messages;
	
    private static final Logger ourInstance = new Logger();

    public static Logger getInstance() {
        return ourInstance;
    }

    private Logger() {
        c = Calendar.getInstance();
        df = new SimpleDateFormat("HH:mm:ss");
        messages = new StringBuffer();
        firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        log(TAG, "Version: " + Helper.getVersion());
        log(TAG, "Thanked: " + Helper.isThanks());
        log(TAG, "OS version: " + Build.VERSION.SDK_INT);
    }
    public synchronized void log(String s) {
        c = Calendar.getInstance();
        firebaseCrashlytics.log(s);
        String logEntry = String.format("\n%s %s", df.format(c.getTime()), s);
        // start a fresh buffer once it would reach 10 KB
        if (messages.length() + logEntry.length() >= 10240) {
						messages = new StringBuffer();
				}
        messages.append(logEntry);
    }

    public void log(String tag, String s) {
        Log.i("Logger_"+tag, s);
        log(tag + ": " + s);
    }

    public StringBuffer getMessages() {
        return messages;
    }
    /**
     * Appends the current thread's stack without the size check or the Crashlytics forwarding that
     * log does.
     */
    public synchronized void logStack(String msg) {
        c = Calendar.getInstance();
        String logEntry = String.format("\n%s %s", df.format(c.getTime()), msg);
        messages.append(logEntry);
        StackTraceElement[] fullStackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : fullStackTrace) {
            messages.append(stackTraceElement);
            messages.append("\n");
        }
    }
}
