package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.uimanager.events.RCTEventEmitter;

/** Stand-in for React Native's ReactContext: getJSModule gives the JS side's emitter that the host gave. */
public class ReactContext extends ContextWrapper {
    private final RCTEventEmitter mEventEmitter;

    public ReactContext(Context base, RCTEventEmitter eventEmitter) {
        super(base);
        mEventEmitter = eventEmitter;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        // Any interface but RCTEventEmitter throws ClassCastException here; React Native returns a
        // JS module proxy.
        return moduleInterface.cast(mEventEmitter);
    }
}
