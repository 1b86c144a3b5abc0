/*
 * Drives the app through login and then lets it run, playing the system's part: it advances the
 * main looper in small steps, starts each activity the app asks for, tears down those that finish,
 * and saves a screenshot at the end. Activities are kept in a stack whose last entry is on screen,
 * and MainService is created and wired for binding just before the first MainActivity starts.
 */
package com.britenia.videoview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.britenia.videoview.activity.LoginActivity;
import com.britenia.videoview.activity.MainActivity;
import com.britenia.videoview.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person uses it, with Robolectric as the device: the host's part only.
 * Run by stubs/start.sh (see the README), not by the plain test run:
 * mvn test -Dtest=AppLauncher -Dserver=127.0.0.1:8080 -Daccount=demo -Dpassword=demo1234 -Dstore=1001 -Dseconds=60
 * The box has an Android id (-DandroidId, 16 hex digits) before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppLauncher {

    private Application mApp;
    /**
     * Started activities in start order; the last one is on screen.
     */
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    /**
     * Guards against creating MainService a second time.
     */
    private boolean mServiceCreated = false;

    @Test
    public void run() throws Exception {
        // Sends log output to the console.
        ShadowLog.stream = System.out;
        // Must run before the app exists: with lazy loading, the application is created only by
        // the next call, so it sees this id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, System.getProperty("androidId", "5e1f0a2b7c3d4e69"));
        mApp = RuntimeEnvironment.getApplication();
        // On the box the public Download folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.LOG_PATH).getParentFile().getParentFile().toPath());

        // The launcher icon: BaseApp is already created; LoginActivity asks for storage.
        LoginActivity login = (LoginActivity) start(new Intent(mApp, LoginActivity.class));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Grants storage, then reports the grant to the activity with the request code it used, as
        // the permission dialog would.
        shadowOf(mApp).grantPermissions(storage);
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Each field takes its system property, or the default when it is not set.
        type(login, R.id.et_server, System.getProperty("server", "127.0.0.1:8080"));
        type(login, R.id.et_account, System.getProperty("account", "demo"));
        type(login, R.id.et_password, System.getProperty("password", "demo1234"));
        type(login, R.id.et_store, System.getProperty("store", "1001"));
        login.findViewById(R.id.tv_send).performClick();

        // Run length comes from -Dseconds, 60 when not given.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 60) * 1000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks due in the next 50 ms of looper time, then sleeps 50 ms of
            // real time so other threads make progress.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // At most one started activity is taken per step; an intent without a component is
            // dropped.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null && next.getComponent() != null) start(next);
            finishEnded();
        }
        screenshot();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The system's part for a started activity; the first bind of MainService creates it.
     */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // The service is made once, on the first MainActivity; a bind with that intent then
        // returns this binder.
        if (!mServiceCreated && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            MainService service = Robolectric.buildService(MainService.class).create().get();
            Intent bind = new Intent(mApp, MainService.class);
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(mApp, MainService.class), service.onBind(bind));
            mServiceCreated = true;
        }
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous top is paused and stopped before the new one runs setup, which creates,
        // starts and resumes it.
        if (!mActivities.isEmpty()) mActivities.get(mActivities.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
        mActivities.add(controller);
        System.out.println("AppLauncher: started " + clazz.getSimpleName());
        return controller.get();
    }

    private void finishEnded() {
        // Walks backwards so removing an entry does not skip the one after it.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mActivities.get(i);
            if (!controller.get().isFinishing()) continue;
            boolean top = i == mActivities.size() - 1;
            // Only the top one is resumed, so only it needs pause and stop before destroy.
            if (top) controller.pause().stop();
            controller.destroy();
            mActivities.remove(i);
            // The activity below becomes top and is started and resumed again.
            if (top && !mActivities.isEmpty()) mActivities.get(mActivities.size() - 1).start().resume();
        }
    }

    private void screenshot() throws Exception {
        if (mActivities.isEmpty()) return;
        View root = mActivities.get(mActivities.size() - 1).get().getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, since createBitmap rejects a size of 0, as for a
        // view never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target/app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppLauncher: screenshot in " + file.getAbsolutePath());
    }
}
