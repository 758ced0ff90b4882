/*
 * Static wrappers around the default BluetoothAdapter: read its state, ask the user or the system
 * to turn the radio on or off, and start or stop device discovery. shareFile resolves which
 * activities accept ACTION_SEND and picks the first one whose package or class name contains
 * "bluetooth". isBluetooth is the name test that shareFile uses.
 */
package fentavex.android.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 蓝牙助手类
 */
public class BluetoothHelper {

    /**
     * 获得
     *
     * @return 蓝牙适配器
     */
    public static BluetoothAdapter getDefaultAdapter(){
        // Returns null on a device without Bluetooth support, and every method below dereferences
        // the result, so callers must know that the hardware exists.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 获得状态
     *
     * @return 状态
     */
    public static int getState() {
        return getDefaultAdapter().getState();
    }

    /**
     * 判断是否打开
     *
     * @return true:已打开。false:未打开
     */
    public static boolean isEnabled() {
        // Only STATE_ON counts, so while the radio is STATE_TURNING_ON this still returns false.
        return getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * 请求打开
     */
    public static void requestOpen(Context context) {
        // Shows the system dialog that asks the user to turn Bluetooth on; the caller learns
        // nothing of the answer.
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        context.startActivity(enabler);
    }

    /**
     * 请求打开
     */
    public static void requestOpenForResult(Activity context, int requestCode) {
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice arrives in the activity's onActivityResult under the given
        // requestCode.
        context.startActivityForResult(enabler,requestCode);
    }

    /**
     * 打开
     *
     * @return 是否执行成功
     */
    public static boolean open() {
        // Turns the radio on without asking the user; true only means the change began, since the
        // state switches asynchronously.
        return getDefaultAdapter().enable();
    }

    /**
     * 关闭
     *
     * @return 是否执行成功
     */
    public static boolean close() {
        return getDefaultAdapter().disable();
    }

    /**
     * 开始发现其它蓝牙设备。
     *
     * @return 是否执行成功
     */
    public static boolean startDiscovery() {
        return getDefaultAdapter().startDiscovery();
    }

    /**
     * 取消发现其它蓝牙设备。
     *
     * @return 是否执行成功
     */
    public static boolean cancelDiscovery() {
        return getDefaultAdapter().cancelDiscovery();
    }

    /**
     * 发送文件
     *
     * @param file 文件
     */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");

        //过滤蓝牙
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // The first match wins; if none matches, the intent stays implicit and the system
            // resolves the target instead.
            if (isBluetooth(activityInfo.packageName) || isBluetooth(activityInfo.name)) {
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                break;
            }
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(intent);
    }

    /**
     * 使用
     */
    public void use(Activity context) {
    }

    /**
     * 判断蓝牙
     *
     * @param value 字符串
     * @return true:是。false:否
     */
    private static boolean isBluetooth(String value) {
        // Case-insensitive substring test: "com.android.bluetooth" gives true, and a null or empty
        // value gives false.
        return TextUtils.isEmpty(value) ? false : value.toLowerCase(Locale.getDefault()).contains("bluetooth");
    }
}
