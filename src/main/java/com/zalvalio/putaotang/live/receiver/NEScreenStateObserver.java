package com.zalvalio.putaotang.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.List;

/**
 * Passes screen on, screen off and user present to one observer, through a receiver registered
 * on the given context from register to unregister.
 */
public class NEScreenStateObserver {
    public enum ScreenStateEnum {
        SCREEN_ON, SCREEN_OFF, USER_PRESENT
    }

    // The actions of SCREEN_ON, SCREEN_OFF and USER_PRESENT, in that order.
    private static final List<String> ACTIONS = Arrays.asList(Intent.ACTION_SCREEN_ON,
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT);
    private final Context mContext;
    private Observer<ScreenStateEnum> mObserver;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The index in ACTIONS is the enum ordinal: ACTION_SCREEN_OFF is 1, which is
            // SCREEN_OFF. The filter admits only these three actions.
            mObserver.onEvent(ScreenStateEnum.values()[ACTIONS.indexOf(intent.getAction())]);
        }
    };

    public NEScreenStateObserver(Context context) {
        mContext = context;
    }

    public void observeScreenStateObserver(Observer<ScreenStateEnum> observer, boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            for (String action : ACTIONS) {
                filter.addAction(action);
            }
            mContext.registerReceiver(mReceiver, filter);
            mObserver = observer;
        } else {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // call this only after registering.
            mContext.unregisterReceiver(mReceiver);
            mObserver = null;
        }
    }
}
