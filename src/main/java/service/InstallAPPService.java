/*
 * Installs the APK named by the "apkPath" extra, on the IntentService worker thread. From Android
 * 8.0 it first checks whether the app may request package installs and, if not, asks through
 * PermissionController. The listener installs when permission is granted, or opens the
 * unknown-sources settings screen when it is denied. installApk then hands the file to the system
 * installer through an ACTION_VIEW intent.
 */
package service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dalrinex.MainActivity;
import com.dalrinex.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import util.PermissionController;

public class InstallAPPService extends IntentService {

    private static final String TAG = "InstallAPPService";
    /**
     * Request code for the unknown-sources settings screen that opens on denial.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 1314;

    public InstallAPPService() {
        super("InstallAPPService");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private PermissionController.RequestPermissionListener installPackagesPermissionListener(final Activity activity, final String apkPath) {
        return new PermissionController.RequestPermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                installApk(apkPath);
            }

            @Override
            public void onDenied(List<String> permissions) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.putExtra("apkPath", apkPath);
                activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkPath = intent.getStringExtra("apkPath");
        Log.d(TAG, "apkPath: " + apkPath);

        // android 8.0 必须申请“安装未知应用程序”的权限，若无，进入系统设置-应用-特殊应用设置，引导用户打开此权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installApk(apkPath);
            return;
        }

        if (!getPackageManager().canRequestPackageInstalls()) {

            final MainActivity activity = MainActivity.getMainActivity();
            PermissionController.requestInstallPackages(activity, installPackagesPermissionListener(activity, apkPath));

        } else {
            installApk(apkPath);
        }
    }

    /**
     * Returns true once the installer activity has been started. On any exception it deletes the
     * APK file, logs the error and returns false. The callers shown here ignore the result.
     */
    public Boolean installApk(String apkPath) {
        File file = new File(apkPath);
        try {
            try {
                // Sets mode 644 (owner read-write, others read) on the APK. The process is started
                // but not awaited, and a failure to start it is only logged.
                new ProcessBuilder("chmod", "644", apkPath).start();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //获取文件file的URI
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            else {
                // From Android 7.0 a content URI is used instead, with the package name plus
                // ".provider" as its authority, which must match a declared FileProvider. The read
                // grant flag lets the installer open it.
                Uri fileUri = FileProvider.getUriForFile(MainApplication.getsActivity(), MainApplication.getsActivity().getPackageName() + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            }
            MainApplication.getsActivity().startActivity(intent);
            return true;
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }

            Log.e(TAG, e.getMessage(), e);

            return false;
        }
    }
}
