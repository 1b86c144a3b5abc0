package com.britenia.videoview.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.britenia.videoview.preference.MainPreferenceFragment;

/**
 * Settings host. The sub-screens that MainPreferenceFragment names open over it, and back returns.
 */
public class PreferenceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MainPreferenceFragment())
					.commit();
		}
	}
}
