/*
 * Tests ApkModule's device tools, ShareImage's chooser and TIM sharing through the JS bridge.
 * Robolectric's package manager has no system chooser and no TIM app, so the TIM tests add both
 * first. Activities the modules start are read back from the activity's shadow, and chosen unwraps
 * the intent a chooser carries.
 */
package com.dalrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import util.Util;

/** ApkModule, ShareImage and TIM. */
public class ToolsAndShareTest extends AppHarness {

    /**
     * The qualifiers give a 360x640 dp screen at density 3, which is 1080x1920 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void apkModuleTools() throws Exception {
        // The app's own package counts as installed; an unknown name resolves false instead of
        // rejecting.
        assertEquals(true, call("ApkModule", "isAppInstalled", "com.dalrinex"));
        assertEquals(false, call("ApkModule", "isAppInstalled", "com.example.absent"));

        // The APK must lie in the cache folder, which the FileProvider exposes as its download
        // path; assertInstallerFor checks the content URI.
        File apk = new File(Util.getCacheDirectory(activity), "other.apk");
        assertTrue(apk.createNewFile());
        call("ApkModule", "openApk", apk.getPath());
        assertInstallerFor(apk, shadowOf(activity).getNextStartedActivity());

        // False means the real and shown display sizes are equal here. getFullHeight answers in
        // dp: (1920 − 72) / 3 = 616.
        assertEquals(false, call("ApkModule", "isNavigationBarExist"));
        // 1920 px less a 24 dp status bar (72 px) at density 3
        assertEquals(616, call("ApkModule", "getFullHeight"));
    }

    @Test
    public void shareImageOpensAChooserForResult() throws Exception {
        // The file URI is passed on as given, and the chooser is started for result with request
        // code 100.
        call("ShareImage", "share", "file:///sdcard/shot.png");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        Intent send = chosen(started.intent);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Checks that the intent is a chooser, then returns the intent it wraps in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** What a device has and Robolectric's lacks: the system chooser, and here the TIM app. */
    private void giveDeviceChooserAndTim() {
        // A ChooserActivity with an ACTION_CHOOSER filter gives the chooser intent an activity to
        // resolve to, and a bare PackageInfo is enough for TIM to count as installed.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addActivityIfNotPresent(chooser);
        packageManager.addIntentFilterForActivity(chooser, filter);
        PackageInfo tim = new PackageInfo();
        tim.packageName = "com.tencent.tim";
        packageManager.installPackage(tim);
    }

    private Intent sharedToTim(Map<String, Object> data) throws Exception {
        // shareToTIM resolves null and starts a plain chooser, not for result, whose inner intent
        // is aimed at TIM's package.
        assertNull(call("TIM", "shareToTIM", data));
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.tencent.tim", send.getPackage());
        return send;
    }

    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void shareToTimSendsTextOrStreamByType() throws Exception {
        giveDeviceChooserAndTim();
        Intent text = sharedToTim(map("type", "text", "title", "T", "description", "D", "webpageUrl", "https://example.com/"));
        assertEquals("text/plain", text.getType());
        // Text sharing joins title, description and webpageUrl with newlines.
        assertEquals("T\nD\nhttps://example.com/", text.getStringExtra(Intent.EXTRA_TEXT));

        // A missing type is treated as text.
        assertEquals("text/plain", sharedToTim(map("title", "no type is text")).getType());

        Intent image = sharedToTim(map("type", "image", "imageUrl", "file:///sdcard/shot.png"));
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("file:///sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToTimWithoutContentSendsNothing() throws Exception {
        giveDeviceChooserAndTim();
        // Text with no title, description or URL, and a non-text type with no imageUrl, both
        // resolve null and start no chooser.
        assertNull(call("TIM", "shareToTIM", map("type", "text")));
        assertNull(call("TIM", "shareToTIM", map("type", "video", "title", "a stream needs imageUrl")));
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertNotEquals(Intent.ACTION_CHOOSER, last.getAction());
    }
}
