/*
 * Exercises MainActivity together with MainService against the stub server. startMain logs in
 * through ApiModel, buildMain stands in for the system by answering the activity's bind with a
 * MainService built by Robolectric, and the tests then watch the player, the ad images, the
 * marquees and the broadcasts passed between activity and service. sentToService and
 * sentToActivity filter the application's recorded broadcasts by action and command, so they see
 * every broadcast since the test began. Timed steps run the main looper through
 * TestSupport.waitFor or ShadowLooper, and tearDown closes any server and clears the singletons.
 */
package com.britenia.videoview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.StubServer;
import com.britenia.videoview.TestSupport;
import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.api.Callback;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.db.dao.FileDao;
import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.RegisterInfo;
import com.britenia.videoview.entity.ScheduleFile;
import com.britenia.videoview.manager.ExpiryManager;
import com.britenia.videoview.service.MainService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import tw.com.fenvavik.utilslib.widget.marquee.MarqueeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application shared by activity and service; its shadow records the
     * broadcasts and bind answers used below.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set only by startMain; tests that build the activity without logging in leave it null, which
     * tearDown allows for.
     */
    private StubServer mServer;
    /**
     * Kept so a test can drive later lifecycle steps, such as pause and resume, on the same
     * activity.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        if (mServer != null) mServer.close();
        TestSupport.resetSingletons();
    }

    /**
     * The app after login against the stub server: the service that the system would bind, and
     * MainActivity fed by it until both movies and both ads have arrived.
     */
    private MainActivity startMain() throws Exception {
        return startMain(new StubServer());
    }

    private MainActivity startMain(StubServer server) throws Exception {
        // Stored first, so tearDown closes the server even when the login or the wait below fails.
        mServer = server;
        // Later calls, such as the schedule fetch, read the address from here; the login carries
        // its own in RegisterInfo.
        Constant.setServer(mServer.address());
        // get blocks on the returned Future, so the result is read from it and both callbacks can
        // stay empty.
        IBasicResult login = ApiModel.getInstance().login(new RegisterInfo("demo", "demo1234", "1001", mServer.address()), new Callback<IBasicResult>() {
            @Override
            public void onSuccess(IBasicResult result) {
            }

            @Override
            public void onError(Exception e) {
            }
        }).get();
        // Err 0 means success, as ApiModelTest's codes show; anything else stops the test before
        // the activity is built.
        assertEquals(0, login.getErr());

        MainActivity activity = buildMain();
        // Ready once the player holds both movies and the activity has sent two ad commands to the
        // service; every assertion in the callers runs after this point.
        TestSupport.waitFor(() -> player(activity).getMediaItemCount() == 2
                && sentToService(Constant.COMMEND_AD).size() == 2);
        return activity;
    }

    /**
     * The system's part: MainService, created for the bind that MainActivity makes.
     */
    private MainActivity buildMain() {
        // Created and registered before setup, so the bind that the activity makes during its
        // lifecycle is answered by this service's binder.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        Intent bind = new Intent(mApp, MainService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(mApp, MainService.class), service.onBind(bind));
        // setup runs the activity through create, start and resume, so it is on screen and bound
        // when returned.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    private static Player player(MainActivity activity) {
        // Reads the player from the layout's StyledPlayerView, so tests see the exact playlist the
        // activity built.
        return ((StyledPlayerView) activity.findViewById(R.id.video_view)).getPlayer();
    }

    private List<Intent> sentToService(String cmd) {
        List<Intent> output = new ArrayList<>();
        // getBroadcastIntents returns every broadcast sent so far, so repeated commands accumulate
        // rather than only the latest counting.
        for (Intent it : shadowOf(mApp).getBroadcastIntents()) {
            // Calling equals on cmd, not on the extra, skips broadcasts that carry no command
            // instead of throwing.
            if (Constant.ACTION_MAIN_SERVICE.equals(it.getAction()) && cmd.equals(it.getStringExtra(Constant.EXTRA_COMMEND))) {
                output.add(it);
            }
        }
        return output;
    }

    private List<ScheduleFile> sentToActivity(String cmd) {
        List<ScheduleFile> output = new ArrayList<>();
        for (Intent it : shadowOf(mApp).getBroadcastIntents()) {
            if (Constant.ACTION_MAIN_ACTIVITY.equals(it.getAction()) && cmd.equals(it.getStringExtra(Constant.EXTRA_COMMEND))) {
                // Each matching broadcast holds an array of ScheduleFile parcelables; they are
                // flattened in broadcast order, which the tick comparison below relies on.
                for (android.os.Parcelable p : it.getParcelableArrayExtra(Constant.EXTRA_FILES)) {
                    output.add((ScheduleFile) p);
                }
            }
        }
        return output;
    }

    @Test
    public void downloadedMoviesPlayInSortOrderAndAreAnsweredWithTheirTicks() throws Exception {
        MainActivity activity = startMain();

        Player player = player(activity);
        // The playlist follows the movies' sort values, so movie_intro comes before movie_menu,
        // and it loops with repeat-all.
        assertEquals("movie_intro", player.getMediaItemAt(0).mediaId);
        assertEquals("movie_menu", player.getMediaItemAt(1).mediaId);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());

        // The schedule's marquees scroll at their positions, the news one with all its contents.
        MarqueeView right = activity.findViewById(R.id.mv_right);
        MarqueeView bottom = activity.findViewById(R.id.mv_bottom);
        assertEquals(Arrays.asList("Welcome to our store"), right.getMarquees());
        assertEquals(3, bottom.getMarquees().size());
        // Both marquees must be moving, not just filled.
        assertTrue(right.isScrolling() && bottom.isScrolling());

        // Ticks that the service sent along with the movies must come back from the activity in
        // the same order, one answer per movie.
        List<Long> sent = new ArrayList<>();
        for (ScheduleFile file : sentToActivity(Constant.COMMEND_MOVIE)) sent.add(file.getTick());
        List<Long> answered = new ArrayList<>();
        for (Intent it : sentToService(Constant.COMMEND_MOVIE)) {
            for (long tick : it.getLongArrayExtra(Constant.EXTRA_DATA)) answered.add(tick);
        }
        assertEquals(sent, answered);

        // The first movie's start is reported with its sort and position, and the service passes
        // both on to the server.
        Intent status = sentToService(Constant.COMMEND_NOTIFY_STATUS).get(0);
        // The first movie reported carries sort 1, and its position is at least zero.
        assertEquals(1, status.getIntExtra(Constant.EXTRA_SORT, -1));
        assertTrue(status.getLongExtra(Constant.EXTRA_POSITION, -1) >= 0);
        // Waits until the server's log shows a line with that sort and the same position, proving
        // the service forwarded both values unchanged; a failed log read just retries until the 10
        // s limit.
        TestSupport.waitFor(() -> {
            try {
                return mServer.output().contains("sort 1, playTime " + status.getLongExtra(Constant.EXTRA_POSITION, -1));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void eachAdShowsAtItsPosition() throws Exception {
        MainActivity activity = startMain();

        // Ads arrive asynchronously, but startMain has already waited for both ad commands, so the
        // images are in place here.
        Drawable right = ((ImageView) activity.findViewById(R.id.iv_ad_right)).getDrawable();
        Drawable bottom = ((ImageView) activity.findViewById(R.id.iv_ad_bottom)).getDrawable();
        assertNotNull(right);
        assertNotNull(bottom);
        // ad_sale is 320 px wide and stands at the right, ad_coupon 640 px at the bottom.
        assertEquals(320, right.getIntrinsicWidth());
        assertEquals(640, bottom.getIntrinsicWidth());
    }

    @Test
    public void deleteOfMoviesStopsThePlayerAndClearsThePlaylist() throws Exception {
        MainActivity activity = startMain();

        // Sent with ACTION_MAIN rather than the activity's or the service's action; the delete
        // mode names movies only, so the right ad checked below stays.
        mApp.sendBroadcast(new Intent(Constant.ACTION_MAIN)
                .putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_DELETE)
                .putExtra(Constant.EXTRA_DATA, Constant.DELETE_MODE_MOVIE));
        TestSupport.waitFor(() -> player(activity).getMediaItemCount() == 0);
        // An empty playlist leaves the player idle, not merely paused.
        assertEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_ad_right)).getDrawable());

        // Back from the settings, the movies are downloaded and played again.
        mController.pause().resume();
        // The resume alone brings the playlist back, with both movies again.
        TestSupport.waitFor(() -> player(activity).getMediaItemCount() == 2);
    }

    @Test
    public void moviesAndAdsThatLeaveTheScheduleAreDeletedAndNoLongerShown() throws Exception {
        // A private copy, so editing its schedule leaves the shared sample content untouched.
        Path content = StubServer.copyOfContent();
        MainActivity activity = startMain(new StubServer(content.toFile()));
        ImageView bottom = activity.findViewById(R.id.iv_ad_bottom);
        assertNotNull(bottom.getDrawable());

        // The server drops movie_menu and ad_coupon (the bottom's only ad); the next poll takes it.
        Path schedule = content.resolve("schedule.json");
        String json = new String(Files.readAllBytes(schedule));
        // The pattern removes each comma-led object without nested braces that names movie_menu or
        // ad_coupon; because the leading comma is required, it relies on neither entry being first
        // in its array.
        Files.write(schedule, json.replaceAll(",\\s*\\{[^{}]*\"(movie_menu|ad_coupon)\"[^{}]*}", "").getBytes());
        // Paused, the player sends no play records through the quarter hour to the next poll.
        player(activity).pause();
        // Advances the main looper's clock by 15 minutes in one step, so the poll comes due
        // without real waiting.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);

        File menu = new File(Constant.getVideoFolder(), "movie_menu.mp4");
        File coupon = new File(Constant.getImageFolder(), "ad_coupon.png");
        // Dropping the playlist item and deleting both files happen asynchronously, so all three
        // are polled together.
        TestSupport.waitFor(() -> player(activity).getMediaItemCount() == 1 && !menu.exists() && !coupon.exists());
        assertEquals("movie_intro", player(activity).getMediaItemAt(0).mediaId);
        assertTrue(new File(Constant.getVideoFolder(), "movie_intro.mp4").exists());
        FileDao dao = BaseDatabase.getInstance().getFileDao();
        // FileDao reads must run off the main thread, so each poll goes through background, and an
        // exception counts as not yet.
        TestSupport.waitFor(() -> {
            try {
                return TestSupport.background(() -> dao.getFile("movie_menu") == null && dao.getFile("ad_coupon") == null);
            } catch (Exception e) {
                return false;
            }
        });

        // The next turn leaves the bottom empty, and the right keeps its ad.
        ShadowLooper.idleMainLooper(Constant.DURATION_MAIN_AD, TimeUnit.MILLISECONDS);
        // INVISIBLE keeps the view's space in the layout while showing nothing.
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_ad_right)).getDrawable());
    }

    @Test
    public void aBindBeforeTheServiceHasReadItsScheduleStartsNothingWhenNoneIsStored() throws Exception {
        BaseDatabase db = BaseDatabase.getInstance();
        // Counted down once the other thread holds the transaction open.
        CountDownLatch held = new CountDownLatch(1);
        // Counted down by the test to let that thread end the transaction.
        CountDownLatch release = new CountDownLatch(1);
        Future<?> holder = Executors.newSingleThreadExecutor().submit(() -> {
            db.beginTransaction();
            held.countDown();
            release.await();
            db.endTransaction();
            return null;
        });
        // Waits until the transaction is really open before building, or the service's read could
        // finish first.
        held.await();
        // The service's read of its stored schedule waits for that transaction, so MainActivity
        // binds first.
        MainActivity activity = buildMain();
        // Released only after the bind, so the activity is bound before the service has any
        // schedule.
        release.countDown();
        // get rethrows any failure from the holding thread.
        holder.get();
        // Gives the service's blocked read time to finish; the idle then runs whatever it posted
        // to the main thread.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        // The database holds no schedule, so the late read gives the player nothing.
        assertEquals(0, player(activity).getMediaItemCount());
    }

    @Test
    public void fiveRightKeysWithinTwoSecondsEachOpenTheSettings() {
        MainActivity activity = buildMain();
        // onKeyUp is called directly with up events only.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);

        // Four presses, then 2.1 s of silence; the fifth press at 495 falls outside the window and
        // opens nothing.
        for (int i = 0; i < 4; i++) activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // These four follow the press at 495 within two seconds, making five in a row, so the
        // settings open.
        for (int i = 0; i < 4; i++) activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishFromLogoutEndsTheScreen() {
        MainActivity activity = buildMain();

        // COMMEND_FINISH addressed to the activity's action.
        mApp.sendBroadcast(new Intent(Constant.ACTION_MAIN_ACTIVITY).putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_FINISH));
        // Delivers the queued broadcast on the main thread.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredRuntimeOpensExpiryActivity() {
        // Past EXPIRY_TIME (1094400 ticks)
        ExpiryManager.getInstance().setRuntime(1094401L);

        // Building runs the expiry check during the activity's lifecycle.
        MainActivity activity = buildMain();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpiryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // ExpiryActivity is the only activity started; nothing else is queued after it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
