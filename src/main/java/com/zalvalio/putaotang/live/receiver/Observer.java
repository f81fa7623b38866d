/*
 * Callback the phone and screen observers call with each event.
 */
package com.zalvalio.putaotang.live.receiver;

public interface Observer<T> {
    void onEvent(T event);
}
