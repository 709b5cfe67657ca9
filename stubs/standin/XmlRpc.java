/*
 * Part of the stand-in server (see StandInServer): reads an XML-RPC methodCall with the JDK DOM
 * parser and writes compact, explicitly typed methodResponse documents that the app's own small
 * parser (com.zalvira.xmlrpc.XmlRpcResponseParser) reads back correctly.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlRpc {

    /** A decoded methodCall: its name and its parameters in order. */
    static final class Call {
        final String method;
        final List<Object> params;

        Call(String method, List<Object> params) {
            this.method = method;
            this.params = params;
        }

        /** The first parameter as a struct; the app always sends exactly one struct. */
        @SuppressWarnings("unchecked")
        Map<String, Object> struct() {
            if (!params.isEmpty() && params.get(0) instanceof Map) {
                return (Map<String, Object>) params.get(0);
            }
            return new LinkedHashMap<>();
        }
    }

    private XmlRpc() {
    }

    /** Parses a methodCall; throws IllegalArgumentException for anything malformed. */
    static Call parseCall(byte[] body) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed XML: " + e.getMessage());
        }
        Element root = doc.getDocumentElement();
        if (!"methodCall".equals(root.getTagName())) {
            throw new IllegalArgumentException("Expected <methodCall>, got <" + root.getTagName() + ">");
        }
        Element name = child(root, "methodName");
        if (name == null || name.getTextContent().trim().isEmpty()) {
            throw new IllegalArgumentException("Missing <methodName>");
        }
        List<Object> params = new ArrayList<>();
        Element paramsElement = child(root, "params");
        if (paramsElement != null) {
            for (Element param : children(paramsElement)) {
                Element value = child(param, "value");
                if (!"param".equals(param.getTagName()) || value == null) {
                    throw new IllegalArgumentException("Malformed <param>");
                }
                params.add(decodeValue(value));
            }
        }
        return new Call(name.getTextContent().trim(), params);
    }

    private static Object decodeValue(Element value) {
        List<Element> typed = children(value);
        if (typed.isEmpty()) {
            return value.getTextContent(); // untyped <value>text</value> is a string
        }
        Element e = typed.get(0);
        String text = e.getTextContent().trim();
        try {
            switch (e.getTagName()) {
                case "string":
                    return e.getTextContent();
                case "int":
                case "i4":
                    return Integer.valueOf(text);
                case "double":
                    return Double.valueOf(text);
                case "boolean":
                    return "1".equals(text) || "true".equalsIgnoreCase(text);
                case "base64":
                    return Base64.getMimeDecoder().decode(text);
                case "nil":
                    return null;
                case "struct":
                    Map<String, Object> struct = new LinkedHashMap<>();
                    for (Element member : children(e)) {
                        Element memberName = child(member, "name");
                        Element memberValue = child(member, "value");
                        if (memberName == null || memberValue == null) {
                            throw new IllegalArgumentException("Malformed struct <member>");
                        }
                        struct.put(memberName.getTextContent(), decodeValue(memberValue));
                    }
                    return struct;
                case "array":
                    List<Object> array = new ArrayList<>();
                    Element data = child(e, "data");
                    if (data != null) {
                        for (Element item : children(data)) {
                            array.add(decodeValue(item));
                        }
                    }
                    return array;
                default:
                    return text; // other types (dateTime.iso8601 ...) are kept as text
            }
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Bad <" + e.getTagName() + "> value: " + ex.getMessage());
        }
    }

    private static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            if (e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** A methodResponse carrying one value. */
    static byte[] response(Object value) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param>");
        writeValue(sb, value);
        sb.append("</param></params></methodResponse>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A methodResponse fault (the app reads it as an ordinary struct). */
    static byte[] fault(int code, String message) {
        Map<String, Object> struct = new LinkedHashMap<>();
        struct.put("faultCode", code);
        struct.put("faultString", message);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><fault>");
        writeValue(sb, struct);
        sb.append("</fault></methodResponse>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeValue(StringBuilder sb, Object value) {
        sb.append("<value>");
        if (value instanceof Integer) {
            sb.append("<int>").append(value).append("</int>");
        } else if (value instanceof Double) {
            sb.append("<double>").append(value).append("</double>");
        } else if (value instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) value ? "1" : "0").append("</boolean>");
        } else if (value instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                Object v = member.getValue();
                if (v == null || "".equals(v)) {
                    continue; // the app's parser would give an empty string a stale text
                }
                sb.append("<member><name>").append(escape(member.getKey().toString())).append("</name>");
                writeValue(sb, v);
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (value instanceof List) {
            sb.append("<array><data>");
            for (Object item : (List<?>) value) {
                writeValue(sb, item);
            }
            sb.append("</data></array>");
        } else {
            String text = String.valueOf(value);
            sb.append("<string>").append(text.isEmpty() ? " " : escape(text)).append("</string>");
        }
        sb.append("</value>");
    }

    /** Escapes &amp; &lt; &gt; and writes the degree sign as the entity the app decodes itself. */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\u00B0': sb.append("&deg;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
