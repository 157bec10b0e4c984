/*
 * Receives WeChat's callback Intent, passes it to WeChatModule.handleIntent, then finishes the
 * activity at once without setting any layout.
 */
package com.dalrinex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

/*
* 微信回调入口: 把 Intent 交给 WeChatModule 处理之后就结束
* */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatModule.handleIntent(getIntent());

        this.finish();
    }
}
