/*
 * Broadcasts ActionEvent values to registered OnActions listeners. The listeners live in a static
 * set, so every Actions object shares them, and they can be added or removed without holding one.
 */
package com.calvinix.mediaplayer.utils;

import com.calvinix.mediaplayer.listeners.OnActions;

import java.util.HashSet;
import java.util.Set;

public class Actions {

    public static Actions instance;

    public enum ActionEvent {
        HAMBRGER_OPENED, HAMBURGER_CLOSED,
        RENDERER_OPENED, RENDERER_CLOSED,
        CONTEXT_CHANGED, FRAGMENT_ADDED, FRAGMENT_REMOVED,
        LANGUAGE_CHANGED,
        ITEM_PLAYED,
        ITEM_SEARCHED,
        ACCOUNT_STATUS_CHANGED;
    }

    /**
     * Being a HashSet, it holds each listener once, and the delivery order is unspecified.
     */
    private static Set<OnActions> listeners = new HashSet<>();

    public static Actions get() {
        if (instance == null) {
            instance = new Actions();
        }
        return instance;
    }

    /**
     * Calls each listener in turn while iterating the set directly, so listeners should not be
     * added or removed from inside onAction.
     */
    public void send(ActionEvent actionEvent) {
        for (OnActions listener : listeners) {
            listener.onAction(actionEvent);
        }
    }

    public static void clearListeners() {
        listeners.clear();
    }

    public static void addListener(OnActions onActions) {
        listeners.add(onActions);
    }

    public static void removeListener(OnActions onActions) {
        listeners.remove(onActions);
    }

}
