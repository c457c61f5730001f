/*
 * Stand-in for the mutual's SOAP web service (the ASMX service at Constant.WS_URL) that the app's
 * model.service.WService calls. Test code only: a small working replacement on 127.0.0.1, built on
 * the JDK's HttpServer, that does the real work from its data file (stubs/server/data.json, see
 * StubData): logins are checked, lists belong to the member asked for or are picked by postcode or
 * by distance, updates change the stored data (in memory), simulations and quotes are computed from
 * the stored rates, call-back requests and uploaded documents are kept.
 *
 * SOAP 1.1 operations (namespace Constant.WS_NAMESPACE), as WService sends them:
 *   appel_Aia(methode, parametres)      -> appel_AiaResult holding <WS><STATUS>..</STATUS>..</WS>
 *   appel_wsCTP(methode, parametres)    -> appel_wsCTPResult = the card image in Base64
 *   pRecupListePieces(origine, categorie) -> <PIECE><libelle_mobile>..</libelle_mobile></PIECE>*
 *   UploadFilePJ(fichier, dossier, extension, index) -> UploadFilePJResult "OK" or "KO : reason"
 *   UploadInfoDataPJ(numAdherent, dossier, numBeneficiaire, commentaire, libellePiece, categorie)
 *                                        -> UploadInfoDataPJResult "OK" or "KO : reason"
 * "parametres" is the request's XML (<WS><LOGIN>..</LOGIN>..</WS>) sent as text. A failed business
 * call answers STATUS "ECHEC" with the ERROR_LABEL that the app shows.
 */
package com.quatarel.smartsante.stubs;

import static com.quatarel.smartsante.stubs.StubData.arr;
import static com.quatarel.smartsante.stubs.StubData.child;
import static com.quatarel.smartsante.stubs.StubData.children;
import static com.quatarel.smartsante.stubs.StubData.decimal;
import static com.quatarel.smartsante.stubs.StubData.money;
import static com.quatarel.smartsante.stubs.StubData.num;
import static com.quatarel.smartsante.stubs.StubData.objects;
import static com.quatarel.smartsante.stubs.StubData.round2;
import static com.quatarel.smartsante.stubs.StubData.str;
import static com.quatarel.smartsante.stubs.StubData.text;

import com.google.gson.JsonArray;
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
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MutualWebService {
    public static final String PATH = "/Service.asmx";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DENTAL_TOOTH_MESSAGE = "Au moins une localisation dentaire invalide pour l'acte";
    static final String EMAIL_PATTERN = "^[\\w.-]+@([\\w-]+\\.)+[A-Za-z]{2,4}$";
    static final String[] E_SERVICES = {"ERELEV_MAIL", "ERELEV_SMS", "EREMBOURS_MAIL", "EREMBOURS_SMS"};

    /** A business error: answered as STATUS ECHEC with this ERROR_LABEL. */
    static class Fault extends RuntimeException {
        Fault(String label) {
            super(label);
        }
    }

    private final JsonObject data;
    private final List<Map<String, String>> callbacks = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> documents = new ArrayList<Map<String, String>>();
    /** Uploaded files by folder name, then by file index. */
    private final Map<String, Map<Integer, byte[]>> folders = new LinkedHashMap<String, Map<Integer, byte[]>>();
    private int counter;
    private HttpServer server;

    public MutualWebService() {
        this(StubData.load());
    }

    public MutualWebService(JsonObject data) {
        this.data = data;
    }

    /** Starts on 127.0.0.1 on a free port; returns the service URL. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * Points the app at this server, its production URL as its test one (the login screen switches
     * between them and sets Constant.WS_URL again).
     */
    public void pointApp() {
        Constant.WS_URL_PROD = url();
        Constant.WS_URL_DEV = "http://127.0.0.1:" + server.getAddress().getPort() + "/service.asmx";
        Constant.setWSUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The call-back requests kept (ContactWebcallback and MER_tel), oldest first. */
    public synchronized List<Map<String, String>> callbacks() {
        return new ArrayList<Map<String, String>>(callbacks);
    }

    /** The documents sent by a member (UploadInfoDataPJ after its files), oldest first. */
    public synchronized List<Map<String, String>> documents(String memberNumber) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : documents) {
            if (d.get("member").equals(memberNumber)) {
                list.add(d);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equalsIgnoreCase(PATH)) {
                byte[] request = StubData.readAll(exchange.getRequestBody());
                body = soap(request, exchange.getRequestHeaders().getFirst("SOAPAction"));
            } else {
                status = 404;
                body = "<error>Not found</error>";
            }
        } catch (Exception e) {
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + Xml.esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private synchronized String soap(byte[] request, String soapAction) throws Exception {
        Document doc = StubData.parse(request);
        Element body = child(doc.getDocumentElement(), "Body");
        List<Element> ops = children(body, null);
        if (ops.isEmpty()) {
            throw new IllegalArgumentException("Empty SOAP body");
        }
        Element op = ops.get(0);
        String name = StubData.localName(op);
        if (!Constant.WS_NAMESPACE.equals(op.getNamespaceURI())) {
            throw new IllegalArgumentException("Unknown namespace: " + op.getNamespaceURI());
        }
        if (soapAction != null && !soapAction.replace("\"", "").equals(Constant.WS_NAMESPACE + name)) {
            throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + soapAction);
        }
        String result;
        if (name.equals(Constant.WS_METHOD_NAME)) {
            result = business(text(op, "methode"), text(op, "parametres"));
        } else if (name.equals(Constant.WS_METHOD_NAME_CARD)) {
            result = Xml.esc(cardImage(text(op, "methode"), text(op, "parametres")));
        } else if (name.equals(Constant.WS_METHOD_LISTE_PIECES)) {
            result = documentTypes(text(op, "origine"), text(op, "categorie"));
        } else if (name.equals(Constant.WS_METHOD_UPLOAD_FILE)) {
            result = Xml.esc(uploadFile(text(op, "fichier"), text(op, "dossier"), text(op, "extension"), text(op, "index")));
        } else if (name.equals(Constant.WS_METHOD_UPLOAD_FILE_INFO)) {
            result = Xml.esc(uploadInfo(text(op, "numAdherent"), text(op, "dossier"), text(op, "numBeneficiaire"),
                    text(op, "commentaire"), text(op, "libellePiece"), text(op, "categorie")));
        } else {
            throw new IllegalArgumentException("Unknown operation: " + name);
        }
        return envelope("<" + name + "Response xmlns=\"" + Constant.WS_NAMESPACE + "\"><" + name + "Result>"
                + result + "</" + name + "Result></" + name + "Response>");
    }

    // ---------------------------------------------------------------- appel_Aia

    private String business(String method, String parameters) {
        Xml out = new Xml().start("WS");
        Xml answer = new Xml();
        try {
            Element ws;
            try {
                ws = StubData.parse((parameters == null ? "" : parameters).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            } catch (Exception e) {
                throw new Fault("Requête invalide");
            }
            dispatch(method == null ? "" : method, ws, answer);
            out.leaf("STATUS", "SUCCES").raw(answer.toString());
        } catch (Fault f) {
            out.leaf("STATUS", "ECHEC").leaf("ERROR_LABEL", f.getMessage());
        }
        return out.end().toString();
    }

    private void dispatch(String method, Element ws, Xml out) {
        switch (method) {
            case "Control_Login": login(ws, out); break;
            case "mail_login": mailLogin(ws, out); break;
            case "Liste_Rbts": refunds(ws, out); break;
            case "devis": quote(ws, out); break;
            case "VosMessages": messages(ws, out); break;
            case "liste_PS_proche": places(ws, out, false, false); break;
            case "liste_PS_proche_CP": places(ws, out, false, true); break;
            case "liste_AGENCES_proche": places(ws, out, true, false); break;
            case "liste_AGENCES_proche_CP": places(ws, out, true, true); break;
            case "cpostal_ville": towns(ws, out); break;
            case "descriptif_garantie_entete": warrantyHeader(ws, out); break;
            case "descriptif_garantie": warrantyDescription(ws, out); break;
            case "descriptif_garantie_detail": warrantyDetail(ws, out); break;
            case "GetInfosLastCTP": cardInfo(ws, out); break;
            case "ContactWebcallback": callback(ws, out); break;
            case "MER_tel": quoteCallback(ws, out); break;
            case "simul_dentaire": simulation(ws, out, true); break;
            case "simul_optique": simulation(ws, out, false); break;
            case "liste_e_services": eServices(auth(ws), out); break;
            case "maj_e_services": updateEServices(ws, out); break;
            case "liste_table": table(ws, out); break;
            case "MAJ_EMAIL": updateEmail(ws, out); break;
            case "MAJ_ADRESSE": updateAddress(ws, out); break;
            case "MAJ_TEL": updatePhones(ws, out); break;
            case "liste_benef": beneficiaries(ws, out); break;
            case "contrat_benef": contracts(ws, out); break;
            default: throw new Fault("Méthode inconnue : " + method);
        }
    }

    // ---- request fields, members

    private static String optional(Element ws, String name) {
        String value = text(ws, name);
        return value == null ? "" : value.trim();
    }

    private static String required(Element ws, String name) {
        String value = optional(ws, name);
        if (value.isEmpty()) {
            throw new Fault("Champ obligatoire manquant : " + name);
        }
        return value;
    }

    private JsonObject auth(Element ws) {
        String login = required(ws, "LOGIN");
        String password = required(ws, "PWD");
        for (JsonObject m : objects(arr(data, "members"))) {
            if (str(m, "login").equalsIgnoreCase(login) && str(m, "password").equals(password)) {
                return m;
            }
        }
        throw new Fault("Identifiant ou mot de passe incorrect");
    }

    private JsonObject memberByNumber(String number) {
        for (JsonObject m : objects(arr(data, "members"))) {
            if (str(m, "number").equals(number)) {
                return m;
            }
        }
        throw new Fault("Numéro d'adhérent inconnu");
    }

    private static JsonObject mainBeneficiary(JsonObject member) {
        for (JsonObject b : objects(arr(member, "beneficiaries"))) {
            if (str(b, "status").equalsIgnoreCase("adhérent")) {
                return b;
            }
        }
        throw new Fault("Adhérent principal introuvable");
    }

    private static JsonObject beneficiary(JsonObject member, String number) {
        for (JsonObject b : objects(arr(member, "beneficiaries"))) {
            if (str(b, "number").equals(number)) {
                return b;
            }
        }
        throw new Fault("Bénéficiaire inconnu");
    }

    private static String fullName(JsonObject b) {
        return str(b, "firstname") + " " + str(b, "lastname");
    }

    private static String plain(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
    }

    private static void dropMessages(JsonObject member, String type) {
        JsonArray kept = new JsonArray();
        for (JsonObject m : objects(arr(member, "messages"))) {
            if (!str(m, "type").equals(type)) {
                kept.add(m);
            }
        }
        member.add("messages", kept);
    }

    private synchronized String nextNumber(String prefix) {
        counter++;
        return prefix + String.format(Locale.ROOT, "%06d", counter);
    }

    // ---- login, beneficiaries, messages

    private void login(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject main = mainBeneficiary(member);
        out.leaf("PRSN", str(member, "number")).leaf("NOM", str(main, "lastname")).leaf("PRENOM", str(main, "firstname"));
    }

    private void mailLogin(Element ws, Xml out) {
        String number = required(ws, "NADH");
        String lastname = required(ws, "NOM");
        String firstname = required(ws, "PRENOM");
        String birth = required(ws, "DNAISS");
        String email = required(ws, "EMAIL");
        JsonObject member = memberByNumber(number);
        JsonObject main = mainBeneficiary(member);
        if (!plain(lastname).equals(plain(str(main, "lastname"))) || !plain(firstname).equals(plain(str(main, "firstname")))
                || !birth.equals(str(main, "birthDate"))) {
            throw new Fault("Les informations saisies ne correspondent pas à votre dossier d'adhérent");
        }
        if (!email.matches(EMAIL_PATTERN)) {
            throw new Fault("Adresse e-mail invalide");
        }
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("date", StubData.today());
        arr(member, "accessRequests").add(request);
        out.leaf("MESSAGE", "Votre demande est enregistrée : vos identifiants vous seront envoyés à " + email);
    }

    private void beneficiaries(Element ws, Xml out) {
        JsonObject member = auth(ws);
        for (JsonObject b : objects(arr(member, "beneficiaries"))) {
            out.start("BENEF").leaf("NO_BENEF", str(b, "number")).leaf("STATUS_BENEF", str(b, "status"))
                    .leaf("CIV", str(b, "civility")).leaf("NOM", str(b, "lastname")).leaf("PRENOM", str(b, "firstname"))
                    .leaf("DATE_NAISS", str(b, "birthDate"));
            if (str(b, "status").equalsIgnoreCase("adhérent")) {
                out.leaf("ADR1", str(b, "address1")).leaf("ADR2", str(b, "address2")).leaf("ADR3", str(b, "address3"))
                        .leaf("CODE_POSTAL", str(b, "postalCode")).leaf("VILLE", str(b, "town"))
                        .leaf("EMAIL_ID", str(b, "emailId")).leaf("ADRESSE_EMAIL", str(b, "email"))
                        .leaf("CATEG_EMAIL", str(b, "emailCategory"));
                out.start("TELEPHONE_LST");
                for (JsonObject p : objects(arr(b, "phones"))) {
                    out.start("TELEPHONE").leaf("NO_TELEPHONE", str(p, "number")).leaf("CATEG_TELEPHONE", str(p, "category"))
                            .leaf("TYPE_TELEPHONE", str(p, "type")).leaf("PHONE_ID", str(p, "id")).end();
                }
                out.end();
            }
            out.end();
        }
    }

    private void messages(Element ws, Xml out) {
        String number = required(ws, "numadh");
        JsonObject member = memberByNumber(number);
        out.start("MSGS");
        for (JsonObject m : objects(arr(member, "messages"))) {
            out.start("MSG", "type", str(m, "type")).raw(Xml.esc(str(m, "text"))).end();
        }
        out.end();
    }

    // ---- refunds, card

    private void refunds(Element ws, Xml out) {
        JsonObject member = auth(ws);
        List<JsonObject> payments = objects(arr(member, "payments"));
        Collections.sort(payments, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return StubData.date(str(b, "date")).compareTo(StubData.date(str(a, "date")));
            }
        });
        for (JsonObject p : payments) {
            double total = 0;
            Xml details = new Xml().start("DETAIL_PAIEMT_LST");
            for (JsonObject d : objects(arr(p, "details"))) {
                total += Double.parseDouble(str(d, "rc"));
                details.start("DETAIL_PAIEMT").leaf("DETAIL_ACTE", str(d, "act")).leaf("DETAIL_DEP", str(d, "expense"))
                        .leaf("DETAIL_RO", str(d, "ro")).leaf("DETAIL_RC", str(d, "rc")).leaf("DETAIL_DATE", str(d, "date"))
                        .leaf("DETAIL_BENEF", fullName(beneficiary(member, str(d, "beneficiary")))).end();
            }
            out.start("PAIEMT").leaf("DATE_PAIEMT", str(p, "date")).leaf("MODE_PAIEMT", str(p, "mode"))
                    .leaf("MONTANT", money(total)).raw(details.end().toString()).end();
        }
    }

    private void cardInfo(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject card = member.getAsJsonObject("card");
        JsonObject main = mainBeneficiary(member);
        out.leaf("NbrCTP", arr(card, "images").size()).leaf("DateCreaLastCTP", str(card, "publishDate"))
                .leaf("nomadh", str(main, "lastname")).leaf("prenomadh", str(main, "firstname"));
    }

    /** appel_wsCTP: the Base64 image, or "" when the call is not allowed or the image does not exist. */
    private String cardImage(String method, String parameters) {
        try {
            Element ws = StubData.parse((parameters == null ? "" : parameters).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            if (!"GetCTPadh".equals(method)) {
                return "";
            }
            JsonArray images = arr(auth(ws).getAsJsonObject("card"), "images");
            int id = Integer.parseInt(required(ws, "id"));
            return id >= 0 && id < images.size() ? images.get(id).getAsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ---- contracts and warranties

    private JsonObject contract(JsonObject member, String number) {
        for (JsonObject c : objects(arr(member, "contracts"))) {
            if (str(c, "number").equals(number)) {
                return c;
            }
        }
        throw new Fault("Contrat inconnu");
    }

    private JsonObject warrantyDefinition(Element ws) {
        JsonObject contract = contract(auth(ws), required(ws, "NO_CONTRAT"));
        String label = required(ws, "GARANTIE");
        for (JsonObject w : objects(arr(contract, "warranties"))) {
            if (str(w, "label").equals(label)) {
                return data.getAsJsonObject("warranties").getAsJsonObject(label);
            }
        }
        throw new Fault("Garantie inconnue pour ce contrat");
    }

    private void contracts(Element ws, Xml out) {
        JsonObject member = auth(ws);
        for (JsonObject c : objects(arr(member, "contracts"))) {
            out.start("CONTRAT").leaf("NO_CONTRAT", str(c, "number"));
            for (JsonObject w : objects(arr(c, "warranties"))) {
                out.start("GARANTIE", "LIBELLE", str(w, "label"));
                for (JsonObject wb : objects(arr(w, "beneficiaries"))) {
                    JsonObject b = beneficiary(member, str(wb, "number"));
                    out.start("BENEF").leaf("NO_BENEF", str(b, "number")).leaf("NOM", str(b, "lastname"))
                            .leaf("PRENOM", str(b, "firstname")).leaf("DATE_EFFET", str(wb, "effectiveDate")).end();
                }
                out.end();
            }
            out.end();
        }
    }

    private void warrantyHeader(Element ws, Xml out) {
        JsonObject contract = contract(auth(ws), required(ws, "NO_CONTRAT"));
        out.leaf("NO_CONTRAT", str(contract, "number")).start("GARANTIE_LST");
        for (JsonObject w : objects(arr(contract, "warranties"))) {
            out.start("GARANTIE", "LIBELLE", str(w, "label")).end();
        }
        out.end();
    }

    private void warrantyDescription(Element ws, Xml out) {
        JsonObject definition = warrantyDefinition(ws);
        for (JsonObject risk : objects(arr(definition, "risks"))) {
            out.start("RISQUE", "LIBELLE", str(risk, "label"));
            for (JsonObject title : objects(arr(risk, "titles"))) {
                out.start("TITRE", "LIBELLE", str(title, "label"));
                for (JsonObject line : objects(arr(title, "lines"))) {
                    out.start("LIGNE");
                    for (JsonElement content : arr(line, "content")) {
                        out.leaf("TEXTE", content.getAsString());
                    }
                    for (JsonElement note : arr(line, "notes")) {
                        out.leaf("RENVOIS", note.getAsInt());
                    }
                    out.end();
                }
                out.end();
            }
            out.end();
        }
        out.start("RENVOIS_LST");
        for (Map.Entry<String, JsonElement> note : definition.getAsJsonObject("notes").entrySet()) {
            out.leaf("RENVOI", note.getKey() + " = " + note.getValue().getAsString());
        }
        out.end();
    }

    private void warrantyDetail(Element ws, Xml out) {
        JsonObject definition = warrantyDefinition(ws);
        String riskLabel = required(ws, "RISQUE");
        for (JsonObject risk : objects(arr(definition, "risks"))) {
            if (str(risk, "label").equals(riskLabel)) {
                out.leaf("RISQUE_LIBELLE", riskLabel).leaf("RENVOIS_ASAVOIR", str(risk, "toKnow"));
                return;
            }
        }
        throw new Fault("Risque inconnu pour cette garantie");
    }

    /** The warranty covering the beneficiary, with its rates. */
    private JsonObject rates(JsonObject member, String beneficiaryNumber) {
        for (JsonObject c : objects(arr(member, "contracts"))) {
            for (JsonObject w : objects(arr(c, "warranties"))) {
                for (JsonObject wb : objects(arr(w, "beneficiaries"))) {
                    if (str(wb, "number").equals(beneficiaryNumber)) {
                        return data.getAsJsonObject("warranties").getAsJsonObject(str(w, "label")).getAsJsonObject("rates");
                    }
                }
            }
        }
        throw new Fault("Aucune garantie ne couvre ce bénéficiaire");
    }

    // ---- simulations

    private void simulation(Element ws, Xml out, boolean dental) {
        JsonObject member = auth(ws);
        String number = optional(ws, "NO_BENEF");
        JsonObject beneficiary = number.isEmpty() ? mainBeneficiary(member) : beneficiary(member, number);
        JsonObject rates = rates(member, str(beneficiary, "number"));
        List<Element> lines = children(ws, "LIGNE");
        if (lines.isEmpty()) {
            throw new Fault("Aucun acte à simuler");
        }
        double total = 0;
        for (Element line : lines) {
            String act = required(line, "ACTE");
            Double amount = decimal(optional(line, dental ? "MONTANT" : "DEPENSE"));
            if (amount == null || amount < 0) {
                throw new Fault("Montant invalide pour l'acte " + act);
            }
            String label;
            double base;
            double rateSS;
            double mutual;
            if (dental && (act.equals("TO") || act.equals("TONR"))) {
                Double coefficient = StubData.firstNumber(optional(line, "COEF"));
                if (coefficient == null) {
                    throw new Fault("Coefficient invalide pour l'acte " + act);
                }
                JsonObject ortho = data.getAsJsonObject("orthodontics");
                base = round2(coefficient * num(ortho, "unitValue"));
                rateSS = act.equals("TO") ? num(ortho, "rateSS") : 0;
                label = str(data.getAsJsonObject("actLabels"), act) + " " + optional(line, "COEF");
            } else if (dental) {
                JsonObject ccam = null;
                for (JsonObject c : objects(arr(data, "ccam"))) {
                    if (str(c, "code").equals(act)) {
                        ccam = c;
                    }
                }
                if (ccam == null) {
                    throw new Fault("Acte inconnu : " + act);
                }
                label = str(ccam, "label");
                if (ccam.get("tooth").getAsBoolean() && !validTooth(optional(line, "NODENT"))) {
                    out.start("LIGNE").leaf("ACT_AIA", act).leaf("LIBELLE", label).leaf("MESSG", DENTAL_TOOTH_MESSAGE).end();
                    continue;
                }
                base = num(ccam, "base");
                rateSS = num(ccam, "rateSS");
            } else {
                if (!data.getAsJsonObject("actLabels").has(act) || act.startsWith("TO")) {
                    throw new Fault("Acte inconnu : " + act);
                }
                Double b = decimal(optional(line, "BASE"));
                Double r = decimal(optional(line, "POURC_RO"));
                if (b == null || r == null) {
                    throw new Fault("Base ou taux invalide pour l'acte " + act);
                }
                base = b;
                rateSS = act.equals("LENNR") ? 0 : r;
                label = str(data.getAsJsonObject("actLabels"), act);
            }
            JsonObject rate = rates.getAsJsonObject(dental && !act.startsWith("TO") ? "CCAM" : act);
            double refundSS = Math.min(amount, round2(base * rateSS / 100));
            mutual = round2(base * num(rate, "percentBR") / 100 - refundSS + num(rate, "allowance"));
            mutual = Math.max(0, Math.min(mutual, round2(amount - refundSS)));
            total += mutual;
            out.start("LIGNE").leaf("START_DATE", StubData.today()).leaf("ACT_AIA", act).leaf("DACT_AIA", StubData.today())
                    .leaf("LIBELLE", label).leaf("DEPENSES", money(amount)).leaf("BASE_SS", money(base))
                    .leaf("TAUX_SS", money(rateSS)).leaf("RBT_SS", money(refundSS)).leaf("OTHER_RMBT", money(0))
                    .leaf("AMOUNT", money(mutual)).end();
        }
        out.leaf("NO_DEVIS", nextNumber("SIM")).leaf("TOTAL_DEVIS", money(total));
    }

    /** FDI tooth numbers: 11-18, 21-28, 31-38, 41-48 (permanent), 51-55 ... 81-85 (milk teeth). */
    private static boolean validTooth(String text) {
        if (!text.matches("\\d{2}")) {
            return false;
        }
        int quadrant = text.charAt(0) - '0';
        int tooth = text.charAt(1) - '0';
        return (quadrant >= 1 && quadrant <= 4 && tooth >= 1 && tooth <= 8)
                || (quadrant >= 5 && quadrant <= 8 && tooth >= 1 && tooth <= 5);
    }

    private void table(Element ws, Xml out) {
        String table = required(ws, "TABLE");
        if (!table.equals("CCAM")) {
            throw new Fault("Table inconnue : " + table);
        }
        out.start("ACTE_LST");
        for (JsonObject c : objects(arr(data, "ccam"))) {
            out.leaf("ACTE", str(c, "code"));
        }
        out.end();
    }

    // ---- e-services

    private void eServices(JsonObject member, Xml out) {
        JsonObject main = mainBeneficiary(member);
        String email = member.has("eservicesEmail") ? str(member, "eservicesEmail") : str(main, "email");
        String phone = member.has("eservicesPhone") ? str(member, "eservicesPhone") : mobile(main);
        out.leaf("EMAIL", email).leaf("NO_TELEPHONE", phone).start("SERVICE_LST");
        for (JsonObject s : objects(arr(member, "eservices"))) {
            out.start("SERVICE").leaf("CODE", str(s, "code")).leaf("SEUIL", str(s, "threshold")).leaf("ABONNE", "OUI").end();
        }
        out.end();
    }

    private static String mobile(JsonObject beneficiary) {
        for (JsonObject p : objects(arr(beneficiary, "phones"))) {
            if (str(p, "type").equals("mobile")) {
                return str(p, "number");
            }
        }
        return "";
    }

    private void updateEServices(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject main = mainBeneficiary(member);
        String email = optional(ws, "EMAIL").isEmpty()
                ? (member.has("eservicesEmail") ? str(member, "eservicesEmail") : str(main, "email")) : optional(ws, "EMAIL");
        String phone = optional(ws, "NO_TELEPHONE").isEmpty()
                ? (member.has("eservicesPhone") ? str(member, "eservicesPhone") : mobile(main)) : optional(ws, "NO_TELEPHONE");
        JsonArray services = new JsonArray();
        for (Element s : children(child(ws, "SERVICE_LST"), "SERVICE")) {
            String code = required(s, "CODE");
            if (!java.util.Arrays.asList(E_SERVICES).contains(code)) {
                throw new Fault("Service inconnu : " + code);
            }
            if (optional(s, "ABONNE").equalsIgnoreCase("NON")) {
                continue;
            }
            String threshold = optional(s, "SEUIL").isEmpty() ? "0" : optional(s, "SEUIL");
            if (code.startsWith("EREMBOURS") && StubData.firstNumber(threshold) == null) {
                throw new Fault("Seuil invalide : " + threshold);
            }
            if (code.endsWith("_MAIL") && email.isEmpty()) {
                throw new Fault("Aucune adresse e-mail pour recevoir ce service");
            }
            if (code.endsWith("_SMS") && phone.isEmpty()) {
                throw new Fault("Aucun numéro de mobile pour recevoir ce service");
            }
            JsonObject service = new JsonObject();
            service.addProperty("code", code);
            service.addProperty("threshold", threshold);
            services.add(service);
        }
        member.add("eservices", services);
        member.addProperty("eservicesEmail", email);
        member.addProperty("eservicesPhone", phone);
        out.leaf("MESSAGE", "Vos abonnements aux e-services sont enregistrés");
        eServices(member, out);
    }

    // ---- personal details

    private void updateEmail(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject main = mainBeneficiary(member);
        String id = optional(ws, "EMAIL_ID");
        String old = optional(ws, "ADDR_EMAIL_O");
        String email = required(ws, "ADDR_EMAIL_N");
        if (!id.isEmpty() && !id.equals("null") && !id.equals(str(main, "emailId"))) {
            throw new Fault("Adresse e-mail inconnue");
        }
        if (!old.equalsIgnoreCase(str(main, "email"))) {
            throw new Fault("L'ancienne adresse e-mail ne correspond pas à votre dossier");
        }
        if (!email.matches(EMAIL_PATTERN)) {
            throw new Fault("Adresse e-mail invalide");
        }
        if (str(main, "emailId").isEmpty()) {
            main.addProperty("emailId", nextNumber("EM"));
        }
        main.addProperty("email", email);
        main.addProperty("emailCategory", optional(ws, "CATEG_ADDR_EMAIL").isEmpty() ? "prvt" : optional(ws, "CATEG_ADDR_EMAIL"));
        dropMessages(member, "MODIFCOORD");
        out.leaf("MESSAGE", "Votre adresse e-mail a été modifiée");
    }

    private void updateAddress(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject main = mainBeneficiary(member);
        String address = required(ws, "ADR1");
        String postcode = required(ws, "CODE_POSTAL");
        String town = required(ws, "VILLE");
        if (!postcode.matches("\\d{4,5}")) {
            throw new Fault("Code postal invalide");
        }
        postcode = postcode.length() == 4 ? "0" + postcode : postcode;
        boolean known = false;
        boolean match = false;
        for (JsonObject t : objects(arr(data, "towns"))) {
            if (str(t, "postalCode").equals(postcode)) {
                known = true;
                match |= plain(str(t, "name")).equals(plain(town));
            }
        }
        if (!known) {
            throw new Fault("Code postal inconnu");
        }
        if (!match) {
            throw new Fault("La ville ne correspond pas au code postal");
        }
        main.addProperty("address1", address);
        main.addProperty("address2", optional(ws, "ADR2"));
        main.addProperty("address3", optional(ws, "ADR3"));
        main.addProperty("postalCode", postcode);
        main.addProperty("town", town.toUpperCase(Locale.FRANCE));
        dropMessages(member, "MODIFCOORD");
        out.leaf("MESSAGE", "Votre adresse a été modifiée");
    }

    private void updatePhones(Element ws, Xml out) {
        JsonObject member = auth(ws);
        JsonObject main = mainBeneficiary(member);
        List<Element> changes = children(child(ws, "TELEPHONE_LST"), "TELEPHONE");
        if (changes.isEmpty()) {
            throw new Fault("Champ obligatoire manquant : TELEPHONE_LST");
        }
        JsonArray phones = arr(main, "phones");
        for (Element change : changes) {
            String type = required(change, "TYPE_TELEPHONE");
            String id = optional(change, "PHONE_ID");
            String newNumber = optional(change, "NO_TELEPHONE_N").replace(" ", "");
            if (!type.equals("mobile") && !type.equals("fix")) {
                throw new Fault("Type de téléphone inconnu : " + type);
            }
            if (!newNumber.isEmpty() && !newNumber.matches("(0|\\+33)[1-9]\\d{8}")) {
                throw new Fault("Numéro de téléphone invalide : " + newNumber);
            }
            JsonObject phone = null;
            for (JsonObject p : objects(phones)) {
                if (id.isEmpty() ? str(p, "type").equals(type) : str(p, "id").equals(id)) {
                    phone = p;
                }
            }
            if (phone == null && !id.isEmpty()) {
                throw new Fault("Téléphone inconnu : " + id);
            }
            if (phone != null && !optional(change, "NO_TELEPHONE_O").replace(" ", "").equals(str(phone, "number"))) {
                throw new Fault("L'ancien numéro ne correspond pas à votre dossier");
            }
            if (phone == null) {
                phone = new JsonObject();
                phone.addProperty("id", nextNumber("T"));
                phone.addProperty("type", type);
                phones.add(phone);
            }
            if (newNumber.isEmpty()) {
                phones.remove(phone);
            }
            phone.addProperty("number", newNumber);
            phone.addProperty("category", optional(change, "CATEG_TELEPHONE").isEmpty() ? "prvt" : optional(change, "CATEG_TELEPHONE"));
        }
        dropMessages(member, "MODIFCOORD");
        out.leaf("MESSAGE", "Vos numéros de téléphone ont été modifiés");
    }

    // ---- places and towns

    private void towns(Element ws, Xml out) {
        String postcode = required(ws, "CODE_POSTAL");
        if (!postcode.matches("\\d{1,5}")) {
            throw new Fault("Code postal invalide");
        }
        postcode = String.format(Locale.ROOT, "%05d", Integer.parseInt(postcode));
        int found = 0;
        for (JsonObject t : objects(arr(data, "towns"))) {
            if (str(t, "postalCode").equals(postcode)) {
                out.leaf("VILLE", str(t, "name"));
                found++;
            }
        }
        if (found == 0) {
            throw new Fault("Aucune commune pour ce code postal");
        }
    }

    private void places(Element ws, Xml out, boolean agencies, boolean byPostcode) {
        Double perimeter = decimal(required(ws, "PERIMETRE"));
        if (perimeter == null || perimeter <= 0) {
            throw new Fault("Périmètre invalide");
        }
        int specialty = -1;
        if (!agencies) {
            try {
                specialty = Integer.parseInt(required(ws, "CODEPS"));
            } catch (NumberFormatException e) {
                throw new Fault("Spécialité invalide");
            }
        }
        String postcode = null;
        double[] centre = null;
        if (byPostcode) {
            postcode = required(ws, "CP");
            if (!postcode.matches("\\d{5}")) {
                throw new Fault("Code postal invalide");
            }
            JsonObject town = StubData.town(data, postcode);
            centre = town == null ? null : new double[] {num(town, "lat"), num(town, "lon")};
        } else {
            Double lat = decimal(required(ws, "LATITUDE"));
            Double lon = decimal(required(ws, "LONGITUDE"));
            if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw new Fault("Coordonnées invalides");
            }
            centre = new double[] {lat, lon};
        }
        TreeMap<Double, List<JsonObject>> found = new TreeMap<Double, List<JsonObject>>();
        for (JsonObject place : objects(arr(data, agencies ? "agencies" : "professionals"))) {
            if (!agencies && (int) num(place, "specialty") != specialty) {
                continue;
            }
            double distance = centre == null ? 0 : StubData.km(centre[0], centre[1], num(place, "lat"), num(place, "lon"));
            if (str(place, "postalCode").equals(postcode) || (centre != null && distance <= perimeter)) {
                if (!found.containsKey(distance)) {
                    found.put(distance, new ArrayList<JsonObject>());
                }
                found.get(distance).add(place);
            }
        }
        for (Map.Entry<Double, List<JsonObject>> e : found.entrySet()) {
            for (JsonObject p : e.getValue()) {
                if (agencies) {
                    out.start("AGENCE").leaf("GeoPlaceId", str(p, "id")).leaf("NomAgence", str(p, "name"))
                            .leaf("Adresse", str(p, "address")).leaf("Cp", str(p, "postalCode")).leaf("Ville", str(p, "town"))
                            .leaf("Latitude", num(p, "lat")).leaf("Longitude", num(p, "lon")).leaf("Distance", money(e.getKey()))
                            .leaf("Ouverture1", str(p, "hours1")).leaf("Ouverture2", str(p, "hours2"))
                            .leaf("TelAdherent", str(p, "telMember")).leaf("TelNonAdherent", str(p, "telNonMember"))
                            .leaf("idDepartement", str(p, "department")).leaf("CodePlan", str(p, "plan"))
                            .leaf("comcar", str(p, "carInfo")).leaf("ordre", str(p, "order"))
                            .leaf("situation", str(p, "situation")).leaf("acces_stat", str(p, "access")).end();
                } else {
                    out.start("PS").leaf("NumFiness", str(p, "finess")).leaf("CdSpePs", (int) num(p, "specialty"))
                            .leaf("LibSpePs", str(p, "specialtyLabel")).leaf("IdentPS", str(p, "id")).leaf("NomPS", str(p, "name"))
                            .leaf("TitrePS", str(p, "title")).leaf("TypTiers", str(p, "tiersType")).leaf("TypRo", str(p, "roType"))
                            .leaf("IdentTiers", str(p, "tiersId")).leaf("Adresse", str(p, "address1"))
                            .leaf("Adresse1", str(p, "address1")).leaf("Adresse2", str(p, "address2"))
                            .leaf("Adresse3", str(p, "address3")).leaf("Adresse4", str(p, "address4"))
                            .leaf("CdPostVille", str(p, "postalCode") + " " + str(p, "town")).leaf("Pays", str(p, "country"))
                            .leaf("Latitude", num(p, "lat")).leaf("Longitude", num(p, "lon")).leaf("Distance", money(e.getKey()))
                            .leaf("Telephone", str(p, "tel")).leaf("TelephonePS", str(p, "tel"))
                            .leaf("Convention", str(p, "convention")).end();
                }
            }
        }
    }

    // ---- call-back requests

    private Map<String, String> keep(String kind, Element ws, String... fields) {
        Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("kind", kind);
        request.put("number", nextNumber("RAP"));
        request.put("received", StubData.today());
        for (String f : fields) {
            request.put(f, optional(ws, f));
        }
        return request;
    }

    private void callback(Element ws, Xml out) {
        required(ws, "NOM");
        required(ws, "PRENOM");
        String phone = optional(ws, "NO_RAPPEL").replace(" ", "");
        String email = optional(ws, "EMAIL");
        if (phone.isEmpty() && email.isEmpty()) {
            throw new Fault("Merci d'indiquer un numéro de téléphone ou une adresse e-mail");
        }
        if (!phone.isEmpty() && !phone.matches("(0|\\+33)[1-9]\\d{8}")) {
            throw new Fault("Numéro de téléphone invalide");
        }
        if (!email.isEmpty() && !email.matches(EMAIL_PATTERN)) {
            throw new Fault("Adresse e-mail invalide");
        }
        Map<String, String> request = keep("ContactWebcallback", ws, "NOM", "PRENOM", "NO_RAPPEL", "EMAIL", "STATUT",
                "IMMEDIAT", "DISPONIBILITE");
        callbacks.add(request);
        out.leaf("NO_DEMANDE", request.get("number")).leaf("MESSAGE", "Votre demande de rappel est enregistrée");
    }

    private void quoteCallback(Element ws, Xml out) {
        required(ws, "NOM");
        String phone = required(ws, "NO_RAPPEL").replace(" ", "");
        if (!phone.matches("(0|\\+33)[1-9]\\d{8}")) {
            throw new Fault("Numéro de téléphone invalide");
        }
        Map<String, String> request = keep("MER_tel", ws, "NOM", "PRENOM", "NO_RAPPEL", "IMMEDIAT", "DATE_RAPPEL", "HEURE_RAPPEL");
        callbacks.add(request);
        out.leaf("NO_DEMANDE", request.get("number")).leaf("MESSAGE", "Un conseiller va vous rappeler");
    }

    // ---- health quote

    private void quote(Element ws, Xml out) {
        Element needs = child(ws, "BESOINS");
        Element profile = child(ws, "PROFIL");
        if (needs == null || profile == null) {
            throw new Fault("Champ obligatoire manquant : " + (needs == null ? "BESOINS" : "PROFIL"));
        }
        boolean pro = optional(profile, "TNS").equals("1");
        int level = 0;
        for (String need : new String[] {pro ? "SMED" : "PHARM", "OPT_DENT", "HOSPIT"}) {
            String value = required(needs, need);
            if (!value.matches("[1-4]")) {
                throw new Fault("Besoin invalide : " + need);
            }
            level = Math.max(level, Integer.parseInt(value));
        }
        JsonObject q = data.getAsJsonObject("quote");
        if (!optional(profile, "CIVILITE").matches("[123]")) {
            throw new Fault("Civilité invalide");
        }
        required(profile, "NOM");
        required(profile, "PRENOM");
        Calendar birth = StubData.date(required(profile, "DATE_NAIS"));
        if (birth == null || birth.after(Calendar.getInstance())) {
            throw new Fault("Date de naissance invalide");
        }
        String postcode = required(profile, "CP");
        if (!postcode.matches("\\d{4,5}") || postcode.equals("0")) {
            throw new Fault("Code postal invalide");
        }
        postcode = postcode.length() == 4 ? "0" + postcode : postcode;
        required(profile, "VILLE");
        if (!required(profile, "EMAIL").matches(EMAIL_PATTERN)) {
            throw new Fault("Adresse e-mail invalide");
        }
        required(profile, "TEL");
        double regime = 1;
        if (pro) {
            String r = required(profile, "REGIME");
            if (!q.getAsJsonObject("regimeFactors").has(r)) {
                throw new Fault("Régime inconnu : " + r);
            }
            regime = num(q.getAsJsonObject("regimeFactors"), r);
        }
        if (optional(profile, "ADH").equals("1")) {
            String number = required(profile, "NO_ADH");
            boolean known = false;
            for (JsonObject m : objects(arr(data, "members"))) {
                for (JsonObject b : objects(arr(m, "beneficiaries"))) {
                    known |= str(b, "number").equals(number) || str(m, "number").equals(number);
                }
            }
            if (!known) {
                throw new Fault("Numéro d'adhérent inconnu");
            }
        }
        // persons: the member, the partner, the children (free from the freeFromChild-th child on)
        double persons = ageFactor(q, StubData.age(birth));
        int insured = 1;
        String partner = optional(profile, "CONJOINT_DN");
        if (!partner.isEmpty()) {
            Calendar partnerBirth = StubData.date(partner);
            if (partnerBirth == null) {
                throw new Fault("Date de naissance du conjoint invalide");
            }
            persons += ageFactor(q, StubData.age(partnerBirth));
            insured++;
        }
        List<Element> children = children(child(profile, "ENFANT_LST"), "ENFANT");
        for (int i = 0; i < children.size(); i++) {
            if (StubData.date(children.get(i).getTextContent()) == null) {
                throw new Fault("Date de naissance d'enfant invalide");
            }
            if (i + 1 < (int) num(q, "freeFromChild")) {
                persons += num(q, "childFactor");
            }
            insured++;
        }
        JsonObject zones = q.getAsJsonObject("zoneFactors");
        double zone = zones.has(postcode.substring(0, 2)) ? num(zones, postcode.substring(0, 2)) : 1;
        double acs = !pro && optional(profile, "ACS").equals("1") ? 1 - num(q, "acsDiscount") : 1;
        List<JsonObject> offers = objects(arr(q.getAsJsonObject("offers"), pro ? "pro" : "particulier"));
        out.leaf("NO_DEVIS", nextNumber("DEV")).leaf("GARANTIE_PRECO_LABEL", str(offers.get(Math.min(level, offers.size()) - 1), "label"))
                .leaf("PROMO", str(q, "promo")).leaf("OPTION_CP_PRIX", money(num(q, "roomOptionPrice") * insured))
                .leaf("OPTION_IJ_PRIX", money(pro ? num(q, "dailyAllowancePrice") : 0));
        for (int i = 0; i < offers.size(); i++) {
            JsonObject offer = offers.get(i);
            double price = round2(num(offer, "rate") * persons * zone * regime * acs);
            String n = String.valueOf(i + 1);
            out.leaf("GARANTIE_" + n + "_LABEL", str(offer, "label")).leaf("GARANTIE_" + n + "_LIB", str(offer, "name"))
                    .leaf("GARANTIE_" + n + "_PRIX", money(price))
                    .leaf("OPTIONCP_G" + n + "_INCLUSE", offer.get("roomIncluded").getAsBoolean() ? "O" : "N");
        }
        for (JsonObject block : objects(arr(q.getAsJsonObject("blocks"), pro ? "pro" : "particulier"))) {
            out.start("BLOC", "LIBELLE", str(block, "label"));
            for (JsonObject sub : objects(arr(block, "subblocks"))) {
                out.start("SOUS_BLOC", "TITRE", str(sub, "title"));
                for (JsonElement act : arr(sub, "acts")) {
                    out.leaf("NIVEAU", act.getAsString());
                }
                out.end();
            }
            out.end();
        }
    }

    private static double ageFactor(JsonObject quote, int age) {
        for (JsonObject band : objects(arr(quote, "ageFactors"))) {
            if (age <= num(band, "maxAge")) {
                return num(band, "factor");
            }
        }
        throw new Fault("Âge non assurable");
    }

    // ---------------------------------------------------------------- documents

    private String documentTypes(String origin, String category) {
        Xml out = new Xml();
        JsonObject types = data.getAsJsonObject("documentTypes");
        if (category != null && types.has(category)) {
            for (JsonElement label : types.getAsJsonArray(category)) {
                out.start("PIECE").leaf("libelle_mobile", label.getAsString()).leaf("origine", origin).end();
            }
        }
        return out.toString();
    }

    private synchronized String uploadFile(String content, String folder, String extension, String index) {
        JsonObject rules = data.getAsJsonObject("upload");
        String[] parts = folder == null ? new String[0] : folder.split("_");
        if (parts.length < 3 || !parts[0].equals("PIECE")) {
            return "KO : nom de dossier invalide";
        }
        try {
            memberByNumber(parts[1]);
        } catch (Fault f) {
            return "KO : " + f.getMessage();
        }
        boolean allowed = false;
        for (JsonElement e : arr(rules, "extensions")) {
            allowed |= e.getAsString().equalsIgnoreCase(extension == null ? "" : extension);
        }
        if (!allowed) {
            return "KO : format de fichier non accepté";
        }
        byte[] bytes;
        int n;
        try {
            bytes = Base64.getMimeDecoder().decode(content == null ? "" : content);
            n = Integer.parseInt(index);
        } catch (IllegalArgumentException e) {
            return "KO : fichier illisible";
        }
        if (bytes.length == 0) {
            return "KO : fichier vide";
        }
        if (bytes.length > num(rules, "maxBytes")) {
            return "KO : fichier trop volumineux";
        }
        if (!folders.containsKey(folder)) {
            folders.put(folder, new TreeMap<Integer, byte[]>());
        }
        folders.get(folder).put(n, bytes);
        return "OK";
    }

    private synchronized String uploadInfo(String memberNumber, String folder, String beneficiaryNumber, String comment,
                                           String label, String category) {
        try {
            JsonObject member = memberByNumber(memberNumber);
            Map<Integer, byte[]> files = folders.get(folder);
            if (files == null || !folder.startsWith("PIECE_" + memberNumber + "_")) {
                return "KO : aucun fichier reçu pour ce dossier";
            }
            beneficiary(member, beneficiaryNumber);
            JsonObject types = data.getAsJsonObject("documentTypes");
            boolean known = false;
            for (JsonElement e : types.has(category) ? types.getAsJsonArray(category) : new JsonArray()) {
                known |= e.getAsString().equals(label);
            }
            if (!known) {
                return "KO : type de pièce inconnu";
            }
            int size = 0;
            for (byte[] f : files.values()) {
                size += f.length;
            }
            Map<String, String> document = new LinkedHashMap<String, String>();
            document.put("member", memberNumber);
            document.put("folder", folder);
            document.put("beneficiary", beneficiaryNumber);
            document.put("label", label);
            document.put("category", category);
            document.put("comment", comment == null ? "" : comment);
            document.put("files", String.valueOf(files.size()));
            document.put("bytes", String.valueOf(size));
            document.put("received", StubData.today());
            documents.add(document);
            dropMessages(member, "PIECES");
            return "OK";
        } catch (Fault f) {
            return "KO : " + f.getMessage();
        }
    }
}
