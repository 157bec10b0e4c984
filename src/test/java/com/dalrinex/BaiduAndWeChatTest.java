/*
 * Tests BaiduMJT's start flow and the two WeChat callback activities. BaiduMJT.start needs storage
 * permission, so each start test first denies the dialog that MainActivity raised at launch and
 * then answers the dialog that start raises. The messages logged under the StatService tag show
 * which calls reached the stat service and in what order.
 */
package com.dalrinex;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dalrinex.wxapi.WXEntryActivity;
import com.dalrinex.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** BaiduMJT and the WeChat callback activities. */
public class BaiduAndWeChatTest extends AppHarness {

    private static List<String> logged(String tag) {
        // Messages logged under the tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The start's own storage dialog is denied, so BaiduMJT.start asks again; the answer is given. */
    private CompletableFuture<Object> startBaidu(Map<String, Object> config, int... answer) {
        // Denies both storage permissions at launch so that they are still missing when start
        // runs.
        answerPermissions(activity, PERMISSION_DENIED, PERMISSION_DENIED);
        CompletableFuture<Object> started = reactContext.callNativeMethod("BaiduMJT", "start", config);
        // The promise must stay open while start's own permission dialog is unanswered.
        assertFalse(started.isDone());
        answerPermissions(activity, answer);
        return started;
    }

    @Test
    public void baiduStartWithStorageGrantedConfiguresAndStartsStatService() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("screen", "home");
        attributes.put("count", 3);
        call("BaiduMJT", "logEvent", "early", "label", attributes);
        call("BaiduMJT", "pageStart", "home");

        Map<String, Object> config = new HashMap<>();
        config.put("channel", "store");
        config.put("appKey", "key");
        config.put("logStrategy", 1);
        // A null result resolves the promise. In the expected log, the pageStart made before start
        // appears but the early logEvent does not. The config is applied in order (channel,
        // strategy 1 as ONCE_A_DAY, app key) before start, and the event keeps only the screen
        // attribute.
        assertNull(startBaidu(config, PERMISSION_GRANTED, PERMISSION_GRANTED).get(10, TimeUnit.SECONDS));
        call("BaiduMJT", "logEvent", "opened", "label", attributes);

        assertEquals(Arrays.asList("onPageStart[home]", "setAppChannel[store, true]", "setSendLogStrategy[ONCE_A_DAY, 1]",
                "setAppKey[key]", "start[]", "onEvent[opened, label, 1, {screen=home}]"), logged("StatService"));
    }

    @Test
    public void baiduStartWithStorageDeniedRejects() throws Exception {
        CompletableFuture<Object> started = startBaidu(Collections.emptyMap(), PERMISSION_GRANTED, PERMISSION_DENIED);
        ExecutionException rejected = assertThrows(ExecutionException.class, () -> started.get(10, TimeUnit.SECONDS));
        // A refused permission rejects with an E_PERMISSIONS_MISSING message; later calls such as
        // eventStart then reach nothing.
        assertTrue(rejected.getCause().getMessage().startsWith("E_PERMISSIONS_MISSING"));

        call("BaiduMJT", "eventStart", "id", "label");
        assertEquals(Collections.emptyList(), logged("StatService"));
    }

    @Test
    public void weChatActivitiesHandTheirIntentToWeChatModuleAndFinish() {
        for (Class<? extends Activity> entry : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            // Each activity must finish at once after handing this intent over; WeChatModule's
            // last log line is the intent's URI.
            Intent intent = new Intent(activity, entry).putExtra("_wxapi_command_type", 5);
            assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
            List<String> handled = logged("WeChatModule");
            assertEquals("handleIntent " + intent.toUri(0), handled.get(handled.size() - 1));
        }
    }
}
