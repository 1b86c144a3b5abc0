/*
 * Checks what app start leaves behind, namely the log, the media folders and the running runtime
 * counter, and that the runtime is kept encrypted in the Download folder and read back without
 * preferences.
 */
package com.britenia.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.britenia.videoview.manager.ExpiryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.file.Files;

import tw.com.fenvavik.utilslib.tools.UtilsFile;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @After
    public void tearDown() throws Exception {
        // Resets singletons so each test starts from fresh state.
        TestSupport.resetSingletons();
    }

    @Test
    public void startLogsSessionMakesFoldersAndCountsRuntime() throws Exception {
        File log = new File(Constant.LOG_PATH);
        // Waits for the log instead of assuming it is written when the test begins.
        TestSupport.waitFor(log::exists);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("App Start"));
        assertTrue(new File(Constant.getVideoFolder()).isDirectory());
        assertTrue(new File(Constant.getImageFolder()).isDirectory());
        TestSupport.waitFor(() -> ExpiryManager.getInstance().isRunning());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void runtimeIsKeptEncryptedInTheDownloadFolderOnADeviceWithAnId() throws Exception {
        // Set before the lazily created app, so it starts with this id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e1f0a2b7c3d4e69");
        RuntimeEnvironment.getApplication();
        ExpiryManager.getInstance().setRuntime(42);
        File file = new File(UtilsFile.getDownloadPath("formosa_e.ini"));
        // The file must not hold the runtime as plain text.
        assertNotEquals("42", new String(Files.readAllBytes(file.toPath())).trim());

        // A new process with the preferences cleared reads the runtime back from the file alone.
        BaseApp.getSharedPreferences().edit().clear().commit();
        // As in a new process, ExpiryManager must now load the runtime from the file alone.
        TestSupport.resetSingletons();
        assertEquals(42, ExpiryManager.getInstance().getRuntime());
    }
}
