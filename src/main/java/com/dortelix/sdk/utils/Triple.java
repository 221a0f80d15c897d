package com.dortelix.sdk.utils;

import java.io.Serializable;

/**
 * Fields are public and mutable, as in Pair. The triple serializes only if all three values are
 * serializable.
 */
public class Triple<O1, O2, O3> implements Serializable {
    public O1 o1;
    public O2 o2;
    public O3 o3;

    public Triple(O1 o1In, O2 o2In, O3 o3In) {
        o1 = o1In;
        o2 = o2In;
        o3 = o3In;
    }
}
