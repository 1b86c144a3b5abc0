package com.britenia.videoview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.manager.ExpiryManager;
import com.britenia.videoview.manager.FileManager;
import com.britenia.videoview.manager.TimeManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import tw.com.fenvavik.utilslib.tools.LogUtils;

/**
 * Robolectric keeps one class loader for all tests, so the app's singletons outlive the
 * Application they were built for: each test starts with them cleared, as a new process would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        BaseDatabase db = (BaseDatabase) clear(BaseDatabase.class, "sInstance");
        if (db != null) db.close();
        ExpiryManager expiry = (ExpiryManager) clear(ExpiryManager.class, "mInstance");
        if (expiry != null) expiry.stop();
        clear(FileManager.class, "sInstance");
        clear(ApiModel.class, "sInstance");
        clear(TimeManager.class, "sInstance");
        clear(LogUtils.class, "listener");
        clear(BaseApp.class, "mAndroidId");
        Constant.setServer(null);
    }

    private static Object clear(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /**
     * Runs the task off the main thread, where Room refuses to work, and returns its result.
     */
    public static <T> T background(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    /**
     * Runs the main looper, in step with real time, until the condition holds or 10 s pass.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
