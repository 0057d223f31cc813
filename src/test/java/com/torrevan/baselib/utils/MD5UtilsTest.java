package com.torrevan.baselib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilsTest {

    @Test
    public void hashesAsThirtyTwoLowercaseHexDigits() {
        // The empty text's digest has bytes under 0x10 (00, 04, 09), which keep their leading 0.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.getMd5Str(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
    }
}
