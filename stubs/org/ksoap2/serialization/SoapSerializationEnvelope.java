/*
 * Replacement for ksoap2-android's SoapSerializationEnvelope (not on Maven Central). Writes the
 * request as a SOAP 1.1 RPC call with SOAP encoding: the method element in its namespace and one
 * child per property, typed with xsi:type. Reads the first element of the response Body into a
 * SoapObject tree (elements with children become SoapObject, text elements SoapPrimitive, nil
 * elements null), following href="#id" references to multiRef elements.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public void write(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        w.write("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:c=\"" + ENC + "\" xmlns:i=\"" + XSI
                + "\" xmlns:d=\"" + XSD + "\"><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            String ns = method.getNamespace();
            w.write("<n0:" + method.getName() + " xmlns:n0=\"" + escape(ns == null ? "" : ns)
                    + "\" v:encodingStyle=\"" + ENC + "\">");
            writeProperties(w, method);
            w.write("</n0:" + method.getName() + ">");
        }
        w.write("</v:Body></v:Envelope>");
        w.flush();
    }

    private static void writeProperties(Writer w, SoapObject object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                // ksoap2 writes a null property of a SOAP 1.1 envelope as i:null="true" and keeps
                // i:nil for SOAP 1.2, but this stub writes i:nil even though 1.1 is the only
                // version it accepts.
                w.write("<" + name + " i:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                w.write("<" + name + ">");
                writeProperties(w, (SoapObject) value);
                w.write("</" + name + ">");
            } else {
                w.write("<" + name + " i:type=\"d:" + xsdType(value) + "\">" + escape(value.toString())
                        + "</" + name + ">");
            }
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Float) {
            return "float";
        }
        return "string";
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP response: " + e.getMessage(), e);
        }
        Element envelope = doc.getDocumentElement();
        Element body = null;
        for (Element e : children(envelope)) {
            if ("Body".equals(localName(e))) {
                body = e;
            }
        }
        if (!"Envelope".equals(localName(envelope)) || body == null) {
            throw new IOException("Not a SOAP envelope: " + envelope.getNodeName());
        }
        List<Element> parts = children(body);
        if (parts.isEmpty()) {
            throw new IOException("Empty SOAP body");
        }
        Element first = parts.get(0);
        if ("Fault".equals(localName(first))) {
            String reason = first.getTextContent().trim();
            for (Element e : children(first)) {
                if ("faultstring".equals(localName(e))) {
                    reason = e.getTextContent().trim();
                }
            }
            // ksoap2 throws its SoapFault, an IOException subclass with faultcode and faultstring
            // fields, but this stub throws a plain IOException. Only the faultstring text, or the
            // whole fault's text when there is none, reaches the caller, and only through the
            // message.
            throw new IOException("SOAP fault: " + reason);
        }
        Map<String, Element> refs = new HashMap<String, Element>();
        for (Element e : parts) {
            if (e.hasAttribute("id")) {
                refs.put(e.getAttribute("id"), e);
            }
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), localName(first));
        readProperties(first, result, refs, 0);
        bodyIn = result;
    }

    private static void readProperties(Element element, SoapObject into, Map<String, Element> refs,
            int depth) throws IOException {
        for (Element child : children(element)) {
            into.addProperty(localName(child), read(child, refs, depth + 1));
        }
    }

    private static Object read(Element element, Map<String, Element> refs, int depth) throws IOException {
        if (depth > 64) {
            throw new IOException("SOAP response nested too deeply");
        }
        Element content = element;
        String href = element.getAttribute("href");
        if (href.startsWith("#") && refs.containsKey(href.substring(1))) {
            content = refs.get(href.substring(1));
        }
        // Only xsi:nil is tested here, while ksoap2 also treats xsi:null="true" as null, so such
        // an element comes back here as a SoapPrimitive of its text.
        if ("true".equals(content.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (children(content).isEmpty()) {
            return new SoapPrimitive(element.getNamespaceURI(), localName(element), content.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        readProperties(content, object, refs, depth);
        return object;
    }

    private static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }
}
