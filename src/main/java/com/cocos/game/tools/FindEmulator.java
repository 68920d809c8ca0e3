/*
 * Tells apart an emulator from a device by build values alone. Any one of the seven checks makes
 * the result true, for example a HARDWARE value of ranchu or a FINGERPRINT beginning with generic.
 */
package com.cocos.game.tools;

import android.content.Context;
import android.os.Build;

public class FindEmulator {
    // True when the device's build values are an emulator's.
    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.BRAND.startsWith("generic") || Build.DEVICE.startsWith("generic")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.MODEL.contains("Emulator");
    }
}
