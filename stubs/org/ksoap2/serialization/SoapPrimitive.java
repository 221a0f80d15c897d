/*
 * Replacement for ksoap2-android's SoapPrimitive (not on Maven Central): a response element that
 * holds only text. toString() gives the text.
 */
package org.ksoap2.serialization;

import java.io.Serializable;

public class SoapPrimitive implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
