/*
 * Drives LoginActivity through its form under Robolectric: fill builds and shows the activity,
 * types the four fields and taps send, and each test then reads the toast that followed. The first
 * test needs no network, while the second starts a stub server process and runs the main looper
 * until its reply has produced a toast.
 */
package com.britenia.videoview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.britenia.videoview.R;
import com.britenia.videoview.StubServer;
import com.britenia.videoview.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the app singletons and the stored server address, so the next test starts as a
        // fresh process would.
        TestSupport.resetSingletons();
    }

    /**
     * The account is always "demo"; only password, store and server vary between tests.
     */
    private static LoginActivity fill(String password, String store, String server) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("demo");
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_store)).setText(store);
        ((EditText) activity.findViewById(R.id.et_server)).setText(server);
        activity.findViewById(R.id.tv_send).performClick();
        return activity;
    }

    @Test
    public void sendWithAnEmptyFieldNamesThatField() {
        // The store code is three blanks, and the expected toast shows the form treats whitespace
        // alone as empty.
        fill("demo1234", "   ", "127.0.0.1:8080");

        assertEquals("Please enter Store code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        try (StubServer server = new StubServer()) {
            LoginActivity activity = fill("wrong", "1001", server.address());

            // The toast comes only after the server's reply, so the main looper is run until one
            // exists, for up to 10 s.
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Account or password incorrect.", ShadowToast.getTextOfLatestToast());
            // A rejected login leaves the user on the form.
            assertFalse(activity.isFinishing());
        }
    }
}
