package com.dalrinex;

import com.facebook.react.bridge.ReactContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on Robolectric's device: launches MainActivity under MainApplication, then plays
 * JavaScript, calling native methods by their JS names and printing each promise result and device event.
 * Not in the default test run: mvn -B -ntp -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void run(ReactContext js, String module, String method, Object... args) throws Exception {
        String call = module + "." + method;
        try {
            // Each call waits up to 10 seconds. A rejection is only printed, but a timeout ends
            // the whole run.
            System.out.println(call + " -> " + js.callNativeMethod(module, method, args).get(10, TimeUnit.SECONDS));
        } catch (ExecutionException e) {
            System.out.println(call + " rejected: " + e.getCause().getMessage());
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext js = activity.getCurrentReactContext();
        // Events print from whichever thread emits them, so they may interleave with call results.
        js.setDeviceEventEmitter((eventName, data) -> System.out.println("event " + eventName + " " + data));

        run(js, "Update", "getVersion");
        run(js, "NewUpdateModule", "AESDecrypt", "0403d39865fb94007ee726b9e5a36b5894824f8680708d1619603f7d6c534440", "0123456789abcdef");
        // A key this short is rejected, with a message starting with "error: ".
        run(js, "NewUpdateModule", "AESDecrypt", "00", "short key");
        run(js, "Update", "findFilePath", "app.apk");
        run(js, "ApkModule", "isAppInstalled", "com.dalrinex");
        run(js, "ApkModule", "getFullHeight");
        // Truncated JSON: the call itself resolves, and the failure arrives later as a download
        // error event.
        run(js, "Update", "download", "{\"urls\":", "app.apk", "");
        // Run last, since it removes the start marker that decides whether the next launch keeps
        // the hot-update bundle.
        run(js, "startCheck", "deleteFile");
    }
}
