// Stand-in for Umeng share's WXCallbackActivity (WeChat callback base): there is no WeChat SDK, so
// it has no result to hand on and simply finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
