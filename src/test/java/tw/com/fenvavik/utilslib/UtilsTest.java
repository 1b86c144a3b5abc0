/*
 * Checks helpers from Utils, UtilsFile and UtilsImage under Robolectric. They cover bytes written
 * as hex text, free internal storage read from a shadowed StatFs, shadow images drawn with an
 * offset, and server time read in GMT+8 whatever the device zone.
 */
package tw.com.fenvavik.utilslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.britenia.videoview.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Instant;
import java.util.TimeZone;

import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;
import tw.com.fenvavik.utilslib.tools.UtilsImage;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void hexOfNoBytesIsEmpty() {
        // Each byte becomes two lower-case hex digits, with -1 as ff, and the separator goes only
        // between bytes.
        assertEquals("01:ff", Utils.toString(new byte[]{1, -1}, ":"));
        assertEquals("", Utils.toString(new byte[0], ":"));
    }

    @Test
    public void storageSizesAreReadAnewForEachQuery() {
        // registerStats sets the total, free and available block counts for the data directory.
        // The available count drops from 40 here to 10 below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        long before = UtilsFile.getAvailableInternalSize();

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);

        // With the same block size, 10 of 40 blocks is a quarter of the first result. That only
        // holds if StatFs is read again on each call.
        assertEquals(before / 4, UtilsFile.getAvailableInternalSize());
    }

    @Test
    public void shadowIsMovedByTheGivenOffsets() {
        Bitmap square = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);

        // The two calls differ only in the third argument, 0 against 3.
        Bitmap still = UtilsImage.toShadowImage(square, 4, 0, 0);
        Bitmap moved = UtilsImage.toShadowImage(square, 4, 3, 0);

        // The square stands 3 px further left of its shadow.
        int left = redLeft(still);
        // left must be at least 3, or the moved square couldn't start 3 px further left inside the
        // bitmap.
        assertTrue(left >= 3);
        assertEquals(left - 3, redLeft(moved));
    }

    /**
     * Scans the middle row from the left for the first pure red pixel and gives its column, or -1
     * if there is none.
     */
    private static int redLeft(Bitmap bitmap) {
        int y = bitmap.getHeight() / 2;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == Color.RED) return x;
        }
        return -1;
    }

    @Test
    public void serverTimeIsReadInGmt8WhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // With the device in UTC, 08:00 server time is midnight UTC, 8 hours earlier, which
            // shows the string is read as GMT+8.
            assertEquals(Instant.parse("2026-12-17T00:00:00Z"), Utils.convertGMT2Date("2026-12-17 08:00:00").toInstant());
        } finally {
            // The default zone is shared by the whole JVM, so it is put back even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
