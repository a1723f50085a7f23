/*
 * Stands in for the recruitment web service the app talks to: the ".../REC/webservices/<name>" calls
 * (multipart forms sent by MultipartUtility) and the two Retrofit paths /api/save_submission and
 * /api/save_candidate (form-urlencoded). It keeps its data in memory, answers from what it was sent,
 * one line of JSON per request ({"code":..., "message":..., "data":...}), and reads its offers from
 * a JSON data file given at start (a sample is stubs/annonces.json).
 * Run: java -cp <classes>:<org.json> recruitment.RecruitmentServer [port] [annonces.json]
 */
package recruitment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentServer {

    private static final String WS = "/REC/webservices/";
    private static final String CV = "/REC/cv/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String SPONTANEE = "spontanée";
    private static final String[] KEYS = {"id_candidat", "genre", "nom_naissance", "prenom", "adresse", "telephone",
            "email", "ville_naissance", "date_naissance", "pays_naissance", "domaine", "domaine_recherche",
            "niveau_experience", "niveau_etude", "emploi", "type_cv", "extension_cv", "photo", "notification", "document_cv"};
    // Config.civilite and Config.civiliteEng, in the order setCivilite reads back: m, f, fe
    private static final String[][] CIVILITES = {{"Monsieur", "Madame", "Mademoiselle"}, {"Mr", "Mrs", "Miss"}};
    private static final String[] GENRES = {"m", "f", "fe"};

    private static class Candidat {
        int id;
        final JSONObject profil = new JSONObject();
        String password;
        String cvName;
        byte[] cv;
        final List<Object[]> candidatures = new ArrayList<Object[]>(); // {reference, statut, time made}
    }

    private static class Form {
        final Map<String, String> fields = new HashMap<String, String>();
        String fileName;
        byte[] file;

        String get(String name) {
            return fields.containsKey(name) ? fields.get(name).trim() : "";
        }
    }

    private HttpServer server;
    private JSONArray annonces;
    private final Map<String, Candidat> candidats = new LinkedHashMap<String, Candidat>(); // by lower-case email
    private int nextId = 1;

    public static RecruitmentServer start(int port, File annoncesJson) throws IOException {
        RecruitmentServer s = new RecruitmentServer();
        try {
            s.annonces = new JSONArray(new String(Files.readAllBytes(annoncesJson.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad offers file " + annoncesJson + ": " + e.getMessage(), e);
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8221;
        File data = new File(args.length > 1 ? args[1] : "stubs/annonces.json");
        RecruitmentServer s = start(port, data);
        System.out.println("Recruitment stand-in: http://localhost:" + s.port() + "/REC/ (offers from " + data + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(CV)) {
                serveCv(ex, path.substring(CV.length()));
                return;
            }
            String json = answer(path.startsWith(WS) ? path.substring(WS.length()) : path, parse(ex));
            send(ex, json == null ? 404 : 200, JSON, json == null ? line(-1, "Service inconnu : " + path, "") : json);
        } catch (Exception e) {
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized String answer(String name, Form f) throws JSONException {
        // The candidate the request names: by id_candidat, else by user_email, else by email.
        Candidat c = f.fields.containsKey("id_candidat") ? byId(f.get("id_candidat"))
                : byEmail(f.fields.containsKey("user_email") ? f.get("user_email") : f.get("email"));
        switch (name) {
            case "getAnnonces":
                return line(1, annonces.length() + " offre(s)", annonces);
            case "createCandidat":
                if (f.get("user_email").isEmpty()) return line(-1, "Adresse email manquante", "");
                if (c != null) return line(-1, "Un compte existe déjà avec cette adresse email", "");
                c = new Candidat();
                c.id = nextId++;
                for (String k : KEYS) c.profil.put(k, JSONObject.NULL);
                c.profil.put("id_candidat", String.valueOf(c.id)).put("nom_naissance", f.get("user_name"))
                        .put("prenom", f.get("user_prenom")).put("email", f.get("user_email")).put("photo", "").put("document_cv", "");
                c.password = f.get("user_password");
                candidats.put(key(f.get("user_email")), c);
                return line(1, "Votre compte a bien été créé", new JSONObject().put("id_candidat", String.valueOf(c.id)));
            case "checkUser":
                return c == null ? unknown(-1) : line(1, "Candidat trouvé", c.profil);
            case "updateCivilInfo":
                if (c == null) return unknown(-1);
                store(c, f, "genre", "civilite", "nom_naissance", "nom", "prenom", "prenom", "telephone", "telephone",
                        "adresse", "adresse", "ville_naissance", "ville", "date_naissance", "date_naiss", "pays_naissance", "pays");
                return line(1, "Vos informations ont bien été mises à jour", "");
            case "updateOfficeInfo":
                if (c == null) return unknown(-1);
                store(c, f, "domaine", "domaine_comp", "domaine_recherche", "domaine_rech", "niveau_experience", "niveau_exp",
                        "niveau_etude", "niveau_etude", "emploi", "type_contrat");
                return line(1, "Vos informations ont bien été mises à jour", "");
            case "saveCvCandidat":
                if (c == null) return unknown(-1);
                if (f.file == null || f.fileName.isEmpty()) return line(-1, "Aucun fichier reçu", "");
                c.cvName = f.fileName.replaceAll(".*[/\\\\]", "");
                c.cv = f.file;
                c.profil.put("document_cv", cvLink(c));
                String type = URLConnection.guessContentTypeFromName(c.cvName);
                c.profil.put("type_cv", type == null ? "application/octet-stream" : type);
                c.profil.put("extension_cv", c.cvName.contains(".") ? c.cvName.substring(c.cvName.lastIndexOf('.') + 1) : "");
                return line(1, "Votre CV a bien été enregistré", new JSONObject().put("id_candidat", String.valueOf(c.id)));
            case "see_cv_candidat":
                if (c == null) return unknown(-1);
                return c.cv == null ? line(-1, "Vous n'avez pas encore de CV", "") : line(1, "Votre CV", cvLink(c));
            case "setNotification":
                if (c == null) return unknown(-1);
                boolean on = "true".equals(f.get("isCheked"));
                c.profil.put("notification", String.valueOf(on));
                return line(1, on ? "Notifications activées" : "Notifications désactivées", "");
            case "one_click_postule":
            case "/api/save_submission":
                return apply(c, f.get("ref_annonce"));
            case "save_self_application":
            case "/api/save_candidate":
                return apply(c, SPONTANEE);
            case "getCandidature":
                JSONArray list = new JSONArray();
                for (Object[] a : c == null ? new ArrayList<Object[]>() : c.candidatures) {
                    list.put(new JSONObject().put("reference_annonce", a[0]).put("statut", a[1])
                            .put("date_candidature", elapsed((Long) a[2])));
                }
                return new JSONObject().put("code", c == null ? -1 : 1)
                        .put("message", c == null ? "Aucun compte pour cette adresse email" : list.length() + " candidature(s)")
                        .put("result", list).toString();
            default:
                return null;
        }
    }

    private String apply(Candidat c, String ref) throws JSONException {
        if (c == null) return unknown(0);
        if (!SPONTANEE.equals(ref) && !offerExists(ref)) return line(0, "Cette offre n'existe pas ou n'est plus disponible", "");
        c.candidatures.add(new Object[]{ref, "c", System.currentTimeMillis()});
        return line(1, "Votre candidature a bien été prise en compte", new JSONObject().put("reference_annonce", ref).put("statut", "c"));
    }

    private boolean offerExists(String ref) throws JSONException {
        for (int i = 0; i < annonces.length(); i++) {
            if (annonces.getJSONObject(i).optString("ref_annonce").equals(ref) && !ref.isEmpty()) return true;
        }
        return false;
    }

    /** Stores each (profile key, form field) pair that the form carries; civilité goes in as its genre code. */
    private static void store(Candidat c, Form f, String... keyFields) throws JSONException {
        for (int i = 0; i < keyFields.length; i += 2) {
            String value = f.get(keyFields[i + 1]);
            if (f.fields.containsKey(keyFields[i + 1])) c.profil.put(keyFields[i], keyFields[i].equals("genre") ? genre(value) : value);
        }
    }

    /** The civilité label the spinner showed, as the genre code that setCivilite turns back into it. */
    private static String genre(String label) {
        for (String[] labels : CIVILITES) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equalsIgnoreCase(label)) return GENRES[i];
            }
        }
        return label;
    }

    private static String elapsed(long since) {
        long minutes = (System.currentTimeMillis() - since) / 60000;
        if (minutes < 1) return "moins d'une minute";
        if (minutes < 60) return minutes + (minutes > 1 ? " minutes" : " minute");
        if (minutes < 24 * 60) return minutes / 60 + (minutes >= 120 ? " heures" : " heure");
        return minutes / (24 * 60) + (minutes >= 48 * 60 ? " jours" : " jour");
    }

    private String cvLink(Candidat c) {
        return "//localhost:" + port() + CV + c.id + "/" + URLEncoder.encode(c.cvName, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private synchronized void serveCv(HttpExchange ex, String rest) throws IOException {
        Candidat c = byId(rest.substring(0, Math.max(0, rest.indexOf('/'))));
        if (c == null || c.cv == null || !c.cvName.equals(rest.substring(rest.indexOf('/') + 1))) {
            send(ex, 404, TEXT, "CV introuvable");
        } else {
            send(ex, 200, c.profil.optString("type_cv"), c.cv);
        }
    }

    private Candidat byEmail(String email) {
        return candidats.get(key(email));
    }

    private Candidat byId(String id) {
        for (Candidat c : candidats.values()) {
            if (String.valueOf(c.id).equals(id.trim())) return c;
        }
        return null;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String unknown(int code) throws JSONException {
        return line(code, "Aucun compte candidat pour cette adresse, veuillez vous inscrire", "");
    }

    private static String line(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data).toString();
    }

    /** Reads a multipart/form-data or application/x-www-form-urlencoded body. */
    private static Form parse(HttpExchange ex) throws IOException {
        Form form = new Form();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) {
            String delimiter = "--" + b.group(1);
            int pos = body.indexOf(delimiter);
            while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
                int start = body.indexOf("\r\n", pos) + 2;
                int end = body.indexOf("\r\n" + delimiter, start);
                int headerEnd = body.indexOf("\r\n\r\n", start);
                if (start < 2 || end < 0 || headerEnd < 0 || headerEnd > end) break;
                String headers = utf8(body.substring(start, headerEnd));
                String content = body.substring(headerEnd + 4, end);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    form.fileName = file.group(1);
                    form.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name.find()) {
                    form.fields.put(name.group(1), utf8(content));
                }
                pos = end + 2;
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
