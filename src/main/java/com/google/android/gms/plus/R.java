package com.google.android.gms.plus;

/**
 * Resource IDs for the Google Play Services Plus API.
 */
public final class R {
    private R() {

    }

    /**
     * Resource IDs for Plus drawables.
     */
    public static final class drawable {
        private drawable() {

        }

        public static final int ic_plusone_medium_off_client = 0x7f07008c;
        public static final int ic_plusone_small_off_client = 0x7f07008d;
        public static final int ic_plusone_standard_off_client = 0x7f07008e;
        public static final int ic_plusone_tall_off_client = 0x7f07008f;
    }
}
