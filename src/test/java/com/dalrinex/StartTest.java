/*
 * Tests the launch path: the app runs as MainApplication, every JS module is registered, storage
 * permission is requested and each answer has its effect, and the start check deletes a hot-update
 * bundle after a start that never reached JS. Each test begins from the activity AppHarness
 * launched, whose storage dialog is still open.
 */
package com.dalrinex;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHarness {
    /**
     * Write comes before read; the request is compared in this order, and answers are matched to
     * names by position.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    @Test
    public void startRegistersModulesAndDeniedStorageFinishes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        for (String name : new String[]{"Update", "NewUpdateModule", "ApkModule", "ShareImage", "startCheck", "TIM", "BaiduMJT"}) {
            assertNotNull(name, reactContext.getNativeModule(name));
        }
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        answerPermissions(activity, PERMISSION_DENIED, PERMISSION_DENIED);
        // Denied storage finishes the activity instead of running without it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void partlyDeniedStorageFinishesAndGrantedKeepsRunning() {
        // Write granted but read denied: one missing permission is enough to finish.
        answerPermissions(activity, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertTrue(activity.isFinishing());

        // the next start asks only for what is still missing
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single answer fits the one-name request; the earlier write grant still holds.
        answerPermissions(next, PERMISSION_GRANTED);
        assertFalse(next.isFinishing());
    }

    @Test
    public void startCheckDeletesBundleWhenLastStartNeverReachedJs() throws Exception {
        File marker = new File(activity.getDir("jscheck", Context.MODE_PRIVATE), "checkFile.text");
        File bundle = new File(activity.getFilesDir(), ReactNativeAutoUpdater.JS_BUNDLE_LOCAL_FILE);
        assertTrue(bundle.createNewFile());
        // A start leaves this marker; JS's startCheck.deleteFile removes it to show that JS was
        // reached.
        assertTrue(marker.exists());

        call("startCheck", "deleteFile");
        assertFalse(marker.exists());
        // A start after JS was reached writes the marker again and keeps the bundle.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(marker.exists());
        assertTrue(bundle.exists());

        // No deleteFile ran after the last start, so this start finds the marker and deletes the
        // bundle.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(bundle.exists());
    }
}
