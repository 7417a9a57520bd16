// Stand-in for the survey server the app talks to (the real one can't be had): answers the
// mobile-survey API the app's Retrofit interfaces declare, serves uploaded photos and one Mapbox
// style per form whose geojson sources hold the current features. Data comes from
// stubs/server/survey/data.json (relative to the project root), copied per start and changed in
// memory by the requests. Serves HTTPS only, with the self-signed certificate (127.0.0.1, localhost)
// that .ci/resources.sh generates into target/survey-server.p12.
package survey;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SurveyServer {
    private static final String API = "mobile-survey/api/";

    private final HttpsServer http;
    private final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextId = 1;
    private int nextFoto = 1;

    private record Part(String filename, byte[] bytes) {}

    private SurveyServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/server/survey/data.json"))).getAsJsonObject();
        for (JsonElement name : data.getAsJsonArray("uploads")) {
            uploads.put(name.getAsString(), png(new Color(name.getAsString().hashCode() | 0xff000000)));
        }
        for (JsonElement form : data.getAsJsonArray("formulir")) {
            for (JsonElement layer : form.getAsJsonObject().getAsJsonArray("layers")) {
                for (JsonElement f : layer.getAsJsonObject().getAsJsonArray("features")) {
                    nextId = Math.max(nextId, props(f).get("id").getAsLong() + 1);
                }
            }
        }
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext("/web/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                gagal(ex, 500, e.toString());
            }
        });
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh copy of the data. */
    public static SurveyServer start(int port) throws IOException {
        SurveyServer server = new SurveyServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + http.getAddress().getPort() + "/web/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Survey server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/web/".length());
        Map<String, String> p = new HashMap<>();
        Map<String, Part> files = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String base = ex.getRequestHeaders().containsKey("Host") ? "https://" + ex.getRequestHeaders().getFirst("Host") + "/web/" : baseUrl();

        if (path.startsWith("uploads/entity/") && uploads.containsKey(path.substring(15))) {
            byte[] img = uploads.get(path.substring(15));
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(200, img.length);
            ex.getResponseBody().write(img);
            ex.close();
            return;
        }
        if (path.startsWith("style/") && path.endsWith(".json") && form(path.substring(6, path.length() - 5)) != null) {
            send(ex, 200, style(form(path.substring(6, path.length() - 5))).toString());
            return;
        }
        if (!path.startsWith(API)) {
            gagal(ex, 404, "Tidak ditemukan");
            return;
        }
        String action = path.substring(API.length());
        if (action.equals("login") || action.equals("logout")) {
            JsonObject user = null;
            for (JsonElement u : data.getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("username").getAsString().equals(p.get("username"))
                        && u.getAsJsonObject().get("password").getAsString().equals(p.get("password"))) {
                    user = u.getAsJsonObject();
                }
            }
            if (user == null) {
                gagal(ex, 200, "Username atau password salah");
                return;
            }
            JsonObject r = berhasil();
            if (action.equals("login")) {
                r.add("id", user.get("id"));
                r.addProperty("message", "Login berhasil");
            }
            send(ex, 200, r.toString());
            return;
        }
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(p.get("userId"))) {
                user = u.getAsJsonObject();
            }
        }
        if (user == null) {
            gagal(ex, 404, "Pengguna tidak dikenal");
            return;
        }
        if (action.equals("daftar-formulir") || action.equals("lihat-data")) {
            JsonArray list = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("formulir")) {
                JsonObject form = form(id.getAsString()), item = new JsonObject();
                item.add("id", form.get("id"));
                item.add("name", form.get("name"));
                item.add("geometry_type", form.get("geometry_type"));
                if (action.equals("lihat-data")) {
                    item.add("tanggal_dibuat", form.get("create_date"));
                } else {
                    item.add("create_date", form.get("create_date"));
                    item.addProperty("foto", base + "uploads/entity/" + form.get("foto").getAsString());
                }
                list.add(item);
            }
            JsonObject r = new JsonObject();
            r.addProperty("sum", list.size());
            r.add("list", list);
            send(ex, 200, r.toString());
            return;
        }
        String formId = p.containsKey("formulirId") ? p.get("formulirId") : p.get("dataId");
        JsonObject form = user.getAsJsonArray("formulir").contains(new Gson().toJsonTree(formId)) ? form(formId) : null;
        if (form == null) {
            gagal(ex, 404, "Formulir tidak ditemukan");
            return;
        }
        JsonObject layer = null, feature = null;
        if (action.equals("read-detail") || action.equals("delete") || action.equals("insert")) {
            for (JsonElement l : form.getAsJsonArray("layers")) {
                for (JsonElement f : l.getAsJsonObject().getAsJsonArray("features")) {
                    if ((!p.containsKey("layerId") || l.getAsJsonObject().get("id").getAsString().equals(p.get("layerId")))
                            && props(f).get("id").getAsDouble() == Double.parseDouble(p.get("dataId"))) {
                        layer = l.getAsJsonObject();
                        feature = f.getAsJsonObject();
                    }
                }
            }
        }
        switch (action) {
            case "formulir":
            case "lihat-data-detail": {
                JsonObject r = new JsonObject();
                r.addProperty("mapboxStyle", base + "style/" + formId + ".json");
                r.addProperty("formulirId", formId);
                r.add("bbox", form.get("bbox"));
                JsonArray layers = new JsonArray();
                for (JsonElement l : form.getAsJsonArray("layers")) {
                    JsonObject copy = l.getAsJsonObject().deepCopy();
                    copy.remove("features");
                    layers.add(copy);
                }
                r.add("data", layers);
                send(ex, 200, r.toString());
                return;
            }
            case "read-detail":
            case "delete":
                if (feature == null) {
                    gagal(ex, 404, "Data tidak ditemukan");
                    return;
                }
                if (action.equals("delete")) {
                    layer.getAsJsonArray("features").remove(feature);
                    send(ex, 200, berhasil().toString());
                } else {
                    JsonObject r = new JsonObject();
                    r.add("geojson", feature);
                    send(ex, 200, r.toString());
                }
                return;
            case "insert":
            case "add": {
                JsonObject sent = JsonParser.parseString(p.get("data")).getAsJsonObject();
                if (action.equals("add")) {
                    String geom = sent.getAsJsonObject("geometry").get("type").getAsString();
                    for (JsonElement l : form.getAsJsonArray("layers")) {
                        if (l.getAsJsonObject().get("editablelayer").getAsBoolean()
                                && l.getAsJsonObject().get("geometry_type").getAsString().equalsIgnoreCase(geom)) {
                            layer = l.getAsJsonObject();
                        }
                    }
                    if (layer != null) {
                        feature = new JsonObject();
                        feature.addProperty("type", "Feature");
                        feature.add("properties", new JsonObject());
                        layer.getAsJsonArray("features").add(feature);
                    }
                }
                // A write to a layer that isn't editable (or a new geometry no editable layer takes) is refused.
                if (action.equals("add") ? layer == null : layer != null && !layer.get("editablelayer").getAsBoolean()) {
                    gagal(ex, 200, "Layer tidak dapat diubah");
                    return;
                }
                if (feature == null) {
                    gagal(ex, 404, "Data tidak ditemukan");
                    return;
                }
                long id = action.equals("add") ? nextId++ : props(feature).get("id").getAsLong();
                feature.add("geometry", sent.get("geometry"));
                for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject("properties").entrySet()) {
                    props(feature).add(e.getKey(), e.getValue());
                }
                props(feature).addProperty("id", id);
                for (Map.Entry<String, Part> file : files.entrySet()) {
                    props(feature).addProperty(file.getKey(), saveFoto(id, file.getKey(), file.getValue().filename(), file.getValue().bytes()));
                }
                // Form-encoded sends carry photos as [[base64 PNG], ...]: given to the image fields in order.
                if (p.containsKey("foto") && p.get("foto").startsWith("[")) {
                    JsonArray fotos = JsonParser.parseString(p.get("foto")).getAsJsonArray();
                    int n = 0;
                    for (JsonElement m : layer.getAsJsonArray("metadata")) {
                        if (n < fotos.size() && m.getAsJsonObject().get("bentuk").getAsString().equals("image")) {
                            String title = m.getAsJsonObject().get("title").getAsString();
                            byte[] img = Base64.getMimeDecoder().decode(fotos.get(n++).getAsJsonArray().get(0).getAsString());
                            props(feature).addProperty(title, saveFoto(id, title, "foto.png", img));
                        }
                    }
                }
                JsonObject r = berhasil();
                r.addProperty("id", id);
                send(ex, 200, r.toString());
                return;
            }
            default:
                gagal(ex, 404, "Tidak ditemukan");
        }
    }

    /**
     * TLS with the generated key, from the first provider that has it: under Robolectric that is
     * Conscrypt, which it puts first and with which the JDK's own TLS can't start.
     */
    private static SSLContext tls() throws IOException {
        char[] password = "survey-server".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of("target/survey-server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private JsonObject form(String id) {
        for (JsonElement f : data.getAsJsonArray("formulir")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject props(JsonElement feature) {
        return feature.getAsJsonObject().getAsJsonObject("properties");
    }

    /** Mapbox style v8: one geojson source per form layer holding its current features, one style layer per layersId. */
    private JsonObject style(JsonObject form) {
        JsonObject style = new JsonObject(), sources = new JsonObject();
        JsonArray layers = new JsonArray(), bbox = form.getAsJsonArray("bbox"), center = new JsonArray();
        style.addProperty("version", 8);
        style.add("name", form.get("name"));
        center.add((bbox.get(0).getAsJsonArray().get(0).getAsDouble() + bbox.get(1).getAsJsonArray().get(0).getAsDouble()) / 2);
        center.add((bbox.get(0).getAsJsonArray().get(1).getAsDouble() + bbox.get(1).getAsJsonArray().get(1).getAsDouble()) / 2);
        style.add("center", center);
        style.addProperty("zoom", 16);
        for (JsonElement l : form.getAsJsonArray("layers")) {
            String source = "sumber-" + l.getAsJsonObject().get("id").getAsString();
            JsonObject src = new JsonObject(), fc = new JsonObject();
            fc.addProperty("type", "FeatureCollection");
            fc.add("features", l.getAsJsonObject().get("features").deepCopy());
            src.addProperty("type", "geojson");
            src.add("data", fc);
            sources.add(source, src);
            String geom = l.getAsJsonObject().get("geometry_type").getAsString();
            String kind = geom.equals("Polygon") ? "fill" : geom.equals("Point") ? "circle" : "line";
            for (JsonElement id : l.getAsJsonObject().getAsJsonArray("layersId")) {
                JsonObject layer = new JsonObject(), paint = new JsonObject();
                layer.add("id", id);
                layer.addProperty("type", kind);
                layer.addProperty("source", source);
                paint.addProperty(kind + "-color", l.getAsJsonObject().get("editablelayer").getAsBoolean() ? "#ff0088" : "#3366cc");
                paint.addProperty(kind.equals("fill") ? "fill-opacity" : kind.equals("line") ? "line-width" : "circle-radius", kind.equals("fill") ? 0.4 : 6);
                layer.add("paint", paint);
                layers.add(layer);
            }
        }
        style.add("sources", sources);
        style.add("layers", layers);
        return style;
    }

    private String saveFoto(long id, String field, String filename, byte[] bytes) {
        String name = id + "_" + field + "_" + nextFoto++ + (filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : ".jpg");
        uploads.put(name, bytes);
        return name;
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject berhasil() {
        JsonObject r = new JsonObject();
        r.addProperty("status", "Berhasil");
        return r;
    }

    private static void gagal(HttpExchange ex, int code, String message) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("status", "Gagal");
        r.addProperty("message", message);
        send(ex, code, r.toString());
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, mark, 0);
        while (pos >= 0 && pos + mark.length + 2 <= body.length && body[pos + mark.length] != '-') {
            int start = pos + mark.length + 2;
            int next = indexOf(body, mark, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                files.put(name, new Part(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content));
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
