/*
 * Helpers for the update and tool modules: the cache folder that downloads go to, network and
 * version checks, app presence, APK install through InstallAPPService, and screen measures.
 * isAppInstalled and isNavigationBarExist go through MainActivity's static activity rather than a
 * passed context, so they need a MainActivity created first.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import com.dalrinex.MainActivity;

import java.io.File;
import java.io.IOException;

import service.InstallAPPService;

public class Util {

    /**
     * 下载文件和安装包的目录: 应用的外部缓存目录
     * */
    public static File getCacheDirectory(Context context) throws IOException {
        // getExternalCacheDir is null when shared storage is unavailable; throwing here stops
        // callers from building files on a null folder.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            throw new IOException("external storage is not available");
        }
        return dir;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means no connection.
        return info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            MainActivity.getMainActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApk(String filePath) {
        new InstallAPPService().installApk(filePath);
    }

    /**
     * 虚拟按键占去了一部分屏幕时为 true
     * */
    public static boolean isNavigationBarExist() {
        Display display = MainActivity.getMainActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        // Real metrics include the area the navigation bar takes and the shown ones do not: real
        // 1080x1920 against shown 1080x1794 means a bar of 126 px. The width check covers a bar on
        // the side.
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    /**
     * 状态栏高度(px)
     * */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A lookup id of 0 means the dimension was not found, which gives 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the cast rounds to nearest: 72 px at density 3 gives 24.5 and then 24,
        // while 74 px gives 25.17 and then 25.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
