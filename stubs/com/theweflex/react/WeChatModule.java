// Stand-in for the WeChat React Native module (see README, stubs/): WeChat sign-in and pay are not
// rebuilt. It logs the intent it is handed under the tag "WeChatModule".
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
    public static void handleIntent(Intent intent) {
        Log.i("WeChatModule", "handleIntent " + intent.toUri(0));
    }
}
