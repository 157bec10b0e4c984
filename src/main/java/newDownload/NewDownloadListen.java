/*
 * Turns download outcomes into React Native device events for the JS side. The event name is the
 * event kind with the file name appended, so JS must subscribe once per file, for example to
 * "downloadOnComplete" plus "app.apk". Each event carries a small string map. Every method builds
 * the map and sends it through the ReactContext given to the constructor.
 */
package newDownload;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class NewDownloadListen {

    private ReactContext mReactContext;

    /**
     * Emits through RCTDeviceEventEmitter, so only JS listeners registered under this exact name
     * receive the map.
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }



    public NewDownloadListen(ReactContext reactContext) {
        mReactContext = reactContext;
    }


    // 下载完成后触发
    public void onComplete(File outputFile,String name) {
        WritableMap map = Arguments.createMap();
        // Sends the full path, so JS can open the file directly, while the cancel event below
        // sends only the file name.
        map.putString("onCompleteData", outputFile.getPath());
        String eventName = "downloadOnComplete"+ name;
        sendEvent(mReactContext, eventName, map);

    }

    // 下载失败后触发
    public void error(Exception e,String name) {
        WritableMap map = Arguments.createMap();
        map.putString("errorData", e.toString());
        String eventName = "downloadError" + name;
        sendEvent(mReactContext, eventName, map);

    }

    // 下载中取消后触发
    public void cancel(File outputFile,String name) {
        WritableMap map = Arguments.createMap();
        map.putString("cancelData", outputFile.getName());
        String eventName = "downloadCancel" + name;
        sendEvent(mReactContext, eventName, map);

    }

    // 下载加载中触发
    public void onloading(long contentLength, long CurrentLength,String name) {
        WritableMap map = Arguments.createMap();
        // Byte counts are sent as strings rather than numbers, so JS must parse them before
        // computing a percentage.
        map.putString("totalBytes",String.valueOf(contentLength));
        map.putString("receiveBytes",String.valueOf(CurrentLength));
        map.putString("fileName",name);
        String eventName = "downloadLoading"+ name;
        sendEvent(mReactContext, eventName, map);

    }
}
