/*
 * React Native module "NewUpdateModule" for app updates. It reports the installed version,
 * downloads named files into Util's cache directory, reports partial progress, and finds or
 * removes those files. It also passes an APK to InstallAPPService and runs AES decryption through
 * EncryptUtil. mDownloadManager holds one NewDownloadManager per name: download creates it, later
 * calls with that name reuse it, and cancel drops it. Results go back through promises, except for
 * download, which reports through a NewDownloadListen.
 */
package telneBex.newUpdate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalrinex.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import newDownload.NewDownloadListen;
import newDownload.NewDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

/**
 * 新的下载接口 <br>
 * */
public class NewUpdateModule extends ReactContextBaseJavaModule {
    private static String TAG = "NewUpdateApk";

    private ReactContext reactContext;
    /**
     * Keyed by download name; an entry exists from the first download of that name until cancel.
     */
    private Map<String, NewDownloadManager> mDownloadManager = new HashMap<>();

    public NewUpdateModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "NewUpdateModule";
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        JSONObject object = new JSONObject();
        try {
            // Both values go back as one JSON string with the keys versionCode and versionName,
            // not as a native map.
            object.put("versionCode", Util.getVersionCode(MainActivity.getMainActivity()));
            object.put("versionName", Util.getVersionName(MainActivity.getMainActivity()));
            promise.resolve(object.toString());
        }catch (Exception e) {
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * 下载文件<br>
     * */
    @ReactMethod
    public void download(String urlConfig, String name, String md5) {
        // A new listener is built on each call, but an existing manager keeps the listener it was
        // created with. Later listeners therefore only report JSON parse errors.
        NewDownloadListen downloadListen = new NewDownloadListen(reactContext);
        try {
            final JSONObject config = new JSONObject(urlConfig);
            // urlConfig must be a JSON object holding a "urls" array. Without one, the call is
            // only logged and no listener callback fires.
            if (config.has("urls")) {
                JSONArray array = (JSONArray)config.get("urls");

                //创建下载管理器
                if (mDownloadManager.get(name) == null) {
                    mDownloadManager.put(name, new NewDownloadManager(MainActivity.getMainActivity(), array, name, downloadListen));
                }

                mDownloadManager.get(name).startDownload(md5);
            }else {
                Log.e(TAG, "this is no urls");
            }
        } catch (JSONException e) {
            downloadListen.error(e, name);
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 查看已经下载的进度
     * */
    @ReactMethod
    public void alreadyDownload(String name, String urlConfig, Promise promise) {
        try {
            File saveDir = Util.getCacheDirectory(MainActivity.getMainActivity());

            // Partial data lives in name + ".file"; for example, the name "app" reads app.file in
            // the cache directory.
            File tmpFile = new File(saveDir, name + ".file");

            // urlConfig is parsed before the file check, so malformed JSON rejects even when
            // nothing has been downloaded. A missing "urls" key also rejects, through the catch.
            final JSONObject config = new JSONObject(urlConfig);

            // Resolves null when the partial file is missing or when renaming it to its own path
            // fails. Otherwise it resolves JSON text {"mCurr": bytes on disk, "total": the length
            // from NewDownloadManager.getTotalLength}.
            if (!tmpFile.exists() || !tmpFile.renameTo(tmpFile)) {
                promise.resolve(null);
            }else {
                JSONArray array = (JSONArray)config.get("urls");
                JSONObject object = new JSONObject();
                long currLength = tmpFile.length();
                long total = NewDownloadManager.getTotalLength(array, name);
                object.put("mCurr", currLength);
                object.put("total", total);
                promise.resolve(object.toString());
            }
        }catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * 查找文件路径<br>
     * */
    @ReactMethod
    public void findFilePath(String fileName, Promise promise) {
        try {
            File saveDir = Util.getCacheDirectory(MainActivity.getMainActivity());

            File file = new File(saveDir, fileName);
            if (file.exists()) {
                promise.resolve(file.getPath());
            }else {
                promise.resolve(null);
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * 取消当前下载<br>
     * */
    @ReactMethod
    public void cancel(String name, Promise promise) {
        try {
            // An unknown name is not an error; the promise resolves null either way.
            if (mDownloadManager.get(name) != null) {
                mDownloadManager.get(name).close();
                mDownloadManager.remove(name);
            }
            promise.resolve(null);
        }catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * 安装APK<br>
     * */
    @ReactMethod
    public void installAPP(String filePath, Promise promise) {
        try {
            Context context = MainActivity.getMainActivity().getApplicationContext();
            Intent i = new Intent(context, InstallAPPService.class);
            i.putExtra("apkPath", filePath);
            // Resolves as soon as the service start is requested, before any installer screen
            // appears or the permission flow finishes.
            MainActivity.getMainActivity().startService(i);
            promise.resolve(null);
        }catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * aes解密<br>
     * */
    @ReactMethod
    public void AESDecrypt(String content, String key, Promise promise) {
        try {
            promise.resolve(EncryptUtil.AESDecrypt(content, key));
        }catch (Exception e) {
            // Rejects with e.toString(), so JavaScript gets the exception class as well as its
            // message.
            promise.reject("error", e.toString());
        }
    }

    /**
     * 删除文件<br>
     * */
    @ReactMethod
    public void removeFile(String fileName, Promise promise) {
        try {
            File saveDir = Util.getCacheDirectory(MainActivity.getMainActivity());

            File file = new File(saveDir, fileName);
            // Resolves null after deleting the file, or resolves the file's path when no such file
            // exists.
            if (file.exists()) {
                file.delete();
                promise.resolve(null);
            }else {
                promise.resolve(file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
