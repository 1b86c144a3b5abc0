/*
 * Tests ApiModel's calls against a stub server process started fresh for each test: login and its
 * failure codes, the registration check, the encoding of typed values, a stalled server, schedule
 * parsing, file downloads and the date-time call. Every call returns a Future that the test blocks
 * on, so the callbacks from ignore do nothing. Tests that need altered content copy the sample
 * folder and start a second server on the copy, closing it with try-with-resources.
 */
package com.britenia.videoview.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.britenia.videoview.Constant;
import com.britenia.videoview.StubServer;
import com.britenia.videoview.TestSupport;
import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.IDateTimeResult;
import com.britenia.videoview.entity.RegisterInfo;
import com.britenia.videoview.entity.schedule.AdItem;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.IScheduleResult.IDownload.Position;
import com.britenia.videoview.entity.schedule.MovieItem;
import com.britenia.videoview.widget.DownloadException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApiModelTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // A separate process per test, closed in tearDown before the singletons are cleared.
        mServer = new StubServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
        TestSupport.resetSingletons();
    }

    @SuppressWarnings("unchecked")
    private static <T> Callback<T> ignore() {
        // The double cast lets one untyped callback serve any T; it never touches its argument.
        return (Callback<T>) (Callback<?>) new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
    }

    private IBasicResult login(String account, String password, String store) throws Exception {
        // Blocks until the server answers and returns the parsed result.
        return ApiModel.getInstance().login(new RegisterInfo(account, password, store, mServer.address()), ignore()).get();
    }

    @Test
    public void loginRegistersTheDeviceAndAnswersEachFailureWithItsCode() throws Exception {
        IApiModel api = ApiModel.getInstance();
        // Before any login, the registration check fails with a nonzero code.
        assertNotEquals(0, api.checkRegister(mServer.address(), ignore()).get().getErr());

        IBasicResult wrongPassword = login("demo", "wrong", "1001");
        // Code 2 for a wrong password, 3 for an unknown store, 1 for an empty store.
        assertEquals(2, wrongPassword.getErr());
        assertEquals("Account or password incorrect.", wrongPassword.getDesc(null));
        assertEquals(3, login("demo", "demo1234", "9999").getErr());
        assertEquals(1, login("demo", "demo1234", "").getErr());

        IBasicResult ok = login("demo", "demo1234", "1001");
        assertEquals(0, ok.getErr());
        assertEquals(1, ok.getRecords());
        // The same details a second time give code 4, after which the registration check succeeds.
        assertEquals(4, login("demo", "demo1234", "1001").getErr());
        assertEquals(0, api.checkRegister(mServer.address(), ignore()).get().getErr());
    }

    @Test
    public void anAccountAndPasswordWithReservedCharactersArriveAsTyped() throws Exception {
        Path content = StubServer.copyOfContent();
        // In a properties file the backslash escapes the space, so the account is "shop 1"; the
        // password holds &, =, +, ? and #, each meaningful in URL encoding, so a match shows
        // ApiModel encodes them.
        Files.write(content.resolve("accounts.properties"), "shop\\ 1=p&ss=w+rd?#1\n".getBytes(StandardCharsets.UTF_8));
        try (StubServer server = new StubServer(content.toFile())) {
            RegisterInfo info = new RegisterInfo("shop 1", "p&ss=w+rd?#1", "1001", server.address());
            assertEquals(0, ApiModel.getInstance().login(info, ignore()).get().getErr());
        }
    }

    @Test
    public void aServerThatStallsEndsItsCallAndTheNextCallRuns() throws Exception {
        // Backlog 1 on loopback and never accepted: the connect may queue, but no reply ever
        // comes.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            IApiModel api = ApiModel.getInstance();
            Future<IBasicResult> call = api.checkRegister("127.0.0.1:" + stalled.getLocalPort(), ignore());
            // Issued before the stalled call ends; if that call never ended, this one would miss
            // its 30 s wait.
            Future<IBasicResult> next = api.checkRegister(mServer.address(), ignore());

            // The stalled call ends with null rather than throwing.
            assertNull(call.get(30, TimeUnit.SECONDS));
            assertNotNull(next.get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void escapedCharactersOfTheScheduleAreKept() throws Exception {
        Path content = StubServer.copyOfContent();
        Path json = content.resolve("schedule.json");
        String text = new String(Files.readAllBytes(json), StandardCharsets.UTF_8);
        // The file now holds the JSON escapes \/, \" and \\; the expected text shows each decoded
        // to /, " and \.
        Files.write(json, text.replace("Welcome to our store", "Open 10:00\\/22:00, \\\"hot\\\" drinks \\\\ snacks").getBytes(StandardCharsets.UTF_8));
        try (StubServer server = new StubServer(content.toFile())) {
            ApiModel.getInstance().login(new RegisterInfo("demo", "demo1234", "1001", server.address()), ignore()).get();
            Constant.setServer(server.address());

            // getSchedule's Future is cast to IScheduleResult to reach the parsed items.
            IScheduleResult schedule = (IScheduleResult) ApiModel.getInstance().getSchedule(ignore()).get();
            assertEquals("Open 10:00/22:00, \"hot\" drinks \\ snacks", schedule.getFirstItem().getDownload().getMarquees().get(0).getContent());
        }
    }

    @Test
    public void scheduleDownloadsAndDateTime() throws Exception {
        login("demo", "demo1234", "1001");
        Constant.setServer(mServer.address());
        IApiModel api = ApiModel.getInstance();

        IScheduleResult schedule = (IScheduleResult) api.getSchedule(ignore()).get();
        assertEquals(0, schedule.getErr());
        IScheduleResult.IItem item = schedule.getFirstItem();
        assertEquals(21, item.getId());
        assertEquals(2, item.getDownload().getMovies().size());
        AdItem ad = (AdItem) item.getDownload().getAdvertises().get(1);
        assertEquals(Position.Bottom, ad.getPosition());
        // The size the schedule reports matches the stored file, which sits under files/ without
        // an extension.
        assertEquals(new File(StubServer.CONTENT, "files/ad_coupon").length(), ad.getSize());
        IScheduleResult.IDownload.IMarqueeItem news = item.getDownload().getMarquees().get(1);
        assertTrue(news.isNews());
        assertEquals(3, news.getNewsContents().size());

        // A download lands in the app's folder, named with the extension of its name, at full size.
        String path = api.getAdvertise(ad);
        // The extension comes from the ad's name, so ad_coupon becomes ad_coupon.png in the image
        // folder.
        assertEquals(Constant.getImageFolder() + "ad_coupon.png", path);
        assertEquals(ad.getSize(), new File(path).length());

        MovieItem missing = new MovieItem();
        missing.name1 = "gone.mp4";
        missing.fileName1 = "movie_gone";
        // A file the server lacks throws DownloadException carrying the server's message.
        try {
            api.getMovie(missing);
            fail();
        } catch (DownloadException e) {
            assertEquals("File not found.", e.getMessage());
        }

        IDateTimeResult time = api.getDateTime(ignore()).get();
        // The time string has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(time.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotNull(time.getCurrentDate());
    }
}
