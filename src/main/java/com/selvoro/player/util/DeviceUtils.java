/*
 * Static device helpers: an SDK-version check, a per-device MD5 fingerprint and a first-letter
 * capitalizer.
 */
package com.selvoro.player.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

@SuppressWarnings("UnusedDeclaration") public final class DeviceUtils {

    public final static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static final String deviceHash(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String deviceId = Build.MANUFACTURER + Build.MODEL;
        // ANDROID_ID, then manufacturer, then model are concatenated. The result is the
        // 32-character lowercase hex MD5, which stays the same on one device while ANDROID_ID does
        // not change.
        final String hash = androidId + deviceId;
        return new String(Hex.encodeHex(DigestUtils.md5(hash.getBytes())));
    }

    public final static String capitalize(String string) {
        // Null or empty input returns an empty string rather than null.
        if (string == null || string.length() == 0) {
            string = "";

        } else {
            char c = string.charAt(0);
            // Only the first character changes, so "player" becomes "Player" and the rest is kept
            // as is.
            if (!Character.isUpperCase(c)) {
                string = Character.toUpperCase(c) + string.substring(1);
            }
        }

        return string;
    }

}
