/*
 * Replacement for ksoap2-android's SoapEnvelope (not on Maven Central): a SOAP 1.1 envelope with
 * the request body to send (bodyOut) and the response body read back (bodyIn). Subclasses write
 * and read the XML.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;

    protected SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 is supported: " + version);
        }
        this.version = version;
    }

    /** Writes the whole envelope with bodyOut in its Body. */
    public abstract void write(Writer writer) throws IOException;

    /** Reads a response envelope into bodyIn; a SOAP Fault is thrown as an IOException. */
    public abstract void parse(InputStream in) throws IOException;
}
