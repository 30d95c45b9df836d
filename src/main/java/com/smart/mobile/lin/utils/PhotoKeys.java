/*
 * A table of constants only: the keys run in digit order, so a digit from 0 to 9 can index them
 * directly, and other values throw.
 */
package com.smart.mobile.lin.utils;

/**
 * Preference keys of the photo files for the keypad digits: PATH_KEYS[d] holds the path for digit d.
 */
public final class PhotoKeys {

    public static final String[] PATH_KEYS = { "key_photo_0", "key_photo_1", "key_photo_2",
        "key_photo_3", "key_photo_4", "key_photo_5", "key_photo_6", "key_photo_7", "key_photo_8",
        "key_photo_9"
    };

    private PhotoKeys() {
    }
}
