/*
 * An empty subclass that takes all its WeChat callback handling from the Umeng WXCallbackActivity.
 */
package com.solnevik.healthcare.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
