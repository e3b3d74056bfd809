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
        // Read on every call, so it reports the running device's API level.
        return Build.VERSION.SDK_INT;
    }


    @ApiLevel(minVersion=6)
    public static class Codes {

        /**
         * CODE_BASE is 10000. Each CODE_n below equals n, from 1 to 17.
         */
        @ApiLevel(minVersion=6)
        public static final int CODE_BASE = 10000;

        @ApiLevel(minVersion=6)
        public static final int CODE_1 = 1;

        @ApiLevel(minVersion=6)
        public static final int CODE_2 = 2;

        @ApiLevel(minVersion=6)
        public static final int CODE_3 = 3;

        @ApiLevel(minVersion=6)
        public static final int CODE_4 = 4;

        @ApiLevel(minVersion=6)
        public static final int CODE_5 = 5;

        @ApiLevel(minVersion=6)
        public static final int CODE_6 = 6;

        @ApiLevel(minVersion=6)
        public static final int CODE_7 = 7;

        @ApiLevel(minVersion=6)
        public static final int CODE_8 = 8;

        @ApiLevel(minVersion=6)
        public static final int CODE_9 = 9;

        @ApiLevel(minVersion=6)
        public static final int CODE_10 = 10;

        @ApiLevel(minVersion=6)
        public static final int CODE_11 = 11;

        @ApiLevel(minVersion=6)
        public static final int CODE_12 = 12;

        @ApiLevel(minVersion=6)
        public static final int CODE_13 = 13;

        @ApiLevel(minVersion=6)
        public static final int CODE_14 = 14;

        @ApiLevel(minVersion=6)
        public static final int CODE_15 = 15;

        @ApiLevel(minVersion=6)
        public static final int CODE_16 = 16;

        @ApiLevel(minVersion=6)
        public static final int CODE_17 = 17;
    }


}
