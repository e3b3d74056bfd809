/*
 * Exposes the running device's API level through getSdkVersion and mirrors the platform API level
 * numbers as plain int constants in Codes, so callers can write checks such as getSdkVersion() >=
 * Codes.HONEYCOMB. Every class, method and constant here carries ApiLevel with minVersion 6.
 */
package com.veldetia.takephoto;

import android.os.Build;

import com.veldetia.takephoto.annotation.ApiLevel;

/**
 * Build/os version constants.
 */
@ApiLevel(minVersion=6)
public class BuildCompat {

    @ApiLevel(minVersion=6)
    public static int getSdkVersion() {
        // Reads the level of the device the app runs on, not the one it was built against; for
        // example, on an API 16 device this returns 16, so a check against Codes.JELLY_BEAN passes
        // and one against Codes.JELLY_BEAN_MR1 fails.
        return Build.VERSION.SDK_INT;
    }


    /**
     * These are static final int literals, so they are compile-time constants copied into callers,
     * and comparisons against them never read Build.VERSION_CODES at runtime.
     */
    @ApiLevel(minVersion=6)
    public static class Codes {

        /**
         * CUR_DEVELOPMENT is 10000; the others are API levels 1 to 17, as in Build.VERSION_CODES.
         */
        @ApiLevel(minVersion=6)
        public static final int CUR_DEVELOPMENT = 10000;

        @ApiLevel(minVersion=6)
        public static final int BASE = 1;

        @ApiLevel(minVersion=6)
        public static final int BASE_1_1 = 2;

        @ApiLevel(minVersion=6)
        public static final int CUPCAKE = 3;

        @ApiLevel(minVersion=6)
        public static final int DONUT = 4;

        @ApiLevel(minVersion=6)
        public static final int ECLAIR = 5;

        @ApiLevel(minVersion=6)
        public static final int ECLAIR_0_1 = 6;

        @ApiLevel(minVersion=6)
        public static final int ECLAIR_MR1 = 7;

        @ApiLevel(minVersion=6)
        public static final int FROYO = 8;

        @ApiLevel(minVersion=6)
        public static final int GINGERBREAD = 9;

        @ApiLevel(minVersion=6)
        public static final int GINGERBREAD_MR1 = 10;

        @ApiLevel(minVersion=6)
        public static final int HONEYCOMB = 11;

        @ApiLevel(minVersion=6)
        public static final int HONEYCOMB_MR1 = 12;

        @ApiLevel(minVersion=6)
        public static final int HONEYCOMB_MR2 = 13;

        @ApiLevel(minVersion=6)
        public static final int ICE_CREAM_SANDWICH = 14;

        @ApiLevel(minVersion=6)
        public static final int ICE_CREAM_SANDWICH_MR1 = 15;

        @ApiLevel(minVersion=6)
        public static final int JELLY_BEAN = 16;

        @ApiLevel(minVersion=6)
        public static final int JELLY_BEAN_MR1 = 17;
    }


}
