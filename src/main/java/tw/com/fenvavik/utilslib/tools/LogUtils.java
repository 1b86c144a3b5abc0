/*
 * Wraps android.util.Log so each message is written to logcat in pieces of at most 3072 characters
 * and also handed, whole, to one optional process-wide listener. Every level method funnels into
 * the synchronized println, so pieces from different threads are not interleaved. The trace
 * methods log a message followed by the caller's current stack, taken from a Throwable that is
 * never thrown, with this class's own frames removed and, if package prefixes are given, only
 * frames under those prefixes kept.
 */
package tw.com.fenvavik.utilslib.tools;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;

/**
 * 일반적인 log 관련 utils.
 */
public final class LogUtils {
    public interface OnLogListener {
        void onLog(int priority, String tag, String msg);
    }

    private LogUtils() {
    }

    /**
     * Set at most once through setOnLogListener; it gets every message after the logcat output,
     * with the same priority and tag.
     */
    private static OnLogListener listener = null;
    private static final String CLASS_NAME = LogUtils.class.getName();

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(Log.VERBOSE, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(Log.INFO, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(Log.WARN, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void w(String tag, Throwable tr) {
        println(Log.WARN, tag, getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg + '\n' + getStackTraceString(tr));
    }

    private synchronized static void println(int priority, String tag, final String msg) {
        // Long messages go out as several lines, each piece after the first prefixed by "-> "; for
        // example 7000 characters give pieces of 3072, 3072 and 856.
        String[] msgs = Utils.chunk(msg, 3072);
        for (int i = 0; i < msgs.length; i++) {
            Log.println(priority, tag, (i > 0 ? "-> " : "") + msgs[i]);
        }
        // Exceptions from the listener are swallowed so logging never fails because of it; the
        // listener receives the unsplit message.
        try {
            final OnLogListener l = listener;
            if (l != null) l.onLog(priority, tag, msg);
        } catch (Exception ignored) {
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void setOnLogListener(@NonNull OnLogListener listener) {
        // A second registration throws instead of replacing the listener, even when the same
        // listener is passed again.
        if (LogUtils.listener != null)
            throw new IllegalStateException("Log listener already set");
        LogUtils.listener = listener;
    }

    public static void traceD(String tag, String msg, String... packageNames) {
        trace(Log.DEBUG, tag, msg, packageNames);
    }

    public static void traceI(String tag, String msg, String... packageNames) {
        trace(Log.INFO, tag, msg, packageNames);
    }

    private static void trace(int priority, String tag, String msg, String... packageNames) {
        // The StackTrace is created here, so its frames start inside LogUtils.
        // Log.getStackTraceString prints it through the override below, which writes only "at"
        // lines and no exception header.
        String stackTraceString = getStackTraceString(new StackTrace(packageNames));
        println(priority, tag, msg + '\n' + stackTraceString);
    }

    /**
     * A throwable represents the stack trace but not a real exception
     */
    private static class StackTrace extends Throwable {
        private final String[] specifyNames;
        private final boolean hasSpecified;

        private StackTrace(String... specifyNames) {
            this.specifyNames = specifyNames;
            hasSpecified = specifyNames.length > 0;
        }

        @Override
        public void printStackTrace(PrintWriter pw) {
            WrappedPrintWriter s = new WrappedPrintWriter(pw);
            synchronized (s.lock()) {
                for (StackTraceElement trace : getStackTrace()) {
                    final String className = trace.getClassName();
                    // startsWith(CLASS_NAME) also drops nested classes such as
                    // LogUtils$StackTrace. With no package names every other frame is kept; with
                    // {"com.example"}, a frame in com.example.ui.Main is kept and one in
                    // android.os.Handler is dropped.
                    if (!className.startsWith(CLASS_NAME)
                            && (!hasSpecified || isSpecifiedPackage(trace.getClassName())))
                        s.println("\tat " + trace);
                }
            }
        }

        private boolean isSpecifiedPackage(String className) {
            for (String name : specifyNames) {
                if (className.startsWith(name)) return true;
            }
            return false;
        }

        private static class WrappedPrintWriter {
            private final PrintWriter printWriter;

            WrappedPrintWriter(PrintWriter printWriter) {
                this.printWriter = printWriter;
            }

            Object lock() {
                return printWriter;
            }

            void println(Object o) {
                printWriter.println(o);
            }
        }
    }
}
