/*
 * Reads SIM, network and Wi-Fi identifiers from system services of AppActivity.mActivity, so every
 * call needs that activity to have been created. Each method looks up its service anew and keeps
 * nothing between calls.
 */
package com.cocos.game.tools;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cocos.game.AppActivity;

// Telephony and Wi-Fi facts; a value that the system refuses to give comes back as "".
public class SimUtil {
    private static TelephonyManager telephony() {
        return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId() {
        try {
            // getDeviceId throws SecurityException when the phone-state permission is missing;
            // only this method and getMacId catch it.
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSimOperator() {
        return telephony().getSimOperator();
    }

    public static String getNetworkOperator() {
        return telephony().getNetworkOperator();
    }

    public static String getNetworkCountryIso() {
        return telephony().getNetworkCountryIso();
    }

    public static String getSimType() {
        // The phone type number as text, for example "1" for a GSM phone and "0" when there is no
        // phone radio.
        return String.valueOf(telephony().getPhoneType());
    }

    public static String getMacId() {
        try {
            // The Wi-Fi service is taken from the application context, not the activity, so the
            // manager does not hold on to the activity.
            WifiManager wifi = (WifiManager) AppActivity.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (SecurityException e) {
            return "";
        }
    }
}
