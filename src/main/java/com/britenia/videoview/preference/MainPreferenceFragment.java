/*
 * Top-level settings screen. It links the info, delete and pro entries to their fragments, handles
 * logout, exit and the log switch, and gates the pro entry behind a numeric code prompt. mUnlock
 * records a correct code for the life of this fragment instance. After that, a pro click returns
 * false, so the library opens ProPreferenceFragment through the class set here. Confirmations go
 * through showMessage, whose OK button runs the given action.
 */
package com.britenia.videoview.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.activity.LoginActivity;

import tw.com.fenvavik.utilslib.tools.UtilsView;

public class MainPreferenceFragment extends AbsPreferenceFragment {

    private boolean mUnlock = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        // Info and delete get no click listener; they navigate through their fragment class alone.
        addOnPreferenceClickListener(R.string.pref_pro, R.string.pref_logout, R.string.pref_exit);
        addOnPreferenceChangeListeners(R.string.pref_log);

        setPreferenceFragment(R.string.pref_info, InfoPreferenceFragment.class);
        setPreferenceFragment(R.string.pref_delete, DeletePreferenceFragment.class);

        // Pro has both a listener and a fragment, so the listener's result decides whether
        // navigation happens.
        setPreferenceFragment(R.string.pref_pro, ProPreferenceFragment.class);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals(getString(R.string.pref_pro))) {
            return goPro(preference);
        } else if (key.equals(getString(R.string.pref_logout))) {
            onLogout();
        } else if (key.equals(getString(R.string.pref_exit))) {
            showMessage(R.string.app_exit_pref, () -> {
                // Exit
                BaseApp.getApplication().onTerminate();
            });
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if (key.equals(getString(R.string.pref_log)) && (newValue instanceof Boolean)) {
            // The static flag changes right away; returning true also saves the new value.
            BaseApp.sLog = (Boolean) newValue;
        }

        return true;
    }

    private boolean goPro(Preference preference) {
        // Once unlocked, returning false lets the library open the pro fragment.
        if (mUnlock) {
            return false;
        }

        final EditText et = new EditText(requireContext());
        et.performClick();
        // Shows a numeric keypad and masks the typed digits.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.app_request_pwd)
                .setView(et)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Compares the input with a fixed code. On a match, it calls
                    // onPreferenceTreeClick directly, which opens the fragment without going
                    // through the click listener again.
                    if (et.getText().toString().equals("147852")) {
                        mUnlock = true;
                        onPreferenceTreeClick(preference);
                    } else {
                        // A wrong code only shows a message; the user must click the entry again
                        // to retry.
                        showMessage(R.string.app_wrong_pwd, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

        // Consumes the click, so the fragment does not open before the code is checked.
        return true;
    }

    private void onLogout() {
        showMessage(R.string.pref_logout_message, () -> {
            // Removing the server and store keys means the login screen starts without them.
            getSharedPreferences()
                    .edit()
                    .remove(Constant.KEY_SERVER)
                    .remove(Constant.KEY_STORE)
                    .apply();

            FragmentActivity activity = requireActivity();
            // The login screen is started before the host finishes. The broadcast asks the main
            // activity to finish as well.
            activity.startActivity(new Intent(activity, LoginActivity.class));

            sendBroadcast(new Intent(Constant.ACTION_MAIN_ACTIVITY).putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_FINISH));
            activity.finish();
        });
    }

    private void showMessage(@StringRes int id, @Nullable Runnable ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(id)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (ok != null) {
                        ok.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        alertDialog = builder.create();
        // Cancel gets the focus by default, so a stray key press does not confirm.
        UtilsView.setAutoFocus(alertDialog, DialogInterface.BUTTON_NEGATIVE);
        alertDialog.show();
    }
}
