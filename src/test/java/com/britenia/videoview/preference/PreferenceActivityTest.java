/*
 * Drives the settings screens of PreferenceActivity under Robolectric. Each test opens the
 * activity, clicks preferences by their string-resource keys and presses dialog buttons. It then
 * checks the fragment shown, the stored preferences, the activities started and the broadcasts
 * sent. The helpers shown, click and ok idle the main looper after each action, so fragment
 * changes and dialog results are applied before an assertion reads them. Singletons carry between
 * tests, so tearDown resets them after each test. The log test sets the static BaseApp.sLog back
 * itself.
 */
package com.britenia.videoview.preference;

import static com.britenia.videoview.TestSupport.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.ShadowBaseApp;
import com.britenia.videoview.StubServer;
import com.britenia.videoview.TestSupport;
import com.britenia.videoview.activity.LoginActivity;
import com.britenia.videoview.activity.PreferenceActivity;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.db.dao.ScheduleDao;
import com.britenia.videoview.manager.ExpiryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    /**
     * Runs after each test, whether it passed or failed, so singleton state left by one test is
     * reset before the next one runs.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Idles the main looper first, so that a pending fragment transaction (a screen change caused
     * by a click) is committed before the content container is read. A fragment of another type
     * gives a ClassCastException.
     */
    private static PreferenceFragmentCompat shown(PreferenceActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (PreferenceFragmentCompat) fragment;
    }

    /**
     * Resolves the key from the string resource and clicks that preference on the current screen.
     * It returns the screen shown afterwards, which differs from the first when the click opens a
     * sub-screen. A key that isn't on the current screen gives null and so a NullPointerException.
     */
    private static PreferenceFragmentCompat click(PreferenceActivity activity, int key) {
        PreferenceFragmentCompat fragment = shown(activity);
        fragment.findPreference(activity.getString(key)).performClick();
        return shown(activity);
    }

    /**
     * Idling after the press lets work posted by the button's handler run before the caller checks
     * it, such as a screen change or a new message dialog.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first EditText. It reaches the password field
     * inside a dialog without knowing its layout id, and gives null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads the body text of the dialog from android.R.id.message; a dialog without that view
     * gives a NullPointerException.
     */
    private static String message(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Keeps Robolectric's recorded broadcasts in the order they were sent, filtered to
     * Constant.ACTION_MAIN. The delete tests count them and read them by index.
     */
    private static List<Intent> deletes() {
        List<Intent> output = new java.util.ArrayList<>();
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Constant.ACTION_MAIN.equals(it.getAction())) output.add(it);
        }
        return output;
    }

    @Test
    public void proScreenOpensOnlyWithTheRightPassword() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        click(activity, R.string.pref_pro);
        // The password field is found inside the dialog and filled before the positive button is
        // pressed.
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("123");
        ok();
        assertEquals("Wrong password.", message(ShadowDialog.getLatestDialog()));
        assertTrue(shown(activity) instanceof MainPreferenceFragment);

        click(activity, R.string.pref_pro);
        // With the accepted password the Professional screen replaces the main one.
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("147852");
        ok();
        assertTrue(shown(activity) instanceof ProPreferenceFragment);
        assertEquals("Professional", activity.getTitle());
        // The summary is compared as text, so the runtime number is concatenated into a string.
        assertEquals("" + ExpiryManager.getInstance().getRuntime(),
                shown(activity).findPreference(activity.getString(R.string.pref_pro_runtime)).getSummary());

        // Open log: a viewer gets the log file through the app's FileProvider. On the box the
        // public Download folder lies in external storage; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.LOG_PATH).getParentFile().getParentFile().toPath());
        // This click starts an ACTION_VIEW activity instead of a new screen, so the intent is
        // taken from the queue of started activities.
        click(activity, R.string.pref_pro_log);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI is the provider authority, a path segment for the Download folder, then
        // the log file name. It only resolves because the external storage root was set just
        // above.
        assertEquals("content://com.britenia.videoview.provider/download/" + Constant.LOG_NAME, view.getData().toString());
    }

    @Test
    public void logSwitchIsKeptAndTurnsTheAppLogOff() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        // One click turns the switch off. That must clear the static BaseApp.sLog and also store
        // false under pref_log; the default of true in getBoolean makes a missing value fail the
        // check.
        click(activity, R.string.pref_log);

        assertFalse(BaseApp.sLog);
        assertFalse(BaseApp.getSharedPreferences().getBoolean(activity.getString(R.string.pref_log), true));
        // sLog is static, so it is set back on for the tests that follow.
        BaseApp.sLog = true;
    }

    @Test
    public void exitAsksThenEndsTheApp() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        // ShadowBaseApp keeps its termination count in a static field, so the count from before
        // the click is the baseline, not zero.
        int terminated = ShadowBaseApp.sTerminated;

        click(activity, R.string.pref_exit);
        // The click only shows a confirmation; nothing ends until the positive button is pressed.
        assertEquals(terminated, ShadowBaseApp.sTerminated);
        ok();

        assertEquals(terminated + 1, ShadowBaseApp.sTerminated);
    }

    @Test
    public void logoutClearsTheStoreAndOpensLogin() {
        // A server and a store code are stored first, so the logout has values to remove. apply
        // updates the in-memory preferences at once, which is all the activity reads.
        BaseApp.getSharedPreferences().edit().putString(Constant.KEY_SERVER, "127.0.0.1:8080").putString(Constant.KEY_STORE, "1001").apply();
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        click(activity, R.string.pref_logout);
        ok();

        assertNull(BaseApp.getSharedPreferences().getString(Constant.KEY_STORE, null));
        assertNull(BaseApp.getSharedPreferences().getString(Constant.KEY_SERVER, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // get(0) relies on the finish command being the first broadcast sent in this test.
        Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Constant.COMMEND_FINISH, finish.getStringExtra(Constant.EXTRA_COMMEND));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoShowsTheDeviceStoreAndServerTime() throws Exception {
        // The store code and the StubServer address are set before the activity starts, so the
        // info screen finds them when it is built.
        BaseApp.getSharedPreferences().edit().putString(Constant.KEY_STORE, "1001").apply();
        StubServer server = new StubServer();
        Constant.setServer(server.address());
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        PreferenceFragmentCompat info = click(activity, R.string.pref_info);

        assertTrue(info instanceof InfoPreferenceFragment);
        assertEquals("2.2.1", info.findPreference(activity.getString(R.string.pref_info_ver)).getSummary());
        assertEquals("1001", info.findPreference(activity.getString(R.string.pref_info_store)).getSummary());
        // The Wi-Fi MAC is shown in upper case, so the expected value is upper-cased the same way.
        assertEquals(BaseApp.getWifiMac().toUpperCase(), info.findPreference(activity.getString(R.string.pref_info_wifi)).getSummary());
        assertEquals("Information", activity.getTitle());

        // The server time from checkDateTime.php shows on the next tick.
        Preference serverTime = info.findPreference(activity.getString(R.string.pref_info_server_date));
        // Only a four-digit year and a dash are matched, since the time itself changes on every
        // run.
        TestSupport.waitFor(() -> serverTime.getSummary().toString().matches("\\d{4}-.*"));
        server.close();
    }

    @Test
    public void deleteSendsTheBitsOfWhatWasDeleted() throws Exception {
        // createNewFile returns false if the file already exists, which fails the assertion.
        File video = new File(Constant.getVideoFolder(), "movie_intro.mp4");
        assertTrue(video.createNewFile());
        ScheduleDao dao = BaseDatabase.getInstance().getScheduleDao();
        // The row is inserted through background, so the database isn't touched on the main
        // thread.
        background(() -> dao.insert(com.britenia.videoview.db.ScheduleDaoTest.item(3)));
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        click(activity, R.string.pref_delete);

        // Deleting videos sends one ACTION_MAIN broadcast with DELETE_MODE_MOVIE, removes the
        // movie file and reports Done. in a dialog.
        click(activity, R.string.pref_del_video);
        TestSupport.waitFor(() -> deletes().size() == 1);
        assertEquals(Constant.DELETE_MODE_MOVIE, deletes().get(0).getIntExtra(Constant.EXTRA_DATA, 0));
        assertFalse(video.exists());
        assertEquals("Done.", message(ShadowDialog.getLatestDialog()));

        // The second delete adds a second broadcast, so the list grows to two and the new one is
        // at index 1. Deleting all also empties the schedule table.
        click(activity, R.string.pref_del_all);
        TestSupport.waitFor(() -> deletes().size() == 2);
        assertEquals(Constant.DELETE_MODE_DATA, deletes().get(1).getIntExtra(Constant.EXTRA_DATA, 0));
        // selectAll also runs through background, off the main thread like the insert.
        assertTrue(background(dao::selectAll).isEmpty());
    }

    @Test
    public void aDeleteThatEndsAfterTheScreenIsLeftStillReachesTheService() throws Exception {
        File video = new File(Constant.getVideoFolder(), "movie_intro.mp4");
        assertTrue(video.createNewFile());
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        PreferenceFragmentCompat delete = click(activity, R.string.pref_delete);

        // performClick is called here without idling the looper, so the delete has started but its
        // answer is still queued when the screen is popped.
        delete.findPreference(activity.getString(R.string.pref_del_video)).performClick();
        // Back, before the main looper runs the delete's answer
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Even after the delete screen is gone, the broadcast is sent, the file is removed and the
        // main screen shows again.
        TestSupport.waitFor(() -> deletes().size() == 1);
        assertEquals(Constant.DELETE_MODE_MOVIE, deletes().get(0).getIntExtra(Constant.EXTRA_DATA, 0));
        assertFalse(video.exists());
        assertTrue(shown(activity) instanceof MainPreferenceFragment);
    }
}
