package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** Stand-in for React Native's ThemedReactContext (see README). */
public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(Context base, RCTEventEmitter eventEmitter) {
        super(base, eventEmitter);
    }
}
