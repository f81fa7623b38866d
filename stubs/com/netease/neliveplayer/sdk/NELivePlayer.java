package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Map;

/**
 * Stand-in for the NetEase live player SDK (a native decoder, not served): plays through Android's
 * MediaPlayer, takes the SDK-only options without effect and keeps the config that init is given.
 */
public class NELivePlayer extends MediaPlayer {
    private static SDKConfig sConfig;

    public interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);

        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths);
    }

    public static void init(Context context, SDKConfig config) {
        sConfig = config;
    }

    public static SDKConfig getConfig() {
        return sConfig;
    }

    public void setBufferStrategy(int bufferStrategy) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }
}
