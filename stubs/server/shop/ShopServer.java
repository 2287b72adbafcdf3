// Stand-in for the shop's API and upload servers (loopback only): one small HTTP server on 127.0.0.1 that
// answers the plug-in's requests from /shop/shop-data.json, in the JSON shapes the plug-in parses.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {

    private static final String JSON_TYPE = "application/json; charset=UTF-8";

    /** The member each API answer sits in ("" = at the top level), by path after the API base. */
    private static final Map<String, String> SHAPES = new HashMap<>();

    static {
        SHAPES.put("quick/userinfo/queryUserBasicInfo", "QuickBaseResponse");
        SHAPES.put("quick/userinfo/updateUserBasicInfo", "QuickBaseResponse");
        SHAPES.put("quick/mobile/queryTodayNum", "quickBaseResponse");
        SHAPES.put("morder/wallet/openWallet", "");
        SHAPES.put("quick/mobile/countOrderNum", "QuickBaseResponse");
        SHAPES.put("quick/web/customerEdit", "quickBaseResponse");
        SHAPES.put("quick/queryWebSellerInfo", "QuickBaseResponse");
        SHAPES.put("quick/web/threeCustomer", "");
        SHAPES.put("quick/sys/feedBack", "");
    }

    private static ShopServer instance;

    private final HttpServer server;
    private final String host;
    private final Path uploadDir;
    private JSONObject data;
    private final Set<String> keys = new HashSet<>();
    private final Map<String, Path> uploads = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int uploadCount;

    /** The server, started on the first call (one per JVM). */
    public static synchronized ShopServer get() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new UncheckedIOException("the shop server stand-in did not start", e);
            }
        }
        return instance;
    }

    private ShopServer() throws IOException {
        data = load();
        uploadDir = Files.createTempDirectory("shop-uploads");
        uploadDir.toFile().deleteOnExit();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts it: start it from a
        // daemon thread so the server never keeps the JVM alive.
        Thread starter = new Thread(server::start, "shop-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String apiBase() { return host + "api/"; }
    public String webBase() { return host + "web/"; }
    public String keyUrl() { return host + "v1/auth"; }
    public String fileServerUrl() { return host + "v1/upload/file/save?uptype=0"; }

    /** Points the plug-in's settings here (before MineHttp is first loaded: it reads them once). */
    public void pointPluginHere() {
        System.setProperty("kgbase.api", apiBase());
        System.setProperty("kgbase.web", webBase());
        plugin.main.utils.UploadFileTool.keyUrl = keyUrl();
        plugin.main.utils.UploadFileTool.fileServerUrl = fileServerUrl();
    }

    /** Data reloaded from the file; keys, uploads and feedback forgotten. */
    public synchronized void reset() {
        data = load();
        keys.clear();
        feedback.clear();
        uploads.values().forEach(f -> f.toFile().delete());
        uploads.clear();
    }

    /** The feedback texts received since the start or the last reset. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private static JSONObject load() {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop/shop-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/shop/shop-data.json is not on the classpath");
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                Path f;
                synchronized (this) {
                    f = uploads.get(path.substring("/files/".length()));
                }
                if (f == null) {
                    send(ex, 404, JSON_TYPE, "{\"code\":\"404\",\"desc\":\"no such file\"}");
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
                send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            Part file = null;
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String lowerType = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (lowerType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (lowerType.startsWith("multipart/form-data")) {
                for (Part part : parseMultipart(body, headerParam(contentType, "boundary"))) {
                    if (part.filename == null) {
                        params.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                    } else if ("uploadFile".equals(part.name)) {
                        file = part;
                    }
                }
            }
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, params, file);
            }
            if (answer == null) {
                send(ex, 404, JSON_TYPE, "{\"code\":\"404\",\"desc\":\"no such path\"}");
            } else {
                send(ex, 200, JSON_TYPE, answer.toJSONString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON_TYPE, new JSONObject(true).fluentPut("code", "500").fluentPut("desc", "" + e).toJSONString());
        } finally {
            ex.close();
        }
    }

    /** The answer to one request, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> p, Part file) throws IOException {
        if (path.equals("/v1/auth")) {
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.add(key);
            return new JSONObject(true).fluentPut("code", 0).fluentPut("success", true).fluentPut("key", key);
        }
        if (path.equals("/v1/upload/file/save")) {
            return upload(p, file);
        }
        String name = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
        String shape = SHAPES.get(name);
        if (shape == null) {
            return null;
        }
        JSONObject user = data.getJSONObject("user");
        JSONObject r = new JSONObject(true);
        if (p.containsKey("token") && !p.get("token").equals(user.getString("token"))) {
            r.fluentPut("code", "918").fluentPut("desc", "登录失效");
        } else {
            r.put("code", "0");
            switch (name) {
                case "quick/userinfo/queryUserBasicInfo":
                    r.put("desc", "查询成功");
                    for (String k : new String[] {"imgUrl", "nickName", "sex", "haveShopFlag"}) {
                        r.put(k, user.getString(k));
                    }
                    break;
                case "quick/userinfo/updateUserBasicInfo":
                    copy(p, "imgUrl", user, "imgUrl");
                    copy(p, "nickName", user, "nickName");
                    copy(p, "sex", user, "sex");
                    r.put("desc", "修改成功");
                    break;
                case "quick/mobile/queryTodayNum":
                    r.putAll(data.getJSONObject("today"));
                    break;
                case "morder/wallet/openWallet":
                    r.put("money", data.getJSONObject("wallet").getString("money"));
                    break;
                case "quick/mobile/countOrderNum":
                    r.putAll(data.getJSONObject("orders"));
                    break;
                case "quick/web/customerEdit":
                    copy(p, "nickname", user, "nickName");
                    copy(p, "introduce", user, "introduce");
                    copy(p, "sex", user, "sex");
                    r.put("desc", "修改成功");
                    break;
                case "quick/queryWebSellerInfo":
                    r.put("introduce", user.getString("introduce"));
                    break;
                case "quick/web/threeCustomer":
                    r.put("desc", "查询成功");
                    r.put("data", data.getJSONArray("services"));
                    break;
                default: // quick/sys/feedBack
                    if (p.containsKey("content")) {
                        feedback.add(p.get("content"));
                    }
                    r.put("desc", "提交成功");
                    break;
            }
        }
        return shape.isEmpty() ? r : new JSONObject(true).fluentPut(shape, r);
    }

    private static void copy(Map<String, String> params, String param, JSONObject to, String key) {
        if (params.containsKey(param)) {
            to.put(key, params.get(param));
        }
    }

    private JSONObject upload(Map<String, String> p, Part file) throws IOException {
        if (file == null || !keys.contains(p.get("key"))) {
            return new JSONObject(true).fluentPut("code", 1).fluentPut("success", false);
        }
        String fileName = file.filename.substring(file.filename.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        String suffix = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        String stored = (++uploadCount) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Path f = uploadDir.resolve(stored);
        Files.write(f, file.bytes);
        f.toFile().deleteOnExit();
        uploads.put(stored, f);
        JSONObject d = new JSONObject(true)
                .fluentPut("title", p.containsKey("uploadFileName") ? p.get("uploadFileName") : fileName)
                .fluentPut("type", 0)
                .fluentPut("url", "/files/" + stored)
                .fluentPut("path", host + "files/" + stored)
                .fluentPut("size", file.bytes.length)
                .fluentPut("suffix", suffix);
        return new JSONObject(true).fluentPut("code", 0).fluentPut("success", true).fluentPut("data", d);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** name=value&... (URL-encoded, UTF-8) into params. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** One part of a multipart/form-data body; filename is null for a plain field. */
    private static final class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        if (boundary == null) {
            return parts;
        }
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEndMark = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, dash, 0);
        if (at < 0) {
            return parts;
        }
        int pos = at + dash.length;
        // After each delimiter: "--" closes the body, otherwise CRLF, the part's headers, a blank line.
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headEnd = indexOf(body, headEndMark, pos);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                }
            }
            part.bytes = Arrays.copyOfRange(body, headEnd + 4, next);
            if (part.name != null) {
                parts.add(part);
            }
            pos = next + delim.length;
        }
        return parts;
    }

    /** A "; name=value" or "; name=\"value\"" parameter of a header value, or null. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i);\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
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
