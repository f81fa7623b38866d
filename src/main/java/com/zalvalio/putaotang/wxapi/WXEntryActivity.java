/*
 * Activity with an empty body, so all its behavior is inherited from WXCallbackActivity.
 */
package com.zalvalio.putaotang.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
