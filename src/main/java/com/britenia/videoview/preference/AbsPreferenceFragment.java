/*
 * Base class for the settings screens. It titles the host activity from the preference screen and
 * closes the last dialog a subclass stored in alertDialog when the screen stops. It also offers
 * preference lookups by string resource id. Subclasses register themselves as click or change
 * listener for chosen keys through the add methods and override the two callbacks. The default
 * click returns false, which leaves the click to the library, and the default change returns true,
 * so the new value is saved.
 */
package com.britenia.videoview.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.britenia.videoview.BaseApp;

public abstract class AbsPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Holds the most recent dialog a subclass showed, so onStop can dismiss it; each new dialog
     * replaces the reference, so only the latest one is closed.
     */
    protected AlertDialog alertDialog = null;

    /**
     * Filled on first use by getSharedPreferences and reused afterwards.
     */
    private SharedPreferences mSp = null;
    
    @Override
    public void onStart() {
        PreferenceScreen ps = getPreferenceScreen();
        // The screen is null until a subclass has set its preferences; in that case the activity
        // title is left as it was.
        if (ps != null) {
            CharSequence title = ps.getTitle();
            
            if (title != null) {
                requireActivity().setTitle(title);
            }
        }
        
        super.onStart();
    }

    @Override
    public void onStop() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    protected SharedPreferences getSharedPreferences() {
        if (mSp == null) {
            mSp = BaseApp.getSharedPreferences();
        }
        return mSp;
    }
    
    protected Preference findPreference(int id) {
        // The resource id is resolved to the key string that the preference XML uses.
        return findPreference(getString(id));
    }
    
    protected SwitchPreference findSwitchPreference(int id) {
        Preference output = findPreference(id);
        // Returns null both when the key is missing and when the preference is of another type.
        return (output instanceof SwitchPreference) ? (SwitchPreference) output : null;
    }
    
    protected <F extends Fragment> void setPreferenceFragment(int id, Class<F> tClass) {
        Preference p = findPreference(getString(id));
        if (p != null) {
            // The class name is stored on the preference, so clicking it lets the library open
            // that fragment unless a click listener consumes the click.
            p.setFragment(tClass.getName());
        }
    }
    
    protected void addOnPreferenceClickListener(Integer... ids) {
        for (Integer id : ids) {
            // Ids with no matching preference are skipped silently; the change-listener loop below
            // does the same.
            Preference p = findPreference(id);
            if (p != null) {
                p.setOnPreferenceClickListener(this);
            }
        }
    }
    
    protected void addOnPreferenceChangeListeners(Integer... ids) {
        for (Integer id : ids) {
            Preference p = findPreference(id);
            if (p != null) {
                p.setOnPreferenceChangeListener(this);
            }
        }
    }

    protected void sendBroadcast(Intent intent) {
        Context context = getContext();
        // The context is null once the fragment is detached, and the broadcast is then dropped.
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
