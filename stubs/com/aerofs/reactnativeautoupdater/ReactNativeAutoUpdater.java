// Replacement for the hot-update library's ReactNativeAutoUpdater (see README, stubs/), whose published
// version has no deleteJsBundle. A downloaded JS bundle lives in the app's files folder under
// JS_BUNDLE_LOCAL_FILE, and the app loads it instead of its built-in one while it is there.
package com.aerofs.reactnativeautoupdater;

import android.content.Context;

import java.io.File;

public class ReactNativeAutoUpdater {
    public static final String JS_BUNDLE_LOCAL_FILE = "main.android.jsbundle";

    /** Deletes the downloaded bundle, so the next start loads the built-in one. */
    public static void deleteJsBundle(Context context) {
        new File(context.getFilesDir(), JS_BUNDLE_LOCAL_FILE).delete();
    }
}
