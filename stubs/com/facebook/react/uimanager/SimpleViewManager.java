package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

/** Stand-in for React Native's SimpleViewManager (see README). */
public abstract class SimpleViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Abstract here; React Native's gives null.
     */
    public abstract Map getExportedCustomDirectEventTypeConstants();
}
