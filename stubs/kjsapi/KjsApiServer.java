/*
 * Stand-in for the app's KJS-API server (not the real service): a small working HTTP server for local runs and tests.
 * It listens on 127.0.0.1 only and answers the ApiService endpoints the app calls, under /api/, with the JSON of the
 * app's reply classes ({"errcode":0,"errmsg":""} on success). Its data lives in memory, seeded from /kjsapi/seed.json on
 * the class path. GET /static/** gives a tiny generated PNG (a few bytes for .mp4) so image loads don't 404.
 * No endpoint pays an order: an order is paid only when it has a paytime, which only test code sets.
 */
package kjsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class KjsApiServer {

    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    final HttpServer server;
    private final byte[] png;

    private final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> images = new ArrayList<>();
    private final List<JsonObject> courses = new ArrayList<>();
    private final List<JsonObject> sections = new ArrayList<>();
    private final List<JsonObject> books = new ArrayList<>();
    private final List<JsonObject> favors = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private int lastUserId;
    private int lastAddressId;
    private int lastOrderSeq;

    private KjsApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(KjsApiServer.class.getResourceAsStream("/kjsapi/seed.json"),
                StandardCharsets.UTF_8)) {
            JsonObject seed = gson.fromJson(reader, JsonObject.class);
            load(seed, "users", users);
            load(seed, "images", images);
            load(seed, "courses", courses);
            load(seed, "sections", sections);
            load(seed, "books", books);
        }
        for (JsonObject u : users) {
            lastUserId = Math.max(lastUserId, u.get("id").getAsInt());
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x4A90A4));
        g.fillRect(0, 0, 8, 8);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        png = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static KjsApiServer start(int port) {
        try {
            return new KjsApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Port from args[0] or the system property kjs.port (default 8080); prints the host. */
    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("kjs.port", "8080"));
        System.out.println(start(port).getHost());
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------http-------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (path.startsWith("/static/") && path.endsWith(".png")) {
            type = "image/png";
            out = png;
        } else if (path.startsWith("/static/") && path.endsWith(".mp4")) {
            type = "video/mp4";
            out = MP4;
        } else {
            JsonObject reply;
            try {
                reply = path.startsWith("/api/") ? api(path.substring(5), params(ex, body)) : null;
                if (reply == null) {
                    status = 404;
                    reply = fail(404, "接口不存在");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail(500, "服务器错误");
            }
            out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Query string, then the form or multipart body (text parts only); the first value of a name wins. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), p);
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int end = part.indexOf("\r\n\r\n");
                String head = end < 0 ? "" : part.substring(0, end);
                Matcher m = PART_NAME.matcher(head);
                if (end < 0 || head.contains("filename=") || !m.find()) {
                    continue;
                }
                String value = part.substring(end + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                p.putIfAbsent(utf8(m.group(1)), utf8(value));
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------api-------------------------------

    /** Answers one api route (the path after /api/); null when there is no such endpoint. */
    private synchronized JsonObject api(String route, Map<String, String> p) {
        String[] seg = route.split("/");
        String last = seg[seg.length - 1];
        int userId = num(p.get("user_id"));
        switch (route) {
            case "user/wxlogin":
                return wxLogin(str(p, "wxcode"));
            case "user/changepwd": {
                JsonObject u = byId(users, userId);
                if (u == null) {
                    return fail(1, "用户不存在");
                }
                if (!is(u, "password", str(p, "oldpwd"))) {
                    return fail(2, "原密码错误");
                }
                u.addProperty("password", str(p, "newpwd"));
                return ok();
            }
            case "user/register": {
                if (find(users, "phonenum", str(p, "userphone")) != null) {
                    return fail(1, "用户已存在");
                }
                JsonObject u = newUser(str(p, "username"), str(p, "userphone"), "");
                u.addProperty("password", str(p, "password"));
                return userReply(u);
            }
            case "user/login": {
                JsonObject u = find(users, "phonenum", str(p, "loginphone"));
                if (u == null || !is(u, "password", str(p, "loginpwd"))) {
                    return fail(1, "手机号或密码错误");
                }
                return userReply(u);
            }
            case "image/list": {
                JsonArray data = new JsonArray();
                for (JsonObject i : images) {
                    JsonObject c = i.deepCopy();
                    c.addProperty("path_url", getHost() + str(i, "path_url"));
                    data.add(c);
                }
                return data(data);
            }
            case "course/list":
                return data(all(courses, null, null));
            case "course/level":
                return data(all(courses, "level", p.get("level")));
            case "course/section/list":
                return data(all(sections, "course_id", String.valueOf(num(p.get("course_id")))));
            case "book/list": {
                JsonObject r = ok();
                r.add("booklist", all(books, null, null));
                return r;
            }
            case "favor/add": {
                JsonObject f = favor(userId, str(p, "type"), num(p.get("typeid")));
                if (f == null) {
                    f = new JsonObject();
                    f.addProperty("typeid", num(p.get("typeid")));
                    f.addProperty("user_id", userId);
                    f.addProperty("type", str(p, "type"));
                    favors.add(f);
                }
                JsonObject r = ok();
                r.add("fav", f);
                return r;
            }
            case "favor/delete":
                favors.remove(favor(userId, str(p, "type"), num(p.get("typeid"))));
                return ok();
            case "favor/list": {
                JsonObject r = ok();
                r.add("favorites", all(favors, "user_id", String.valueOf(userId)));
                return r;
            }
            case "order/create":
                return createOrder(userId, p);
            case "order/myorders": {
                JsonArray list = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (is(orders.get(i), "user_id", String.valueOf(userId))) {
                        list.add(orderReply(orders.get(i)));
                    }
                }
                JsonObject r = ok();
                r.add("orders", list);
                return r;
            }
            case "order/ifcoursepayed": {
                int courseId = num(p.get("courseid"));
                JsonObject r = ok();
                r.addProperty("courseid", courseId);
                r.add("orderno", JsonNull.INSTANCE);
                r.add("paytime", JsonNull.INSTANCE);
                for (JsonObject o : orders) {
                    if (is(o, "user_id", String.valueOf(userId)) && paid(o)) {
                        for (JsonElement item : o.getAsJsonArray("orderItems")) {
                            if (is(item.getAsJsonObject(), "type", "course")
                                    && is(item.getAsJsonObject(), "typeid", String.valueOf(courseId))) {
                                r.add("orderno", o.get("orderno"));
                                r.add("paytime", o.get("paytime"));
                            }
                        }
                    }
                }
                return r;
            }
            case "order/cancelorder": {
                JsonObject o = myOrder(userId, str(p, "orderno"));
                if (o == null) {
                    return fail(1, "订单不存在");
                }
                if (paid(o)) {
                    return fail(2, "订单已支付，不能取消");
                }
                orders.remove(o);
                return ok();
            }
            case "order/alipay":
            case "order/wxpay": {
                JsonObject o = myOrder(userId, str(p, "orderno"));
                if (o == null) {
                    return fail(1, "订单不存在");
                }
                if (paid(o)) {
                    return fail(2, "订单已支付");
                }
                return route.equals("order/alipay") ? alipay(o) : wxpay(o);
            }
            case "address/save":
                return saveAddress(userId, p);
            case "address/list": {
                JsonArray data = new JsonArray();
                for (JsonObject a : myAddresses(userId)) {
                    data.add(addressReply(a));
                }
                return data(data);
            }
            case "address/default": {
                List<JsonObject> mine = myAddresses(userId);
                JsonObject a = find(mine, "is_default", "true");
                if (a == null && !mine.isEmpty()) {
                    a = mine.get(0);
                }
                if (a == null) {
                    return fail(1, "没有默认地址");
                }
                JsonObject r = ok();
                r.add("address", addressReply(a));
                return r;
            }
            default:
        }
        if (seg.length == 2 && seg[0].equals("user") && last.matches("\\d+")) {
            JsonObject u = byId(users, num(last));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (p.containsKey("username")) {
                u.addProperty("username", p.get("username"));
            }
            return userReply(u);
        }
        if (seg.length == 3 && route.startsWith("user/phcode/")) {
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject r = ok();
            r.addProperty("code", code);
            return r;
        }
        if (seg.length == 3 && (route.startsWith("address/delete/") || route.startsWith("address/default/"))) {
            JsonObject a = byId(addresses, num(last));
            if (a == null || !is(a, "user_id", String.valueOf(userId))) {
                return fail(1, "地址不存在");
            }
            if (seg[1].equals("delete")) {
                addresses.remove(a);
            } else {
                for (JsonObject m : myAddresses(userId)) {
                    m.addProperty("is_default", m == a);
                }
            }
            return ok();
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------users-------------------------------

    /** Finds or makes the user bound to a WeChat code. */
    private JsonObject wxLogin(String wxcode) {
        if (wxcode.isEmpty()) {
            return fail(1, "登录失败");
        }
        JsonObject u = find(users, "wxcode", wxcode);
        if (u == null) {
            u = newUser("微信用户" + wxcode.substring(Math.max(0, wxcode.length() - 4)), "", "");
            u.addProperty("wxcode", wxcode);
        }
        return userReply(u);
    }

    private JsonObject newUser(String username, String phonenum, String headimgurl) {
        JsonObject u = new JsonObject();
        u.addProperty("id", ++lastUserId);
        u.addProperty("username", username);
        u.addProperty("phonenum", phonenum);
        u.addProperty("headimgurl", headimgurl);
        users.add(u);
        return u;
    }

    private static JsonObject userReply(JsonObject u) {
        JsonObject r = ok();
        r.add("user_id", u.get("id"));
        r.addProperty("username", str(u, "username"));
        r.addProperty("headimgurl", str(u, "headimgurl"));
        r.addProperty("phonenum", str(u, "phonenum"));
        return r;
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------orders-------------------------------

    /** Goods come as "book_<id>" / "course_<id>" = count; priced from discount_price. */
    private JsonObject createOrder(int userId, Map<String, String> p) {
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, String> e : p.entrySet()) {
            String type = e.getKey().startsWith("book_") ? "book" : e.getKey().startsWith("course_") ? "course" : null;
            if (type == null) {
                continue;
            }
            JsonObject good = byId(type.equals("book") ? books : courses, num(e.getKey().substring(type.length() + 1)));
            if (good == null) {
                return fail(1, "商品不存在");
            }
            int count = num(e.getValue());
            if (count <= 0) {
                return fail(1, "商品数量错误");
            }
            BigDecimal price = new BigDecimal(str(good, "discount_price")).setScale(2, RoundingMode.HALF_UP);
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.add("typeid", good.get("id"));
            item.add("title", good.get("name"));
            item.addProperty("price", price);
            item.addProperty("count", count);
            items.add(item);
            total = total.add(price.multiply(BigDecimal.valueOf(count)));
        }
        if (items.size() == 0) {
            return fail(1, "请选择商品");
        }
        JsonObject address = byId(addresses, num(p.get("addrid")));
        if (address == null || !is(address, "user_id", String.valueOf(userId))) {
            return fail(1, "请选择收货地址");
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderno", now("yyyyMMddHHmmss") + String.format("%04d", ++lastOrderSeq));
        o.addProperty("totalprice", total.setScale(2, RoundingMode.HALF_UP));
        o.add("paytime", JsonNull.INSTANCE);
        o.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
        o.add("orderItems", items);
        o.addProperty("user_id", userId);
        o.add("addrid", address.get("id"));
        orders.add(o);
        JsonObject r = ok();
        r.add("orderno", o.get("orderno"));
        return r;
    }

    /** The order as the app reads it: items with their book or course, no user or address ids. */
    private JsonObject orderReply(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.remove("user_id");
        r.remove("addrid");
        for (JsonElement e : r.getAsJsonArray("orderItems")) {
            JsonObject item = e.getAsJsonObject();
            boolean book = is(item, "type", "book");
            item.add("book", book ? byId(books, item.get("typeid").getAsInt()) : JsonNull.INSTANCE);
            item.add("course", book ? JsonNull.INSTANCE : byId(courses, item.get("typeid").getAsInt()));
        }
        return r;
    }

    private JsonObject myOrder(int userId, String orderno) {
        JsonObject o = find(orders, "orderno", orderno);
        return o != null && is(o, "user_id", String.valueOf(userId)) ? o : null;
    }

    private static boolean paid(JsonObject o) {
        return !o.get("paytime").isJsonNull();
    }

    private static String subject(JsonObject o) {
        JsonArray items = o.getAsJsonArray("orderItems");
        return str(items.get(0).getAsJsonObject(), "title") + (items.size() > 1 ? "等" : "");
    }

    private static JsonObject alipay(JsonObject o) {
        JsonObject r = ok();
        // The order string holds only out_trade_no, total_amount and subject, unescaped, and has
        // no app_id, method, biz_content or sign, which an Alipay app-pay order string carries, so
        // the Alipay SDK would not start a real payment from it.
        r.addProperty("alipaystr", "out_trade_no=" + str(o, "orderno") + "&total_amount=" + str(o, "totalprice")
                + "&subject=" + subject(o));
        return r;
    }

    private JsonObject wxpay(JsonObject o) {
        Map<String, String> req = new LinkedHashMap<>();
        req.put("appid", "wxkjsapistub");
        req.put("noncestr", String.format("%016x%016x", random.nextLong(), random.nextLong()));
        req.put("package", "Sign=WXPay");
        req.put("partnerid", "1000000001");
        // The prepayid is built from the order number here rather than taken from a WeChat Pay
        // unified order, and appid and partnerid are fixed values, so the WeChat SDK would not
        // open a real payment with these fields even though the signing below follows WeChat Pay's
        // MD5 form over the keys in ASCII order.
        req.put("prepayid", "wx" + str(o, "orderno"));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        JsonObject r = ok();
        for (Map.Entry<String, String> e : req.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            r.addProperty(e.getKey(), e.getValue());
        }
        signed.append("key=kjsapistub");
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
            r.addProperty("sign", sign.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------addresses-------------------------------

    /** New when no id field is sent (the user's first becomes default), else edits the user's own. */
    private JsonObject saveAddress(int userId, Map<String, String> p) {
        JsonObject a = byId(addresses, num(p.get("id")));
        if (p.containsKey("id") && (a == null || !is(a, "user_id", String.valueOf(userId)))) {
            return fail(1, "地址不存在");
        }
        if (!p.containsKey("id")) {
            a = new JsonObject();
            a.addProperty("id", ++lastAddressId);
        }
        a.addProperty("receiver", str(p, "receiver"));
        a.addProperty("phone", str(p, "phone"));
        a.addProperty("region_code", str(p, "region_code"));
        a.addProperty("detail_address", str(p, "detail_address"));
        if (!p.containsKey("id")) {
            a.addProperty("is_default", myAddresses(userId).isEmpty());
            a.addProperty("user_id", userId);
            addresses.add(a);
        }
        return ok();
    }

    private List<JsonObject> myAddresses(int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : addresses) {
            if (is(a, "user_id", String.valueOf(userId))) {
                mine.add(a);
            }
        }
        return mine;
    }

    private static JsonObject addressReply(JsonObject a) {
        JsonObject r = a.deepCopy();
        r.remove("user_id");
        return r;
    }

    ////////////////////////////////////////////////////////////////////////////
    //--------------------------helpers-------------------------------

    private static void load(JsonObject seed, String name, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            into.add(e.getAsJsonObject());
        }
    }

    private static JsonObject ok() {
        return fail(0, "");
    }

    private static JsonObject fail(int errcode, String errmsg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", errcode);
        r.addProperty("errmsg", errmsg);
        return r;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    /** Whether o has key with this value (compared as text). */
    private static boolean is(JsonObject o, String key, String value) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value);
    }

    /** The first with key = value; an empty value never matches. */
    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (!value.isEmpty() && is(o, key, value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject byId(List<JsonObject> list, int id) {
        return find(list, "id", String.valueOf(id));
    }

    /** All of the list, or only those with key = value when value is given. */
    private static JsonArray all(List<JsonObject> list, String key, String value) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            if (value == null || value.isEmpty() || is(o, key, value)) {
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject favor(int userId, String type, int typeid) {
        for (JsonObject f : favors) {
            if (is(f, "user_id", String.valueOf(userId)) && is(f, "type", type)
                    && is(f, "typeid", String.valueOf(typeid))) {
                return f;
            }
        }
        return null;
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
