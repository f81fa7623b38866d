package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/** Stand-in for React Native's RCTEventEmitter, the JS side's receiver of native events. */
public interface RCTEventEmitter {
    /**
     * React Native's interface also declares receiveTouches; this stub omits it.
     */
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
