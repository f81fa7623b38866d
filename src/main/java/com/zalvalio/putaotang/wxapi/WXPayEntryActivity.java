/*
 * Activity with an empty body, so all its behavior is inherited from XWXPayEntryActivity.
 */
package com.zalvalio.putaotang.wxapi;

import com.puti.paylib.XWXPayEntryActivity;

public class WXPayEntryActivity extends XWXPayEntryActivity {

}
