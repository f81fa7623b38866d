/*
 * A process-wide singleton holds the observers in insertion order. The receiver maps each
 * broadcast's EXTRA_STATE to 0, 1 or 2 and calls every observer with that number. One method both
 * registers and unregisters, and the set keeps a single entry for an observer added twice.
 */
package com.zalvalio.putaotang.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Passes the phone's call state (TelephonyManager.CALL_STATE_*) to each registered observer. The
 * PHONE_STATE broadcast arrives through PhoneStateReceiver, which the manifest declares.
 */
public class NEPhoneCallStateObserver {
    private static final NEPhoneCallStateObserver sInstance = new NEPhoneCallStateObserver();
    private final Set<Observer<Integer>> mObservers = new LinkedHashSet<>();

    public static NEPhoneCallStateObserver getInstance() {
        return sInstance;
    }

    public void observeLocalPhoneObserver(Observer<Integer> observer, boolean register) {
        if (register) {
            mObservers.add(observer);
        } else {
            mObservers.remove(observer);
        }
    }

    public static class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // In the order of CALL_STATE_IDLE, CALL_STATE_RINGING and CALL_STATE_OFFHOOK (0, 1, 2).
            int callState = Arrays.asList(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
                    TelephonyManager.EXTRA_STATE_OFFHOOK).indexOf(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            // A missing or unknown EXTRA_STATE gives indexOf -1, and the broadcast is dropped.
            if (callState < 0) {
                return;
            }
            // Iterates over a copy so an observer may unregister itself inside onEvent without a
            // ConcurrentModificationException.
            for (Observer<Integer> observer : new ArrayList<>(sInstance.mObservers)) {
                observer.onEvent(callState);
            }
        }
    }
}
