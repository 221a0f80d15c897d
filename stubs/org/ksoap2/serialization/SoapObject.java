/*
 * Replacement for ksoap2-android's SoapObject (not on Maven Central): a named element of a SOAP
 * body with its ordered properties. As a request it is the method element with its parameters;
 * as a response it holds SoapObject (elements with children) and SoapPrimitive (text) values.
 */
package org.ksoap2.serialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SoapObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    /** Adds a property; a name may repeat, as for an array parameter. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property of that name, or null when there is none. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? null : propertyValues.get(index);
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            out.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return out.append('}').toString();
    }
}
