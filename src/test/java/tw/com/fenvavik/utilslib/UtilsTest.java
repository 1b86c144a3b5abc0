package tw.com.fenvavik.utilslib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.Instant;
import java.util.TimeZone;

import tw.com.fenvavik.utilslib.tools.Utils;

public class UtilsTest {

    @Test
    public void serverTimeIsReadInGmt8WhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals(Instant.parse("2026-12-17T00:00:00Z"), Utils.convertGMT2Date("2026-12-17 08:00:00").toInstant());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
