package com.puti.paylib;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the pay library's WeChat pay callback (billing): always answers unpaid and finishes. */
public class XWXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
