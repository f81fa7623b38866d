package com.facebook.react;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;

import java.util.List;

/** Stand-in for React Native's ReactPackage (see README). */
public interface ReactPackage {
    /**
     * React Native's interface also declares createNativeModules; this stub omits it.
     */
    List<SimpleViewManager> createViewManagers(ReactContext reactContext);
}
