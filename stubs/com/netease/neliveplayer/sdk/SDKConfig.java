package com.netease.neliveplayer.sdk;

/** Stand-in for the NetEase live player SDK's settings (the SDK is a native decoder, not served). */
public class SDKConfig {
    public NELivePlayer.OnDataUploadListener dataUploadListener;
}
