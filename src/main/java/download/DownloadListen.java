/*
 * Turns download outcomes into React Native device events: each callback builds a map of string
 * values and emits it through the JS device event emitter of the context given at construction.
 * Byte counts are sent as strings, not numbers, so JS listeners must parse them.
 */
package download;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class DownloadListen {

	private ReactContext mReactContext;
	
	private void sendEvent(ReactContext reactContext,
			String eventName,
			@Nullable WritableMap params) {
		reactContext
			.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
			.emit(eventName, params);
	}
	
	public DownloadListen(ReactContext aReactContext) {
		mReactContext = aReactContext;
	}
	
	public void onComplete(File file) {
		WritableMap params = Arguments.createMap();
		params.putString("onCompleteData",file.getPath());
		sendEvent(mReactContext, "downloadOnComplete", params);
	}

	public void error(Exception e) {
		WritableMap params = Arguments.createMap();
		// JS receives the exception's toString text, which is the class name plus any message.
		params.putString("errorData",e.toString());
		sendEvent(mReactContext, "downloadError", params);
	}

	public void cancel(File file) {
		WritableMap params = Arguments.createMap();
		// Only the file name is sent here, while onComplete sends the full path.
		params.putString("cancelData",file.getName());
		sendEvent(mReactContext, "downloadCancel", params);
	}

	public void onloading(long total, long curr) {
		WritableMap params = Arguments.createMap();
		params.putString("totalBytes",String.valueOf(total));
		params.putString("receiveBytes",String.valueOf(curr));
		sendEvent(mReactContext, "downloadLoading", params);

	}
}
