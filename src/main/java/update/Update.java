/*
 * Exposes app-update operations to JavaScript as a React Native native module, registered under
 * the name returned by getName. JS callers can read the installed version, start a download from a
 * list of URLs into a cache file, cancel it, look up or remove cached files, install a downloaded
 * package and decrypt AES-encrypted strings. Results go back through Promises. The exception is
 * download, which reports through a DownloadListen built on the React context. The only state kept
 * between calls is the current DownloadManager: download replaces it and cancel closes it.
 */
package update;

import android.util.Log;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalrinex.MainActivity;

import download.DownloadListen;
import download.DownloadManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

public class Update extends ReactContextBaseJavaModule {
    /**
     * Holds the current download manager; it is null before any download and after cancel.
     */
    private DownloadManager mDownloadManager = null;
    private ReactContext reactContext;
    private static String TAG = "UpdateApk";

    public Update(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getVersion(Promise result){
        // The version is resolved as a JSON string with versionCode and versionName keys, not as a
        // map, so JS must parse it.
        JSONObject version = new JSONObject();
        try {
            version.put("versionCode",Util.getVersionCode(MainActivity.getMainActivity()));
            version.put("versionName",Util.getVersionName(MainActivity.getMainActivity()));
            result.resolve(version.toString());
        } catch (Exception e) {
            // Any failure in the two lookups rejects with code "error" and the exception message.
            result.reject("error",e.getMessage());
        }
    }
    /**
     * Takes no Promise. A config without "urls" is only logged, and malformed JSON is passed to
     * listen.error as well as logged.
     */
    @ReactMethod
    public void download(String downloadConfig,String cacheFileName,String md5){
        // The listener is built before parsing, so a JSON parse failure can still be reported
        // through it.
        DownloadListen listen = new DownloadListen(reactContext);
        try {
            JSONObject downloadInfo = new JSONObject(downloadConfig);
            if(downloadInfo.has("urls")){
                // A "urls" value that is not an array makes this cast throw ClassCastException,
                // which the catch below does not handle.
                JSONArray urls = (JSONArray)downloadInfo.get("urls");
                if(mDownloadManager != null){
                    mDownloadManager = null;
                }
                // The new manager replaces any earlier one; cacheFileName and the expected md5 are
                // handed on to it unchanged.
                mDownloadManager = new DownloadManager(MainActivity.getMainActivity(),urls,cacheFileName,listen);
                mDownloadManager.startDownload(md5);
            }else{
                Log.e(TAG,"this is no urls");
            }

        } catch (JSONException e) {
            listen.error(e);
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Resolves the path of fileName inside the cache directory, or null if no such file exists; an
     * IOException while locating the directory rejects the promise.
     */
    @ReactMethod
    public void findFilePath(String fileName,Promise result){
        File cacheDir = null;
        try {
            cacheDir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File needFile = new File(cacheDir,fileName);
            if(!needFile.exists()){
                result.resolve(null);
                needFile.delete();
                return;
            }
            result.resolve(needFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            result.reject("error",e.getMessage());
        }

    }


    /**
     * Resolves null even when nothing is running, so JS can call it at any time.
     */
    @ReactMethod
    public void cancel(Promise result){
        try {
            if(mDownloadManager != null){
                mDownloadManager.close();
                mDownloadManager = null;
            }
            result.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.reject("error",e.getMessage());
        }
    }

    /**
     * Resolves only when installApk returns true, and only then calls deleteJsBundle with the main
     * activity; a false return rejects with "install failed".
     */
    @ReactMethod
    public void installAPP(String filePath,Promise result){
        InstallAPPService installAPPService = new InstallAPPService();
        if(installAPPService.installApk(filePath)){
            ReactNativeAutoUpdater.deleteJsBundle(MainActivity.getMainActivity());
            result.resolve(null);
        }else{
            result.reject("error","install failed");
        }
    }

    /**
     * Any failure, such as a key that is not 16 characters, rejects with the exception's toString,
     * which also carries its class name.
     */
    @ReactMethod
    public void AESDecrypt(String content,String key,Promise result){
        try {
            result.resolve(EncryptUtil.AESDecrypt(content,key));
        } catch (Exception e) {
            result.reject("error",e.toString());
        }
    }

    /**
     * 带文件名删除
     * */
    @ReactMethod
    public void removeFile(String fileName,Promise result){
        // An existing file is deleted and null is resolved; a missing file resolves with the path
        // that was looked up.
        File cacheDir = null;
        try {
            cacheDir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File needFile = new File(cacheDir,fileName);
            if(needFile.exists()){
                needFile.delete();
                result.resolve(null);
                return;
            }
            result.resolve(needFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            result.reject("error",e.getMessage());
        }
    }

    /**
     * JS reaches this module by this name through NativeModules.
     */
    @Override
    public String getName() {
        return "Update";
    }


    /**
     * Returning true lets this module replace another native module registered under the same
     * name.
     */
    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

}
