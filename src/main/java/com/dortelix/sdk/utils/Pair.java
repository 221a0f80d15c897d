/*
 * Mutable, serializable holder of two values in public fields first and second.
 */
package com.dortelix.sdk.utils;

import java.io.Serializable;

public class Pair<O1,O2> implements Serializable {
    public O1 first;
    public O2 second;

    public Pair(O1 firstIn, O2 secondIn) {
        first = firstIn;
        second = secondIn;
    }
}
