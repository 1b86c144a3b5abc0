/*
 * Read-only information screen. onCreatePreferences fills summaries with the version, store name,
 * network MAC addresses, device id, and system and server time. While the screen is started, it
 * listens to the time manager so onChange can refresh the two time entries. Those two preferences
 * are kept in fields because only they change after creation.
 */
package com.britenia.videoview.preference;

import android.os.Bundle;

import androidx.preference.Preference;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.manager.ITimeManager;
import com.britenia.videoview.manager.TimeManager;

import java.util.Date;

import tw.com.fenvavik.utilslib.tools.Utils;

public class InfoPreferenceFragment extends AbsPreferenceFragment implements ITimeManager.OnTimeChangeListener {

    private ITimeManager mTimeManager;

    private Preference mSystemPreference;
    private Preference mServerPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_info, rootKey);
        mTimeManager = TimeManager.getInstance();
        
        // Version
        setPreferenceSummary(R.string.pref_info_ver, Utils.getVersionName(requireContext()));
        
        // Store
        String store = getSharedPreferences().getString(Constant.KEY_STORE, "");
        // A missing key yields the default "", so both missing and blank stores show the
        // placeholder text.
        if (store.isBlank()) {
            store = getString(R.string.pref_info_store_none);
        }
        setPreferenceSummary(R.string.pref_info_store, store);
        
        // Eth
        setPreferenceSummary(R.string.pref_info_eth, toUpperCase(BaseApp.getEthMac()));
        
        // Wifi
        setPreferenceSummary(R.string.pref_info_wifi, toUpperCase(BaseApp.getWifiMac()));

        // Android Id
        setPreferenceSummary(R.string.pref_info_id, BaseApp.getAndroidId());

        // System time
        mSystemPreference = setPreferenceSummary(R.string.pref_info_system_date, Utils.getDateInGMT());

        // Server time
        Date date = mTimeManager.getCurrentDate();
        // A null date means the server time is not known yet, and a placeholder is shown instead.
        String serverTime = (date != null) ? Utils.formatDateInGMT(date) : getString(R.string.pref_info_server_date_none);
        mServerPreference = setPreferenceSummary(R.string.pref_info_server_date, serverTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the screen is started; onStop removes the listener, so no updates
        // arrive while it is hidden.
        mTimeManager.addOnTimeTickListener(this);
    }

    @Override
    public void onStop() {
        mTimeManager.removeOnTimeTickListener(this);
        super.onStop();
    }

    @Override
    public void onChange(Date date) {
        // System time is refreshed on every tick. Server time is only updated for a non-null date;
        // otherwise the previous summary stays.
        mSystemPreference.setSummary(Utils.getDateInGMT());

        if (date != null) {
            mServerPreference.setSummary(Utils.formatDateInGMT(date));
        }
    }

    /**
     * Returns the preference, or null when the key is missing, so callers can keep it for later
     * updates.
     */
    private Preference setPreferenceSummary(int id, String summary) {
        Preference preference = findPreference(id);
        if (preference != null) {
            preference.setSummary(summary);
        }
        return preference;
    }

    private String toUpperCase(String src) {
        // A null value passes through unchanged instead of throwing.
        return (src != null) ? src.toUpperCase() : null;
    }
}
