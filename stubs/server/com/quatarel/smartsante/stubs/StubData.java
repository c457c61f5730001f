/*
 * Stand-in servers (stubs/server), shared part: reads the data file that the stand-ins of the
 * mutual's SOAP web service (MutualWebService) and of the opticians search (OpticiansSearch) ship,
 * stubs/server/data.json, and holds the small tools both use: compact XML output (no whitespace
 * between elements, as the app's parsers need), XML input, dates, amounts and distances.
 * Test code only; nothing here is part of the app.
 */
package com.quatarel.smartsante.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class StubData {
    /** Where the data file is looked for: the system property stubs.data, else this path from the working directory (the project's base directory under Maven). */
    static final String DEFAULT_PATH = "stubs/server/data.json";

    private StubData() {
    }

    static JsonObject load() {
        String path = System.getProperty("stubs.data", DEFAULT_PATH);
        try (InputStream in = new FileInputStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Data file not readable: " + path, e);
        }
    }

    // ---- JSON access ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) {
                o.add(key, a);
            }
            return a;
        }
        return e.getAsJsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---- values ----

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /** A decimal as the app writes it ("12.5", "12,5"); null when it is not one. */
    static Double decimal(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.valueOf(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The first number in a text such as "TO 90" or "50 €"; null when there is none. */
    static Double firstNumber(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+([.,]\\d+)?").matcher(text == null ? "" : text);
        return m.find() ? decimal(m.group()) : null;
    }

    /** A dd/MM/yyyy date, strictly; null when it is not one. */
    static Calendar date(String text) {
        if (text == null || !text.trim().matches("\\d{2}/\\d{2}/\\d{4}")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(text.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(Calendar.getInstance().getTime());
    }

    static int age(Calendar birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The first town of the data with this postcode, or null. */
    static JsonObject town(JsonObject data, String postcode) {
        for (JsonObject t : objects(arr(data, "towns"))) {
            if (str(t, "postalCode").equals(postcode)) {
                return t;
            }
        }
        return null;
    }

    // ---- XML ----

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The first child element of the node with this local name, or null. */
    static Element child(Node parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    static List<Element> children(Node parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** Text of the named child element, or null when there is none. */
    static String text(Node parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes compact XML: no whitespace between elements, text and attribute values escaped. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<String>();

        /** Opens an element; attrs are name, value pairs. */
        Xml start(String tag, String... attrs) {
            sb.append('<').append(tag);
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
            }
            sb.append('>');
            open.push(tag);
            return this;
        }

        Xml end() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        Xml leaf(String tag, Object text) {
            sb.append('<').append(tag).append('>').append(esc(String.valueOf(text)))
                    .append("</").append(tag).append('>');
            return this;
        }

        Xml raw(String xml) {
            sb.append(xml);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }

        static String esc(String s) {
            StringBuilder r = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '&': r.append("&amp;"); break;
                    case '<': r.append("&lt;"); break;
                    case '>': r.append("&gt;"); break;
                    case '"': r.append("&quot;"); break;
                    default: r.append(c);
                }
            }
            return r.toString();
        }
    }
}
