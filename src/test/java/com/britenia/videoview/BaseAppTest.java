package com.britenia.videoview;

import static org.junit.Assert.assertTrue;

import com.britenia.videoview.manager.ExpiryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tw.com.fenvavik.utilslib.tools.UtilsFile;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startLogsSessionMakesFoldersAndCountsRuntime() throws Exception {
        File log = new File(Constant.LOG_PATH);
        TestSupport.waitFor(log::exists);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("App Start"));
        assertTrue(new File(Constant.getVideoFolder()).isDirectory());
        assertTrue(new File(Constant.getImageFolder()).isDirectory());
        TestSupport.waitFor(() -> ExpiryManager.getInstance().isRunning());
    }
}
