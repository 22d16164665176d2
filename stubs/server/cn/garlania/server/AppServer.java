/*
 * Stand-in for the app's backend (HttpMethod.HTTP_BASE_URL + /index.php/admin/, not reachable) and for the SMS
 * service behind it: every route of cn.garlania.android.http.HttpService, with users, tokens, SMS codes, uploaded
 * recordings and a small toy catalogue held in memory. SMS codes are printed to its log. It serves the images and
 * pages whose URLs it hands out itself, built from the request's Host so they point back at it.
 * Start: java -cp <classes and gson> cn.garlania.server.AppServer [port]   (port 8080 by default, 127.0.0.1 only)
 */
package cn.garlania.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer {

    private static final String API = "/index.php/admin/";
    private static final Type FIELDS = new TypeToken<Map<String, String>>() {}.getType();

    /** 一个接口：读请求的字段和文件，返回 {code, msg, data} */
    interface Route {
        Map<String, Object> handle(Request r) throws Exception;
    }

    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String root; // http://host:port，本服务的地址

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    static class Upload {
        String filename;
        byte[] data;
    }

    static class User {
        String tel, pwd, name, address = "", img = "";
        int gender = 1, age;
        final Map<String, List<String>> apps = new LinkedHashMap<>(Map.of("脑控实验室", List.of("入门", "探索", "实验"))); // 应用名 -> 条目
    }

    static class Record {
        int id;
        String tel, start, stop;
    }

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();          // 手机号 -> 用户
    private final Map<String, String> tokens = new HashMap<>();       // token -> 手机号
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // 手机号 -> 最近的验证码
    private final List<Record> records = new ArrayList<>();
    private final List<String[]> toys = new ArrayList<>();            // {id, 名称, 介绍}
    private final Map<String, byte[]> files = new HashMap<>();        // 路径 -> 图片或页面

    private AppServer(int port) throws IOException {
        routes.put("user/userRegister", this::userRegister);
        routes.put("user/userLogin", this::userLogin);
        routes.put("user/isverif", r -> user(r) == null ? reply("401", "登录已失效", null) : reply("200", "登录有效", null));
        routes.put("user/userInfo", this::userInfo);
        routes.put("user/send", this::send);
        routes.put("user/uppwd", this::uppwd);
        routes.put("user/updatePwd", this::updatePwd);
        routes.put("user/uplodeUser", this::uplodeUser);
        routes.put("applications/applicationInfo", this::applicationInfo);
        routes.put("applications/applicationContent", this::applicationContent);
        routes.put("user/getApplication", this::getApplication);
        routes.put("datas/getdatas", this::getdatas);
        routes.put("datas/datasimg", this::datasimg);
        routes.put("datas/uploads", this::uploads);

        addToy("1", "脑控小车", "戴上脑电头环，专注时小车前进，放松时停下", 0x1E88E5);
        addToy("2", "脑控无人机", "专注度越高，无人机飞得越高", 0x43A047);
        addToy("3", "脑控机械臂", "用专注和眨眼控制机械臂抓取物品", 0xFB8C00);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static AppServer start(int port) {
        try {
            AppServer s = new AppServer(port);
            log("listening on http://127.0.0.1:" + s.getPort() + "/");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近发给这个手机号的短信验证码，没有时为 null */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("point the app at it with -Dgarlania.baseUrl=http://127.0.0.1:" + s.getPort() + "/");
    }

    // ---------------------------------------------------------------- 用户

    private Map<String, Object> send(Request r) {
        String tel = r.get("user_tel");
        if (tel.isEmpty()) {
            return reply("400", "请输入手机号", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        log("SMS to " + tel + ": 验证码 " + code);
        return reply("200", "验证码已发送", null);
    }

    private Map<String, Object> userRegister(Request r) {
        String tel = r.get("user_tel");
        if (users.containsKey(tel)) {
            return reply("400", "该手机号已注册", null);
        }
        if (tel.isEmpty() || !r.get("user_verif").equals(smsCodes.get(tel))) {
            return reply("400", "验证码错误", null);
        }
        if (r.get("user_pwd").isEmpty()) {
            return reply("400", "请输入密码", null);
        }
        smsCodes.remove(tel);
        User u = new User();
        u.tel = tel;
        u.name = tel;
        u.pwd = r.get("user_pwd");
        users.put(tel, u);
        return reply("200", "注册成功", null);
    }

    private Map<String, Object> userLogin(Request r) {
        User u = users.get(r.get("user_tel"));
        if (u == null) {
            return reply("400", "该手机号未注册", null);
        }
        if (!u.pwd.equals(r.get("user_pwd"))) {
            return reply("400", "密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.tel);
        return reply("200", "登录成功", map("tocken", token));
    }

    private Map<String, Object> userInfo(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        return reply("200", "获取成功", map("user_name", u.name, "user_gender", u.gender, "user_age", u.age,
                "user_address", u.address, "user_img", u.img));
    }

    private Map<String, Object> uplodeUser(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        // 空字段不修改
        if (!r.get("user_name").isEmpty()) u.name = r.get("user_name");
        if (!r.get("user_age").isEmpty()) u.age = Integer.parseInt(r.get("user_age").trim());
        if (!r.get("user_gender").isEmpty()) u.gender = Integer.parseInt(r.get("user_gender").trim());
        if (!r.get("user_address").isEmpty()) u.address = r.get("user_address");
        Upload img = r.files.get("user_img");
        if (img != null) {
            String extension = img.filename.contains(".") ? img.filename.substring(img.filename.lastIndexOf('.')) : ".png";
            String path = "/img/user/" + u.tel + "-" + UUID.randomUUID().toString().substring(0, 8) + extension;
            files.put(path, img.data);
            u.img = r.root + path;
        }
        return reply("200", "修改成功", null);
    }

    private Map<String, Object> uppwd(Request r) {
        User u = users.get(r.get("user_tel"));
        if (u == null) {
            return reply("400", "该手机号未注册", null);
        }
        if (!r.get("user_verif").equals(smsCodes.get(u.tel))) {
            return reply("400", "验证码错误", null);
        }
        if (r.get("user_pwd").isEmpty()) {
            return reply("400", "请输入密码", null);
        }
        smsCodes.remove(u.tel);
        u.pwd = r.get("user_pwd");
        return reply("200", "密码修改成功", null);
    }

    private Map<String, Object> updatePwd(Request r) {
        User u = users.get(tokens.get(r.get("user_tocken")));
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        if (!u.pwd.equals(r.get("custPwd"))) {
            return reply("400", "原密码错误", null);
        }
        if (r.get("newPwd").isEmpty()) {
            return reply("400", "请输入新密码", null);
        }
        u.pwd = r.get("newPwd");
        return reply("200", "密码修改成功", null);
    }

    // ---------------------------------------------------------------- 应用（玩具）

    private void addToy(String id, String name, String message, int color) throws IOException {
        toys.add(new String[]{id, name, message});
        files.put("/img/toy" + id + ".png", png(color));
        files.put("/toys/" + id + ".html", page(name, "<img src=\"/img/toy" + id + ".png\"/><p>" + message + "</p>"));
    }

    private Map<String, Object> applicationInfo(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] t : toys) {
            list.add(map("toys_id", Integer.parseInt(t[0]), "toys_name", t[1], "toys_img", r.root + "/img/toy" + t[0] + ".png",
                    "toys_message", t[2]));
        }
        return reply("200", "获取成功", list);
    }

    private Map<String, Object> applicationContent(Request r) {
        for (String[] t : toys) {
            if (t[0].equals(r.get("toys_id").trim())) {
                return reply("200", "获取成功", map("toys_url", r.root + "/toys/" + t[0] + ".html"));
            }
        }
        return reply("400", "没有这个应用", null);
    }

    private Map<String, Object> getApplication(Request r) {
        User u = users.get(tokens.get(r.get("user_tocken")));
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> app : u.apps.entrySet()) {
            list.add(map("application_name", app.getKey(), "application_content", app.getValue()));
        }
        return reply("200", "获取成功", list);
    }

    // ---------------------------------------------------------------- 脑电数据

    private Map<String, Object> uploads(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        Upload file = r.files.get("file");
        if (file == null) {
            return reply("400", "没有上传文件", null);
        }
        Record rec = new Record();
        rec.id = records.size() + 1;
        rec.tel = u.tel;
        rec.start = r.get("start_time");
        rec.stop = r.get("stop_time");
        records.add(rec);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < file.data.length; i++) {
            hex.append(String.format("%02X", file.data[i])).append(i % 20 == 19 ? "\n" : " ");
        }
        files.put("/datas/" + rec.id + ".html", page("数据 " + rec.id, "<p>" + rec.start + " - " + rec.stop + "</p><p>"
                + file.filename + "，共 " + file.data.length + " 字节</p><pre>" + hex + "</pre>"));
        log("recording " + rec.id + " of " + u.tel + ": " + file.data.length + " bytes");
        return reply("200", "上传成功", null);
    }

    private Map<String, Object> getdatas(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        List<Object> list = new ArrayList<>();
        for (Record rec : records) {
            if (rec.tel.equals(u.tel)) {
                list.add(map("datas_id", rec.id, "start_time", rec.start, "stop_time", rec.stop));
            }
        }
        return reply("200", "获取成功", list);
    }

    private Map<String, Object> datasimg(Request r) {
        User u = user(r);
        if (u == null) {
            return reply("401", "登录已失效，请重新登录", null);
        }
        for (Record rec : records) {
            if (rec.tel.equals(u.tel) && String.valueOf(rec.id).equals(r.get("datas_id").trim())) {
                return reply("200", "获取成功", map("datas_url", r.root + "/datas/" + rec.id + ".html"));
            }
        }
        return reply("400", "没有这条数据", null);
    }

    // ---------------------------------------------------------------- HTTP

    private User user(Request r) {
        return users.get(tokens.get(r.get("tocken")));
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = HttpURLConnection.HTTP_OK;
        byte[] out;
        String type;
        Route route = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
        if (route != null) {
            Map<String, Object> reply;
            try {
                reply = route.handle(read(ex));
            } catch (Exception e) {
                reply = reply("500", "服务器错误：" + e, null);
            }
            log("POST " + path + " -> " + reply.get("code") + " " + reply.get("msg"));
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (files.containsKey(path)) {
            out = files.get(path);
            type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** JSON 请求体，或 multipart：没有 filename 的部分是普通字段（它的 Content-Type 是 multipart/form-data） */
    private Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.root = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String filename = attribute(head, "filename");
                if (filename == null) {
                    r.fields.put(attribute(head, "name"), new String(data, StandardCharsets.UTF_8));
                } else {
                    Upload u = new Upload();
                    u.filename = filename;
                    u.data = data;
                    r.files.put(attribute(head, "name"), u);
                }
            }
        } else if (body.length > 0) {
            Map<String, String> json = gson.fromJson(new String(body, StandardCharsets.UTF_8), FIELDS);
            r.fields.putAll(json);
        }
        return r;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void log(String text) {
        System.out.println("[AppServer] " + text);
    }
}
