/*
 * Stand-in for the opticians search (search_xml.asp, reached through Constant.WS_URL_OPTICIANS_GPS,
 * _CP and _DETAIL). Test code only: a small working replacement on 127.0.0.1, built on the JDK's
 * HttpServer, answering from the "opticians" part of stubs/server/data.json:
 *   search_xml.asp?lat=..&lon=..  the opticians within radiusKm of the point, nearest first
 *   search_xml.asp?zip=..         the opticians of that postcode, nearest to the town first
 *   search_xml.asp?id=..          that optician
 * as <RESULTS><STATUS>SUCCES</STATUS><ITEM>..</ITEM>*</RESULTS>, each ITEM as model.pojo.Optician
 * reads it (DIST in metres); a bad or missing parameter or an unknown id answers STATUS ECHEC with
 * an ERROR_LABEL.
 */
package com.quatarel.smartsante.stubs;

import static com.quatarel.smartsante.stubs.StubData.arr;
import static com.quatarel.smartsante.stubs.StubData.decimal;
import static com.quatarel.smartsante.stubs.StubData.num;
import static com.quatarel.smartsante.stubs.StubData.objects;
import static com.quatarel.smartsante.stubs.StubData.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatarel.smartsante.stubs.StubData.Xml;
import com.quatarel.smartsante.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpticiansSearch {
    public static final String PAGE = "/search_xml.asp";

    private final JsonObject data;
    private HttpServer server;

    public OpticiansSearch(JsonObject data) {
        this.data = data;
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PAGE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = search(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's three opticians URLs (Constant.WS_URL_OPTICIANS_*) at this server. */
    public void pointApp() {
        Constant.WS_URL_OPTICIANS_GPS = url() + PAGE + "?lat=%s&lon=%s";
        Constant.WS_URL_OPTICIANS_CP = url() + PAGE + "?zip=%s";
        Constant.WS_URL_OPTICIANS_DETAIL = url() + PAGE + "?id=%s";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    String search(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
            }
        }
        JsonObject opticians = data.getAsJsonObject("opticians");
        final Map<JsonObject, Double> found = new HashMap<JsonObject, Double>();
        String error = null;
        if (params.containsKey("id")) {
            for (JsonObject o : objects(arr(opticians, "items"))) {
                if (str(o, "id").equals(params.get("id"))) {
                    found.put(o, 0.0);
                }
            }
            error = found.isEmpty() ? "Opticien inconnu" : null;
        } else if (params.containsKey("lat") || params.containsKey("lon")) {
            Double lat = decimal(params.get("lat"));
            Double lon = decimal(params.get("lon"));
            if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                error = "Coordonnées invalides";
            } else {
                for (JsonObject o : objects(arr(opticians, "items"))) {
                    double km = StubData.km(lat, lon, num(o, "lat"), num(o, "lon"));
                    if (km <= num(opticians, "radiusKm")) {
                        found.put(o, km);
                    }
                }
            }
        } else if (params.containsKey("zip")) {
            String zip = params.get("zip");
            JsonObject town = StubData.town(data, zip);
            if (!zip.matches("\\d{5}")) {
                error = "Code postal invalide";
            } else {
                for (JsonObject o : objects(arr(opticians, "items"))) {
                    if (str(o, "zip").equals(zip)) {
                        found.put(o, town == null ? 0 : StubData.km(num(town, "lat"), num(town, "lon"), num(o, "lat"), num(o, "lon")));
                    }
                }
            }
        } else {
            error = "Paramètre manquant : lat et lon, zip ou id";
        }

        Xml out = new Xml().raw("<?xml version=\"1.0\" encoding=\"utf-8\"?>").start("RESULTS");
        if (error != null) {
            return out.leaf("STATUS", "ECHEC").leaf("ERROR_LABEL", error).end().toString();
        }
        out.leaf("STATUS", "SUCCES");
        List<JsonObject> items = new ArrayList<JsonObject>(found.keySet());
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(found.get(a), found.get(b));
            }
        });
        for (JsonObject o : items) {
            out.start("ITEM").leaf("ID", str(o, "id")).leaf("NAME", str(o, "name")).leaf("BRAND", str(o, "brand"))
                    .leaf("ADDRESS1", str(o, "address1")).leaf("ADDRESS2", str(o, "address2")).leaf("ZIP", str(o, "zip"))
                    .leaf("CITY", str(o, "city")).leaf("TEL", str(o, "tel")).leaf("LAT", num(o, "lat")).leaf("LON", num(o, "lon"))
                    .leaf("DIST", Math.round(found.get(o) * 1000)).start("SCHEDULES");
            for (Map.Entry<String, JsonElement> day : o.getAsJsonObject("schedules").entrySet()) {
                out.leaf(day.getKey(), day.getValue().getAsString());
            }
            out.end().start("DISTINCTIONS");
            for (JsonElement d : arr(o, "distinctions")) {
                out.leaf("DISTINCTION", d.getAsString());
            }
            out.end().start("REMISE").leaf("RM", (int) num(o, "frameDiscount")).leaf("RL", (int) num(o, "lensDiscount")).end().end();
        }
        return out.end().toString();
    }
}
