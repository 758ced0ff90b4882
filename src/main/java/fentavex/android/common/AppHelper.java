/*
 * Builds a text report of every installed package, numbered from 1, with its label, package name
 * and source directory, and prints it to standard output. For packages labelled "蓝牙" or "Bluetooth
 * Share" it also lists their activity class names.
 */
package fentavex.android.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppHelper {

    public static void getApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_ACTIVITIES makes each PackageInfo carry its activities array, which the Bluetooth
        // branch below reads.
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_INTENT_FILTERS | PackageManager.GET_ACTIVITIES);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            PackageInfo packInfo = list.get(i);
            ApplicationInfo appInfo = packInfo.applicationInfo;
            CharSequence label = appInfo.loadLabel(pm);
            // Numbers start at 1, so the third package yields a line such as
            // "3、Label[pkg.name]:/path/base.apk".
            sb.append(i + 1 + "、");
            sb.append(label);
            sb.append("[" + packInfo.packageName + "]");
            sb.append(":" + appInfo.publicSourceDir);
            sb.append("\n");
            if (label.equals("蓝牙") || label.equals("Bluetooth Share")) {
                // activities is only filled when the query asked for them
                if (packInfo.activities != null) {
                    for (ActivityInfo ai : packInfo.activities) {
                        sb.append(ai.name);
                        sb.append("\n");
                    }
                }
                sb.append("\n");
            }
            // A blank line separates each package entry from the next.
            sb.append("\n");
        }
        // The report goes to System.out only; nothing is returned.
        System.out.println(sb);
    }
}
