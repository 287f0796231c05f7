/*
 * Stand-in for the app's back-end server (which cannot be had here): a small HTTP server on
 * 127.0.0.1 that speaks the app's protocol at /six-leshan/api (GET query or POST form, answers
 * {"code":0,"msg":"成功","result":...}) and serves images at /images/<name>. It loads its data
 * from a seed file (system property "backend.seed", else stubs/server/seed.json), keeps it in
 * memory and answers from it: listing with paging and filters, details, login, registration
 * (with an uploaded avatar), verification codes, applying to events, taking coupons, following.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    public static final String API_PATH = "/six-leshan/api";
    private static final List<String> KINDS = List.of("Category", "Active", "Coupon", "Project", "User", "Opinion");
    private static final List<String> DETAIL_KINDS = List.of("Active", "User", "Coupon");
    private static final Map<String, String> MIME = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp");
    private static final Map<Integer, String> MESSAGES = Map.of(
            1001, "用户不存在", 1002, "参数错误", 1003, "操作失败", 1005, "账号已存在",
            1007, "手机号或密码错误", 1008, "已经关注过了", 1010, "已经报名过了", 1011, "已经领取过了");
    private static final Pattern IMG_SRC = Pattern.compile("(src\\s*=\\s*[\"']?)images/");

    /** A refusal: becomes {"code":code,"msg":...}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code) { super(MESSAGES.get(code), null, false, false); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<JsonObject>> data = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();   // uploaded avatars by file name
    private final Set<String> applied = new HashSet<>(), taken = new HashSet<>(), follows = new HashSet<>();
    private final Path imagesDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;   // http://127.0.0.1:PORT/

    private Backend(Path seed, int port) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String kind : KINDS) {
            List<JsonObject> items = new ArrayList<>();
            JsonArray array = root.has(kind) ? root.getAsJsonArray(kind) : new JsonArray();
            array.forEach(e -> items.add(e.getAsJsonObject()));
            data.put(kind, items);
        }
        Path dir = seed.toAbsolutePath().getParent();
        imagesDir = dir.resolve("images");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext(API_PATH, this::handleApi);
        server.createContext("/images/", this::handleImage);
        server.createContext("/", ex -> { try (ex) { notFound(ex); } });
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads the seed and starts serving. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")), port);
        backend.server.start();
        return backend;
    }

    /** The API address, http://127.0.0.1:PORT/six-leshan/api. */
    public String url() { return base + API_PATH.substring(1); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        try (ex) {
            if (!API_PATH.equals(ex.getRequestURI().getPath())) {
                notFound(ex);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
            try {
                JsonElement result;
                synchronized (this) { result = dispatch(params); }
                answer.addProperty("code", 0);
                answer.addProperty("msg", "成功");
                answer.add("result", result);
            } catch (Refusal r) {
                answer.addProperty("code", r.code);
                answer.addProperty("msg", r.getMessage());
            } catch (RuntimeException e) {
                answer.addProperty("code", 1003);
                answer.addProperty("msg", MESSAGES.get(1003) + ": " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleImage(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            byte[] body;
            synchronized (this) { body = uploads.get(name); }
            if (body == null && MIME.containsKey(ext) && name.matches("[\\w.-]+") && Files.isRegularFile(imagesDir.resolve(name))) {
                body = Files.readAllBytes(imagesDir.resolve(name));
            }
            if (body == null || !MIME.containsKey(ext)) {
                notFound(ex);
            } else {
                send(ex, 200, MIME.get(ext), body);
            }
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Adds name=value pairs of an urlencoded string; a later name overrides an earlier one. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.remove(name);
            into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- commands

    private JsonElement dispatch(Map<String, String> p) {
        switch (required(p, "command")) {
            case "List": return list(p);
            case "Detail": return detail(p);
            case "Verify": return verify(p);
            case "Register": return register(p);
            case "Login": return login(p);
            case "AddUserActive": return addPair(p, "activeId", "Active", applied, 1010);
            case "AddUserCoupon": return addPair(p, "couponId", "Coupon", taken, 1011);
            case "AddFollow": return addPair(p, "followId", "User", follows, 1008);
            default: throw new Refusal(1002);
        }
    }

    private JsonElement list(Map<String, String> p) {
        String kind = kind(p, KINDS);
        Set<String> categories = new HashSet<>();
        for (String c : p.getOrDefault("category", "").split(",")) if (!c.trim().isEmpty()) categories.add(c.trim());
        String key = p.getOrDefault("key", "").trim();
        int page = Math.max(1, number(p, "page", 1));
        int pageSize = number(p, "pageSize", 12);
        if (pageSize <= 0) pageSize = 12;
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject item : data.get(kind)) {
            if (!kind.equals("Category") && !categories.isEmpty() && !categories.contains(text(item, "category"))) continue;
            if (kind.equals("User") && !key.isEmpty()
                    && !(text(item, "name").contains(key) || text(item, "company").contains(key) || text(item, "jobs").contains(key))) continue;
            matches.add(item);
        }
        JsonArray result = new JsonArray();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < Math.min(matches.size(), from + pageSize); i++) result.add(out(matches.get((int) i)));
        return result;
    }

    private JsonElement detail(Map<String, String> p) {
        String kind = kind(p, DETAIL_KINDS);
        JsonObject item = find(kind, id(p, "id"));
        if (item == null) throw new Refusal(kind.equals("User") ? 1001 : 1003);
        return out(item);
    }

    private JsonElement verify(Map<String, String> p) {
        required(p, "tel");
        return new JsonPrimitive(String.format("%06d", random.nextInt(1_000_000)));
    }

    private JsonElement register(Map<String, String> p) {
        String tel = required(p, "tel"), password = required(p, "password");
        required(p, "avatar");
        int telStatus = number(p, "telStatus", -1);
        if (telStatus != 0 && telStatus != 1) throw new Refusal(1002);
        String name = required(p, "name"), company = required(p, "company"), job = required(p, "job");
        String category = required(p, "category");
        if (userByTel(tel) != null) throw new Refusal(1005);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.get("avatar").replace(' ', '+'));   // a raw '+' may have become a space
        } catch (IllegalArgumentException e) {
            throw new Refusal(1002);
        }
        if (image.length == 0) throw new Refusal(1002);
        int id = 1 + data.get("User").stream().mapToInt(u -> u.get("id").getAsInt()).max().orElse(0);
        boolean png = image.length > 4 && Arrays.equals(Arrays.copyOf(image, 4), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String file = "avatar_" + id + (png ? ".png" : ".jpg");
        uploads.put(file, image);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("avatar", "images/" + file);
        user.addProperty("name", name);
        user.addProperty("company", company);
        user.addProperty("jobs", job);
        user.addProperty("summary", "<p>" + company + job + "</p>");
        user.addProperty("tel", tel);
        user.addProperty("telStatus", telStatus);
        user.addProperty("username", tel);
        user.addProperty("password", password);
        user.addProperty("category", category);
        data.get("User").add(user);
        return out(user);
    }

    private JsonElement login(Map<String, String> p) {
        String tel = required(p, "tel"), password = required(p, "password");
        JsonObject user = userByTel(tel);
        if (user == null) throw new Refusal(1001);
        if (!password.equals(text(user, "password"))) throw new Refusal(1007);
        return out(user);
    }

    /** Records (userId, other) once; the user and the other item must exist; a repeat is refused with dupCode. */
    private JsonElement addPair(Map<String, String> p, String otherParam, String otherKind, Set<String> records, int dupCode) {
        int userId = id(p, "userId"), otherId = id(p, otherParam);
        if (find("User", userId) == null) throw new Refusal(1001);
        JsonObject other = find(otherKind, otherId);
        if (other == null) throw new Refusal(otherKind.equals("User") ? 1001 : 1003);
        if (otherKind.equals("User") && userId == otherId) throw new Refusal(1003);
        if (!records.add(userId + ":" + otherId)) throw new Refusal(dupCode);
        if (otherKind.equals("Active") && other.has("number")) other.addProperty("number", other.get("number").getAsInt() + 1);
        return new JsonPrimitive("ok");
    }

    // ---------------------------------------------------------------- helpers

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new Refusal(1002);
        return v.trim();
    }

    private static String kind(Map<String, String> p, List<String> allowed) {
        String kind = required(p, "o");
        if (!allowed.contains(kind)) throw new Refusal(1002);
        return kind;
    }

    /** An optional integer parameter: absent or empty gives the default, anything not a number is refused. */
    private static int number(Map<String, String> p, String name, int dflt) {
        String v = p.getOrDefault(name, "").trim();
        if (v.isEmpty()) return dflt;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Refusal(1002); }
    }

    private static int id(Map<String, String> p, String name) {
        try { return Integer.parseInt(required(p, name)); } catch (NumberFormatException e) { throw new Refusal(1002); }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject find(String kind, int id) {
        for (JsonObject item : data.get(kind)) if (item.get("id").getAsInt() == id) return item;
        return null;
    }

    private JsonObject userByTel(String tel) {
        for (JsonObject u : data.get("User")) if (tel.equals(text(u, "tel"))) return u;
        return null;
    }

    /** The item as answered: no password, image names made absolute (also inside HTML). */
    private JsonObject out(JsonObject item) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getKey().equals("password")) continue;
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String s = v.getAsString();
                s = s.startsWith("images/") ? base + s : IMG_SRC.matcher(s).replaceAll("$1" + Matcher.quoteReplacement(base) + "images/");
                v = new JsonPrimitive(s);
            }
            copy.add(e.getKey(), v);
        }
        return copy;
    }
}
