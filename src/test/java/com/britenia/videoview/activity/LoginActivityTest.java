package com.britenia.videoview.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.britenia.videoview.R;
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
        TestSupport.resetSingletons();
    }

    @Test
    public void sendWithAnEmptyFieldNamesThatField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("demo");
        ((EditText) activity.findViewById(R.id.et_password)).setText("demo1234");
        ((EditText) activity.findViewById(R.id.et_store)).setText("   ");
        ((EditText) activity.findViewById(R.id.et_server)).setText("127.0.0.1:8080");

        activity.findViewById(R.id.tv_send).performClick();

        assertEquals("Please enter Store code.", ShadowToast.getTextOfLatestToast());
    }
}
