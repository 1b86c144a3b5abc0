/*
 * Maintenance screen reached through the unlocked pro entry. It shows the runtime value from
 * ExpiryManager, opens the log file in an external text viewer, and launches a separate VPN app by
 * package name. Both actions catch any exception, log it and show an error dialog through
 * showMessage. That method stores the dialog, so the base class closes it on stop.
 */
package com.britenia.videoview.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.manager.ExpiryManager;

import java.io.File;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;
import tw.com.fenvavik.utilslib.tools.UtilsView;

public class ProPreferenceFragment extends AbsPreferenceFragment {

    private static final String TAG = "ProPreference";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_pro, rootKey);

        // Runtime is display-only and has no click listener.
        addOnPreferenceClickListener(R.string.pref_pro_log, R.string.pref_pro_vpn);

        Preference runtimeP = findPreference(R.string.pref_pro_runtime);
        if (runtimeP != null) {
            // Concatenating with "" turns the value into text, whatever its type.
            runtimeP.setSummary("" + ExpiryManager.getInstance().getRuntime());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals(getString(R.string.pref_pro_log))) {
            onLog();
        } else if (key.equals(getString(R.string.pref_pro_vpn))) {
            onVpn();
        }

        // Returns false even after handling the click, so the library's default handling still
        // runs.
        return false;
    }

    private void onLog() {
        try {
            File f = new File(Constant.LOG_PATH);
            // Read permission is granted so the outside viewer can open the uri. If no app can
            // show text, startActivity throws and the catch block reports it.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(UtilsFile.getUri(requireContext(), f), "text/plain");

            startActivity(intent);
        } catch (Exception e) {
            LogUtils.w(TAG, "onLog() failed - " + e);
            showMessage(getString(R.string.app_exception));
        }
    }

    private void onVpn() {
        try {
            PackageManager pm = requireContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(Constant.PACKAGE_NAME_VPN);

            // A null intent, for example when the package is not installed, does nothing and shows
            // no message.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "Launch vpn failed - " + e);
            showMessage("Launch vpn failed.");
        }
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.ok, null);

        alertDialog = builder.create();
        UtilsView.setAutoFocus(alertDialog, DialogInterface.BUTTON_NEGATIVE);
        alertDialog.show();
    }
}
