// Stand-in for Baidu Mobile Stats (see README, stubs/): an analytics service. Each method logs what it
// was given under the tag "StatService" and sends nothing.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    private static void log(String method, Object... args) {
        Log.i(TAG, method + Arrays.toString(args));
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        log("setAppChannel", channel, saveChannel);
    }

    public static void setOn(Context context, int exceptionLog) {
        log("setOn", exceptionLog);
    }

    public static void setSessionTimeOut(int seconds) {
        log("setSessionTimeOut", seconds);
    }

    public static void setLogSenderDelayed(int seconds) {
        log("setLogSenderDelayed", seconds);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
        log("setSendLogStrategy", strategy, interval);
    }

    public static void setDebugOn(boolean debugOn) {
        log("setDebugOn", debugOn);
    }

    public static void setAppKey(String appKey) {
        log("setAppKey", appKey);
    }

    public static void start(Context context) {
        log("start");
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        log("onEvent", eventId, label, acc, attributes);
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds, Map<String, String> attributes) {
        log("onEventDuration", eventId, label, milliseconds, attributes);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        log("onEventStart", eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label, Map<String, String> attributes) {
        log("onEventEnd", eventId, label, attributes);
    }

    public static void onPageStart(Context context, String pageName) {
        log("onPageStart", pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("onPageEnd", pageName);
    }
}
