// Version: the installed app version and the comparison with the server's version.
package com.belrovik.oneconference.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Reads the installed versionName and compares dotted version strings part by part as numbers,
 * so "6.10.0" is newer than "6.9.1".
 */
public class Version {

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when the installed version is older than serverVersion. Missing parts count as 0, so
     * "6.1" equals "6.1.0". A null or empty serverVersion means no update.
     */
    public static boolean haveUpdate(Context context, String serverVersion) {
        if (TextUtils.isEmpty(serverVersion)) {
            return false;
        }
        String[] installed = getAppVersion(context).trim().split("\\.");
        String[] server = serverVersion.trim().split("\\.");

        for (int i = 0; i < Math.max(installed.length, server.length); i++) {
            int installedPart = partAt(installed, i);
            int serverPart = partAt(server, i);
            if (installedPart != serverPart) {
                return installedPart < serverPart;
            }
        }
        return false;
    }

    /**
     * The leading digits of part i as a number; a missing part or one without digits is 0.
     */
    private static int partAt(String[] parts, int i) {
        int value = 0;
        if (i < parts.length) {
            for (char c : parts[i].trim().toCharArray()) {
                if (c < '0' || c > '9') {
                    break;
                }
                value = value * 10 + (c - '0');
            }
        }
        return value;
    }
}
