/*
 * Checks Utils' size formatting in 1024-byte units and its date comparison, which returns 0 for
 * unparsable input.
 */
package com.app.dev.team.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void readableFileSize() {
        assertEquals("0 B", Utils.readableFileSize(0));
        // Negative sizes format the same as zero.
        assertEquals("0 B", Utils.readableFileSize(-5));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", Utils.readableFileSize(1536));
        // 512000 / 1024 = 500, shown without decimals.
        assertEquals("500 KB", Utils.readableFileSize(512000));
    }

    @Test
    public void compareDate() {
        assertTrue(Utils.compareDate("2024-01-31", "2024-02-01") < 0);
        assertTrue(Utils.compareDate("2024-02-01", "2024-01-31") > 0);
        assertEquals(0, Utils.compareDate("2024-02-01", "2024-02-01"));
        assertEquals(0, Utils.compareDate("not a date", "2024-02-01"));
    }
}
