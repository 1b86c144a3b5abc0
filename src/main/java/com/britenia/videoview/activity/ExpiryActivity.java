/*
 * Plays a full-screen video view that keeps the screen awake and ignores the back key. A hidden
 * gesture opens PreferenceActivity: five D-pad-right releases, each within two seconds of the
 * previous one. The running count is shown through the player's custom error message. A
 * main-looper Handler clears that message and the count when the two-second window lapses. Any
 * other key clears them at once.
 */
package com.britenia.videoview.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.britenia.videoview.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class ExpiryActivity extends AppCompatActivity {

	private static final int WHAT_KEY = 1;

	private int mKeyCount = 0;
	private StyledPlayerView mPlayerView;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expiry);

		// Keeps the display on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initHandler();

		mPlayerView = findViewById(R.id.video_view);

		// Hide controller
		mPlayerView.hideController();
	}

	@Override
	public void onBackPressed() {
		// Do nothing: block back key.
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mKeyCount++;
			// On the fifth press, the reset message queued by the fourth is left pending, so the
			// count still returns to zero about two seconds later.
			if (mKeyCount >= 5) {
				try {
					startActivity(new Intent(this, PreferenceActivity.class));
				} catch (Exception e) {
					mPlayerView.setCustomErrorMessage("Error!");
					mHandler.postDelayed(() -> mPlayerView.setCustomErrorMessage(null),3000);
				}

				return true;
			} else {
				mPlayerView.setCustomErrorMessage(""+mKeyCount);
				// Each press restarts the two-second window: presses at 0 s and 1.5 s reset at 3.5
				// s.
				if(mHandler.hasMessages(WHAT_KEY)) mHandler.removeMessages(WHAT_KEY);
				mHandler.sendEmptyMessageDelayed(WHAT_KEY, 2000L);
			}
		} else {
			// Only acts while a count is pending: it fires the reset now instead of waiting.
			if (mHandler.hasMessages(WHAT_KEY)) {
				mHandler.removeMessages(WHAT_KEY);
				mHandler.sendEmptyMessage(WHAT_KEY);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler(){
		// The main looper makes handleMessage run on the UI thread, where the player view may be
		// touched.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_KEY) {
					mPlayerView.setCustomErrorMessage(null);
					mKeyCount = 0;
				}
			}
		};
	}
}
