package com.zalvalio.putaotang.live;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;

import java.util.Collections;
import java.util.List;

/** The app registers this package with React Native, which takes the "Live" component from it. */
public class LivePackage implements ReactPackage {
    @Override
    public List<SimpleViewManager> createViewManagers(ReactContext reactContext) {
        // An unmodifiable one-element list; callers take element 0 as the LiveViewManager.
        return Collections.<SimpleViewManager>singletonList(new LiveViewManager());
    }
}
