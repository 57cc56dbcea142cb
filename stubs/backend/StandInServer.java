/*
 * Stand-in for the app's backends (api.shop.example, api.cardshop.example, xd.store.example:8090),
 * WeChat's sign-in API (api.weixin.qq.com) and the SMS gateway: not the real service. A small HTTP
 * proxy front (CONNECT is answered by wrapping the connection in TLS) over an in-memory store seeded
 * from /backend/seed.json. Order states (ding_dan_type): 0 unpaid, 1 paid, 2 cancelled, 3 sent,
 * 5 received, 6 refunded. Order type: 0 group buy, 1 brand card (transferred), 2 personal card (sent).
 */
package backend;

import com.google.gson.*;

import javax.imageio.ImageIO;
import javax.management.*;
import javax.net.ssl.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.management.ManagementFactory;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {
    /** The hooks, also registered as a platform MBean so that a copy of this class in another class loader
     *  (a second Robolectric sandbox) reaches the server that owns the port. */
    public interface Hooks {
        String smsCode(String phone);

        void markPaid(String orderId);

        void shopListAsStores(boolean on);

        void bannerAsHead(boolean on);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String IMG = "http://api.shop.example/img/";
    private static final Set<String> PAGES = new HashSet<>(Arrays.asList("h5.shop.example", "shop.example",
            "www.shop.example", "html.example", "h5.cardshop.example"));
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        String table = "api.shop.example /shop-v3/wwwroot/api/user/ bindCard loginWX register getUserInfo login userBalance accountsLog postSms cashOut\n"
                + "api.shop.example /shop-v2/wwwroot/api/app/ postBuyOrder getHotGroup getShopList getCommentList getGroupDetail sendCoupon getFindArticleList getLastAddress getShopDetail shareUrl postOrderComment tailorStatue getFindArticle\n"
                + "api.shop.example /shop-v2/wwwroot/api/user/ bindMobile\n"
                + "api.shop.example /shop-v3/wwwroot/api/app/ getGroupArea getPointsList getQRImage getGroupList getGroupGoodsDetail exchange\n"
                + "api.shop.example /laravel/public/api/ getOrderList getCouponList getBanner payOrder updateVersion getBankList getOrderInfo cancelOrder confrimOrder countOrderPay checkOrderPay getMoneyCoupon updateBusinessShop\n"
                + "api.shop.example / getUserAddr.php .php\n"
                + "xd.store.example /admin/app/ bangWX.htm\n"
                + "api.weixin.qq.com /sns/oauth2/ access_token\n"
                + "api.weixin.qq.com /sns/ userinfo\n"
                + "api.cardshop.example /laravel/public/api/ getBusinessBrand getBusinessGoodsList getSaleOrderList getGoods search getGoodsInfo sendOrder transOrder createTicketOrder saleCard getBrandTypeList getBrandOrderList getSaleOrderInfo getBrandOrderInfo postBusinessGoods cancelBusinessOrder buyOrder getArea getConfirmGoodsList prepareData sendTicketOrder getBusinessShop getPayType getHomePage getConfirmGoodsInfo postConfirmGoods getTicketOrder getBrandInfo delayOrder\n"
                + "api.cardshop.example /yami-v3/wwwroot/api/App/ getBrandList\n"
                + "api.cardshop.example /yami-v3/wwwroot/api/user/ realAuth forgetPassword";
        for (String line : table.split("\n")) {
            String[] w = line.split(" ");
            for (int k = 2; k < w.length; k++) ROUTES.put(w[0] + w[1] + w[k], w[k]);
        }
    }

    private static StandInServer running;
    private final ObjectName peer;
    private final ServerSocket socket;
    private final SSLSocketFactory tls;
    private final JsonObject db;
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private final Map<String, String> pending = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private boolean storesShape;
    private boolean headShape;

    public static synchronized StandInServer start(int port) {
        if (running == null) {
            try {
                ObjectName name = new ObjectName("backend:type=StandInServer,port=" + port);
                MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
                if (beans.isRegistered(name)) {
                    running = new StandInServer(name);
                } else {
                    StandInServer s = running = new StandInServer(port);
                    beans.registerMBean(new StandardMBean(new Hooks() {
                        public String smsCode(String phone) {
                            return s.smsCode(phone);
                        }

                        public void markPaid(String orderId) {
                            s.markPaid(orderId);
                        }

                        public void shopListAsStores(boolean on) {
                            s.shopListAsStores(on);
                        }

                        public void bannerAsHead(boolean on) {
                            s.bannerAsHead(on);
                        }
                    }, Hooks.class), name);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in backend failed to start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080));
        System.out.println("stand-in backend listening on 127.0.0.1:" + s.socket.getLocalPort()
                + (s.tls == null ? " (no TLS: backend.keystore unset)" : ""));
        Thread.currentThread().join();
    }

    private StandInServer(ObjectName peer) {
        this.peer = peer;
        socket = null;
        tls = null;
        db = null;
    }

    private StandInServer(int port) throws Exception {
        peer = null;
        try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        String ks = System.getProperty("backend.keystore", "");
        if (ks.isEmpty()) {
            tls = null;
        } else {
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    daemon(() -> connection(c, null));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-backend");
        t.setDaemon(true);
        t.start();
    }

    // ---- test hooks ----

    /** The last code the stand-in SMS gateway sent to this phone, or null. */
    public String smsCode(String phone) {
        return peer != null ? (String) peer("smsCode", phone, "java.lang.String") : sent.get(phone);
    }

    /** WeChat's notice that an order was paid: without it a WeChat-paid order stays unpaid. */
    public synchronized void markPaid(String orderId) {
        if (peer != null) {
            peer("markPaid", orderId, "java.lang.String");
            return;
        }
        JsonObject o = row("orders", "id", orderId);
        if (o != null && s(o, "ding_dan_type").equals("0")) paid(o, "微信支付");
    }

    /** The live store (same keys as seed.json); lock on the server object while changing it. */
    public synchronized JsonObject store() {
        if (peer != null) throw new IllegalStateException("store() is live only in the class loader that started the server");
        return db;
    }

    /** getShopList answers the array of shops (ShopListParser); true answers {dqpc:[...]} (ReserveFromParser). */
    public synchronized void shopListAsStores(boolean on) {
        if (peer != null) peer("shopListAsStores", on, "boolean");
        else storesShape = on;
    }

    /** getBanner answers the banner array (BuyGoodsFragment); true answers {banner,head} (HotGroupHeadParser). */
    public synchronized void bannerAsHead(boolean on) {
        if (peer != null) peer("bannerAsHead", on, "boolean");
        else headShape = on;
    }

    private Object peer(String op, Object arg, String type) {
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(peer, op, new Object[]{arg}, new String[]{type});
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP front ----

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double dec(String k, String msg) {
            try {
                return Double.parseDouble(get(k));
            } catch (NumberFormatException e) {
                throw fail(msg);
            }
        }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail fail(String msg) {
        return new Fail("_0001", msg);
    }

    private void connection(Socket sock, String tunnel) {
        try (Socket c = sock) {
            c.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            for (String first; (first = line(in)) != null; ) {
                if (first.isEmpty()) continue;
                int sp = first.indexOf(' '), last = first.lastIndexOf(' ');
                String[] rl = {first.substring(0, Math.max(sp, 0)), last > sp ? first.substring(sp + 1, last) : first.substring(sp + 1),
                        last > sp ? first.substring(last + 1) : "HTTP/1.0"};
                Map<String, String> h = new HashMap<>();
                for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                    int k = l.indexOf(':');
                    if (k > 0) h.put(l.substring(0, k).trim().toLowerCase(Locale.ROOT), l.substring(k + 1).trim());
                }
                if (rl[0].equals("CONNECT")) {
                    if (tls == null || !rl[1].matches("(api\\.shop\\.example|api\\.cardshop\\.example|api\\.weixin\\.qq\\.com):443")) {
                        out.write("HTTP/1.1 502 Not served\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tls.createSocket(c, c.getInetAddress().getHostAddress(), c.getPort(), true);
                    ssl.setUseClientMode(false);
                    connection(ssl, rl[1].replaceAll(":\\d+$", ""));
                    return;
                }
                if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body = body(in, h);
                Object[] resp = handle(rl[1], h, body, tunnel);
                boolean close = "close".equalsIgnoreCase(h.get("connection")) || rl[2].equals("HTTP/1.0");
                byte[] data = (byte[]) resp[2];
                out.write(("HTTP/1.1 " + resp[0] + (resp[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + resp[1]
                        + "\r\nContent-Length: " + data.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                if (!rl[0].equals("HEAD")) out.write(data);
                out.flush();
                if (close) return;
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away, or spoke no HTTP or TLS that this stand-in understands
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') b.write(ch);
        if (ch == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String l; (l = line(in)) != null; ) {
                int size = Integer.parseInt(l.split(";")[0].trim(), 16);
                if (size == 0) {
                    while ((l = line(in)) != null && !l.isEmpty()) ;
                    break;
                }
                b.write(in.readNBytes(size));
                line(in);
            }
            return b.toByteArray();
        }
        String len = h.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }

    /** Returns {status code, content type, body}. */
    private Object[] handle(String target, Map<String, String> h, byte[] body, String tunnel) {
        String host = tunnel != null ? tunnel : h.getOrDefault("host", "");
        String rest = target;
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            int slash = target.indexOf('/', scheme + 3);
            host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
            rest = slash < 0 ? "/" : target.substring(slash);
        }
        host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        int q = rest.indexOf('?');
        String path = q < 0 ? rest : rest.substring(0, q);
        Req r = new Req();
        if (q >= 0) form(rest.substring(q + 1), r);
        String ct = h.getOrDefault("content-type", "");
        if (ct.startsWith("multipart/form-data")) multipart(body, ct, r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r);
        try {
            if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) return new Object[]{200, "image/png", png(path)};
            if (path.endsWith(".apk")) return new Object[]{200, "application/vnd.android.package-archive", apk()};
            if (PAGES.contains(host)) return new Object[]{200, "text/html; charset=utf-8", page(host, path)};
            String name = ROUTES.get(host + path);
            if (name == null) return json(404, o("status", "_0404", "msg", "no such endpoint: " + host + path));
            synchronized (this) {
                try {
                    return json(200, call(name, r));
                } catch (Fail f) {
                    return json(200, o("status", f.code, "msg", f.getMessage()));
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return json(500, o("status", "_9999", "msg", String.valueOf(e)));
        }
    }

    private static Object[] json(int code, JsonElement e) {
        return new Object[]{code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8)};
    }

    private static void form(String s, Req r) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            r.p.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        String b = "--" + bm.group(1), all = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = all.indexOf(b); pos >= 0; ) {
            int start = pos + b.length(), next = all.indexOf(b, start);
            if (all.startsWith("--", start) || next < 0) break;
            String part = all.substring(start, next);
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String head = part.substring(0, sep), content = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
                String name = attr(head, "name"), file = attr(head, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (name != null && file != null) r.files.put(name, bytes);
                else if (name != null) r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private byte[] png(String path) {
        return images.computeIfAbsent(path, k -> {
            BufferedImage im = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((k.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", b);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return b.toByteArray();
        });
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write("stand-in download".getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    private synchronized byte[] page(String host, String path) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body><h1>" + host + path + "</h1>");
        for (JsonObject a : rows("articles"))
            sb.append("<p><a href=\"http://h5.shop.example/discovery/article").append(s(a, "id")).append(".html\">").append(s(a, "title")).append("</a></p>");
        return sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- store helpers ----

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) r.add((String) kv[k], el(kv[k + 1]));
        return r;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int n(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private List<JsonObject> rows(String t) {
        return objs(db.getAsJsonArray(t));
    }

    private List<JsonObject> rows(String t, Predicate<JsonObject> f) {
        List<JsonObject> l = rows(t);
        l.removeIf(f.negate());
        return l;
    }

    private JsonObject row(String t, String k, String v) {
        for (JsonObject r : rows(t)) if (s(r, k).equals(v)) return r;
        return null;
    }

    private JsonObject need(String t, String k, String v, String msg) {
        JsonObject r = row(t, k, v);
        if (r == null) throw fail(msg);
        return r;
    }

    private int seq() {
        int v = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", v);
        return v;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject ok(String msg, Object data) {
        JsonObject r = o("status", "_0000", "msg", msg);
        if (data != null) r.add("data", el(data));
        return r;
    }

    private static JsonArray page(List<?> l, int page, int size) {
        JsonArray a = new JsonArray();
        for (int k = Math.max(0, (page - 1) * size); k < l.size() && k < page * size; k++) a.add(el(l.get(k)));
        return a;
    }

    private static <T> List<T> newestFirst(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    // ---- accounts ----

    private JsonObject me(Req r) {
        JsonObject u = user(r.get("adminName"), r.get("adminPwd"));
        if (u == null) throw new Fail("_0005", "登录已失效，请重新登录");
        return u;
    }

    private JsonObject user(String name, String pwd) {
        for (JsonObject u : rows("users"))
            if (!name.isEmpty() && s(u, "nick_name").equals(name) && s(u, "password").equals(pwd)) return u;
        return null;
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject r = u.deepCopy();
        for (String k : new String[]{"balance", "integral", "buy_integral", "brand_ids", "business", "openid", "unionid"}) r.remove(k);
        r.addProperty("account_id", s(u, "user_id"));
        r.addProperty("shopId", u.has("business") ? s(u, "user_id") : "0");
        r.addProperty("coupon_num", coupons(u, true).size());
        return r;
    }

    private JsonObject newUser(String nick, String pwd, String mobile, String bound, String logo) {
        int id = seq();
        JsonObject u = o("user_id", "" + id, "nick_name", nick, "password", pwd, "mobileNo", mobile, "bound", bound,
                "logoUrl", logo.isEmpty() ? IMG + "user" + id + ".png" : logo, "balance", 0.0, "integral", 0, "buy_integral", 0,
                "realName", "", "credentNo", "", "bankName", "", "bankNumber", "", "bank_cn", "", "province", "", "city", "",
                "branch", "", "wxNo", "", "user_level", "0", "shop_level", 0, "confirm_brand_id", 0, "brand_ids", new JsonArray());
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private static void phone(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
    }

    private static void password(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 18) throw fail("密码长度应为6-18位");
    }

    private void code(String mobile, String code) {
        if (code.isEmpty() || !code.equals(pending.get(mobile))) throw new Fail("_0002", "验证码错误");
        pending.remove(mobile);
    }

    private void log(JsonObject u, String type, double amount, String desc, String kind) {
        db.getAsJsonArray("logs").add(o("user_id", s(u, "user_id"), "date", now(), "serialNo", "L" + seq(), "type", type,
                "money", (amount >= 0 ? "+" : "-") + money(Math.abs(amount)), "description", desc, "businessType", kind));
    }

    private void balance(JsonObject u, double delta) {
        u.addProperty("balance", round(d(u, "balance") + delta));
    }

    private List<JsonObject> coupons(JsonObject u, boolean usable) {
        String today = LocalDate.now().toString();
        return rows("coupons", c -> s(c, "user_id").equals(s(u, "user_id"))
                && usable == (s(c, "status").equals("1") && s(c, "enable_time").compareTo(today) >= 0));
    }

    private static JsonObject coupon(JsonObject c) {
        JsonObject r = c.deepCopy();
        r.remove("user_id");
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(c, "enable_time").substring(0, 10)));
        // Days left counting today, negative once expired. Every coupon here expires, so none
        // answers the 0 that the app reads as no expiry.
        r.addProperty("indate", (int) (days < 0 ? days : days + 1));
        if (days < 0 && s(c, "status").equals("1")) r.addProperty("status", "3");
        r.addProperty("balance", d(c, "total_money"));
        return r;
    }

    /** "1" when the order's group buy offers a coupon share; card orders belong to none. */
    private String shareDiscount(JsonObject ord) {
        return s(row("groups", "tg_id", s(ord, "tg_id")), "share_discount").equals("1") ? "1" : "0";
    }

    private void useCoupon(JsonObject u, String id, double amount, JsonObject order) {
        if (id.isEmpty() || id.equals("0")) return;
        for (JsonObject c : coupons(u, true))
            if (s(c, "id").equals(id) && d(c, "limit_money") <= amount) {
                c.addProperty("status", "2");
                c.addProperty("used_time", now());
                order.addProperty("coupon_id", id);
                order.addProperty("coupon_money", d(c, "total_money"));
                return;
            }
        throw fail("优惠券不可用");
    }

    private String regionId(String name) {
        for (JsonObject p : rows("provinces"))
            for (JsonObject c : objs(arr(p, "city")))
                for (JsonObject a : objs(arr(c, "area"))) if (s(a, "city_name").equals(name)) return s(a, "id");
        return "";
    }

    private JsonObject region(JsonArray list, String id, String msg) {
        for (JsonObject x : objs(list)) if (s(x, "id").equals(id)) return x;
        throw fail(msg);
    }

    // ---- group buys ----

    private JsonObject groupOf(String ydsp) {
        for (JsonObject g : rows("groups")) for (JsonObject x : objs(arr(g, "goods"))) if (s(x, "ydsp_id").equals(ydsp)) return g;
        return null;
    }

    private JsonObject groupGoods(String ydsp) {
        JsonObject g = groupOf(ydsp);
        if (g != null) for (JsonObject x : objs(arr(g, "goods"))) if (s(x, "ydsp_id").equals(ydsp)) return x;
        return null;
    }

    private JsonObject goodsItem(JsonObject x) {
        JsonObject r = x.deepCopy();
        r.remove("list");
        r.addProperty("b_pic", s(x, "pic"));
        r.addProperty("s_pic", s(x, "pic"));
        r.addProperty("infourl", "");
        r.addProperty("is_detail", arr(x, "list").size() > 0);
        return r;
    }

    private JsonObject groupItem(JsonObject g) {
        JsonObject shop = row("shops", "shop_id", s(g, "shop_id"));
        JsonArray goods = new JsonArray();
        for (JsonObject x : objs(arr(g, "goods"))) goods.add(goodsItem(x));
        JsonObject r = o("goods", goods, "goodsNum", goods.size(), "user_name", s(shop, "shopowner"), "shop_name", s(shop, "name"),
                "shop_address", s(shop, "address"), "shop_img", s(shop, "url"), "shop_mobile", s(shop, "mobile"));
        for (String k : "tg_id end_time pic title info num shop_id is_tailor_group tailor_group_num origin taget".split(" "))
            r.addProperty(k, s(g, k));
        return r;
    }

    private JsonObject sections(List<JsonObject> groups) {
        JsonObject r = o("week", new JsonArray(), "tailor", new JsonArray(), "normal", new JsonArray());
        for (JsonObject g : groups) r.getAsJsonArray(s(g, "section")).add(groupItem(g));
        return r;
    }

    private List<JsonObject> paidOrders(String tg) {
        return rows("orders", x -> s(x, "tg_id").equals(tg) && "1345".contains(s(x, "ding_dan_type")));
    }

    private JsonObject tailor(JsonObject g) {
        List<JsonObject> paid = paidOrders(s(g, "tg_id"));
        int need = n(g, "tailor_group_num");
        JsonArray img = new JsonArray();
        for (JsonObject x : paid) img.add(s(row("users", "user_id", s(x, "user_id")), "logoUrl"));
        return o("tailor_num", need, "tailor_pay_num", paid.size(), "tailor_end_time", s(g, "end_time"),
                "tailor_add_time", paid.isEmpty() ? "" : s(paid.get(0), "zhifu_date"),
                "tailor_succeed_time", need > 0 && paid.size() >= need ? s(paid.get(need - 1), "zhifu_date") : "", "img", img);
    }

    // ---- card goods ----

    private JsonObject cardGoods(String id) {
        return need("cardGoods", "ydsp_id", id, "商品不存在");
    }

    private JsonObject cardOf(JsonObject g) {
        return row("cards", "id", s(g, "card_id"));
    }

    private String title(JsonObject g) {
        String brand = s(row("brands", "id", s(g, "brand_id")), "brand_name"), card = s(cardOf(g), "name");
        return card.contains(brand) ? card : brand + card;
    }

    private String typeName(JsonObject g) {
        return s(row("goodsTypes", "id", s(g, "goods_type_id")), "name");
    }

    private static boolean onSale(JsonObject g) {
        return s(g, "statue").equals("1") && s(g, "confirm").equals("1") && n(g, "totale_num") > 0 && !s(g, "kind").equals("2");
    }

    private JsonObject brandInfo(JsonObject b) {
        JsonObject r = b.deepCopy();
        for (String k : new String[]{"image_thumb", "b_pic", "s_pic"}) r.addProperty(k, s(b, "image"));
        r.addProperty("is_delete", "0");
        r.addProperty("distance", "0");
        return r;
    }

    private JsonObject goodsInfo(JsonObject g) {
        JsonObject b = row("brands", "id", s(g, "brand_id")), c = cardOf(g), shop = row("brandShops", "id", s(g, "brand_shop_id"));
        JsonObject seller = row("users", "user_id", s(g, "user_id"));
        String id = s(g, "ydsp_id");
        return o("ydsp_id", Integer.parseInt(id), "pi_ci_id", Integer.parseInt(id), "title", title(g), "price", s(g, "price"),
                "yuanjia", s(g, "yuanjia"), "b_pic", s(b, "image"), "s_pic", s(b, "image"), "shop_name", s(shop, "name"),
                "goods_type_id", n(g, "goods_type_id"), "goods_type_name", typeName(g), "totale_num", n(g, "totale_num"),
                "card_type_extra", s(c, "type_extra"), "info", s(g, "info"), "card_type", s(c, "type"), "brand_shop_id", n(g, "brand_shop_id"),
                "is_recovery", n(g, "kind"), "shop_mobile", shop != null ? s(shop, "mobile") : s(seller, "mobileNo"),
                "share_mobile", s(g, "share_mobile"), "transinfo", s(b, "transinfo"), "url", "http://h5.cardshop.example/#/card-detail/" + id,
                "distance", 0, "from_mobile", s(g, "kind").equals("2") ? s(seller, "mobileNo") : "", "extra", arr(g, "extra"),
                "brand_info", arr(b, "info"));
    }

    private String confirmName(JsonObject g) {
        return new String[]{"待确认", "确认成功", "确认失败"}[n(g, "confirm")];
    }

    private boolean needsConfirm(String brand) {
        return !rows("users", u -> s(u, "confirm_brand_id").equals(brand)).isEmpty();
    }

    private JsonObject confirmer(Req r, JsonObject g) {
        JsonObject u = me(r);
        if (n(u, "confirm_brand_id") == 0 || (g != null && !s(g, "brand_id").equals(s(u, "confirm_brand_id"))))
            throw fail("没有该品牌的确认权限");
        return u;
    }

    // ---- orders ----

    private JsonObject order(String id) {
        return need("orders", "id", id, "订单不存在");
    }

    private JsonObject buyerOrder(JsonObject u, String id) {
        JsonObject o = order(id);
        if (!s(o, "user_id").equals(s(u, "user_id"))) throw fail("订单不存在");
        return o;
    }

    private JsonObject sellerOrder(JsonObject u, String id) {
        JsonObject o = order(id);
        if (!s(o, "seller_id").equals(s(u, "user_id")) || n(o, "type") == 0) throw fail("订单不存在");
        return o;
    }

    private static double goodPrice(JsonObject o) {
        double t = 0;
        for (JsonObject l : objs(arr(o, "goods"))) t += d(l, "price") * n(l, "num");
        return round(t);
    }

    private static double due(JsonObject o) {
        return round(Math.max(0, goodPrice(o) + d(o, "yunfei") - d(o, "coupon_money")));
    }

    private static int count(JsonObject o) {
        int t = 0;
        for (JsonObject l : objs(arr(o, "goods"))) t += n(l, "num");
        return t;
    }

    private static String stateName(JsonObject o) {
        switch (s(o, "ding_dan_type")) {
            case "0": return "待付款";
            case "1": return n(o, "type") == 1 ? "待转移" : "待发货";
            case "2": return "已取消";
            case "3": case "4": return "待收货";
            case "5": return "已完成";
            default: return "已退款";
        }
    }

    /** Tabs of the order lists: 1 unpaid, 2 paid, 3 to receive, 4 done, anything else all. */
    private static boolean inTab(String tab, JsonObject o) {
        String st = s(o, "ding_dan_type");
        switch (tab) {
            case "1": return st.equals("0");
            case "2": return st.equals("1");
            case "3": return st.equals("3") || st.equals("4");
            case "4": return st.equals("5");
            default: return true;
        }
    }

    /** {title, pic, type name, extra, card_type_extra, info} of one order line. */
    private Object[] lineInfo(JsonObject o, JsonObject line) {
        String id = s(line, "ydsp_id");
        if (n(o, "type") == 0) {
            JsonObject x = groupGoods(id);
            return new Object[]{s(x, "title"), s(x, "pic"), "团购", new JsonArray(), 0, s(x, "info")};
        }
        JsonObject g = cardGoods(id);
        return new Object[]{title(g), s(row("brands", "id", s(g, "brand_id")), "image"), typeName(g), arr(g, "extra"),
                n(cardOf(g), "type_extra"), s(g, "info")};
    }

    private static String danno(JsonObject o) {
        return "DD" + s(o, "create_date").replaceAll("\\D", "") + s(o, "id");
    }

    private JsonObject orderMsg(JsonObject o) {
        List<JsonObject> lines = objs(arr(o, "goods"));
        Object[] first = lineInfo(o, lines.get(0));
        JsonArray goodsList = new JsonArray();
        for (JsonObject l : lines) {
            Object[] li = lineInfo(o, l);
            goodsList.add(o("name", li[0], "s_pic", li[1], "b_pic", li[1], "orderId", s(o, "id"), "num", s(l, "num"),
                    "price", money(d(l, "price")), "info", li[5]));
        }
        JsonObject ticket = o.has("ticket") ? o.getAsJsonObject("ticket") : new JsonObject();
        return o("id", n(o, "id"), "ding_dan_type", s(o, "ding_dan_type"), "order_type_name", stateName(o),
                "create_date", s(o, "create_date"), "price", money(goodPrice(o)), "real_money", money(due(o)),
                "coupon_money", money(d(o, "coupon_money")), "zhifu_date", s(o, "zhifu_date"), "send_time", s(o, "send_time"),
                "goods_nums", count(o), "ding_danno", danno(o), "zfmoney", money(due(o)),
                "goods_name", lines.size() > 1 ? first[0] + "等" + lines.size() + "种商品" : first[0], "goodsList", goodsList,
                "type", n(o, "type"), "goods_price", money(d(lines.get(0), "price")), "b_pic", first[1], "s_pic", first[1],
                "ticket_id", n(ticket, "id"), "ticket_statue", n(o, "ticket_statue"), "ticket", ticket, "goods_type_name", first[2],
                "card", arr(o, "cards"), "express", s(o, "express"), "express_name", s(o, "express_name"),
                "goods_type_extra", first[3], "card_type_extra", first[4], "is_delay", n(o, "is_delay"));
    }

    private void paid(JsonObject o, String how) {
        o.addProperty("zf", due(o));
        o.addProperty("ding_dan_type", "1");
        o.addProperty("zhifu_date", now());
        o.addProperty("pay_by", how);
        JsonObject g = row("groups", "tg_id", s(o, "tg_id"));
        if (g != null) g.addProperty("num", "" + (n(g, "num") + 1));
    }

    private void cancel(JsonObject o, boolean buyer, boolean seller, String reason) {
        String st = s(o, "ding_dan_type");
        if (st.equals("0") && (buyer || seller)) {
            o.addProperty("ding_dan_type", "2");
        } else if (st.equals("1") && seller && n(o, "type") != 0) {
            JsonObject b = row("users", "user_id", s(o, "user_id"));
            balance(b, d(o, "zf"));
            log(b, "退款", d(o, "zf"), "订单" + danno(o) + "退款", "4");
            o.addProperty("ding_dan_type", "6");
        } else {
            throw fail("当前订单状态不能取消");
        }
        o.addProperty("cancel_reason", reason);
        for (JsonObject l : objs(arr(o, "goods"))) {
            JsonObject x = n(o, "type") == 0 ? groupGoods(s(l, "ydsp_id")) : cardGoods(s(l, "ydsp_id"));
            x.addProperty("totale_num", n(x, "totale_num") + n(l, "num"));
            if (x.has("sale_num")) x.addProperty("sale_num", Math.max(0, n(x, "sale_num") - n(l, "num")));
        }
        JsonObject c = row("coupons", "id", s(o, "coupon_id"));
        if (c != null) c.addProperty("status", "1");
    }

    /** Fills the cards of a paid card order from "|"-joined lists (sendOrder / transOrder). */
    private void deliver(JsonObject o, Req r) {
        if (!s(o, "ding_dan_type").equals("1")) throw fail("当前订单状态不能发货");
        String[] ids = r.get("ddsp_id").split("\\|", -1), nums = r.get("card_number").split("\\|", -1),
                pwds = r.get("card_password").split("\\|", -1);
        boolean needPwd = n(cardOf(cardGoods(s(objs(arr(o, "goods")).get(0), "ydsp_id"))), "type_extra") == 1;
        List<JsonObject> cards = objs(arr(o, "cards"));
        for (JsonObject c : cards) {
            int k = Arrays.asList(ids).indexOf(s(c, "ddsp_id"));
            String num = k >= 0 && k < nums.length ? nums[k].trim() : "", pwd = k >= 0 && k < pwds.length ? pwds[k].trim() : "";
            if (num.isEmpty()) throw fail("请填写卡号");
            if (needPwd && pwd.isEmpty()) throw fail("请填写卡密");
        }
        for (JsonObject c : cards) {
            int k = Arrays.asList(ids).indexOf(s(c, "ddsp_id"));
            c.addProperty("card_number", nums[k].trim());
            c.addProperty("card_password", k < pwds.length ? pwds[k].trim() : "");
            c.addProperty("statue", 1);
        }
        o.addProperty("ding_dan_type", "3");
        o.addProperty("send_time", now());
    }

    private JsonObject transInfo(JsonObject o) {
        JsonObject g = cardGoods(s(objs(arr(o, "goods")).get(0), "ydsp_id"));
        JsonObject buyer = row("users", "user_id", s(o, "user_id")), seller = row("users", "user_id", s(o, "seller_id"));
        String pic = s(row("brands", "id", s(g, "brand_id")), "image");
        JsonArray cards = new JsonArray();
        for (JsonObject c : objs(arr(o, "cards")))
            cards.add(o("info", s(g, "info"), "goods_type_name", typeName(g), "card_number", s(c, "card_number"),
                    "card_password", s(c, "card_password"), "price", s(g, "price"), "yuanjia", s(g, "yuanjia"), "extra", arr(g, "extra"),
                    "ddsp_id", n(c, "ddsp_id"), "card_type_extra", n(cardOf(g), "type_extra")));
        return o("id", n(o, "id"), "type", n(o, "type"), "ding_dan_type", n(o, "ding_dan_type"), "pi_ci_id", n(g, "ydsp_id"),
                "create_date", s(o, "create_date"), "price", money(goodPrice(o)), "coupon_money", money(d(o, "coupon_money")),
                "zhifu_date", s(o, "zhifu_date"), "send_time", s(o, "send_time"), "ding_danno", danno(o), "zfmoney", money(d(o, "zf")),
                "name", title(g), "b_pic", pic, "s_pic", pic, "order_type_name", stateName(o), "goods_type_name", typeName(g),
                "receive_name", s(buyer, "bound"), "receive_mobile", s(buyer, "mobileNo"), "send_name", s(seller, "bound"),
                "send_mobile", s(seller, "mobileNo"), "card", cards);
    }

    private JsonObject brandOrder(JsonObject u, String id) {
        JsonObject o = order(id);
        if (n(o, "type") != 1 || !s(cardGoods(s(objs(arr(o, "goods")).get(0), "ydsp_id")), "brand_id").equals(s(u, "confirm_brand_id")))
            throw fail("订单不存在");
        return o;
    }

    private JsonObject shareInfo(String url, String pic, String title, String content) {
        return o("url", url, "pic", pic, "title", title, "content", content);
    }

    // ---- endpoints ----

    private JsonObject call(String name, Req r) {
        switch (name) {
            // WeChat sign-in: the identity is read plainly from the code (openid "o_<code>").
            case "access_token": {
                String code = r.get("code");
                // Only an empty code is refused with errcode 40029. Any other string is accepted
                // any number of times, and appid, secret and grant_type are never read. WeChat's
                // access_token endpoint, by contrast, checks the app's credentials and accepts
                // each code only once, within a few minutes.
                if (code.isEmpty()) return o("errcode", 40029, "errmsg", "invalid code");
                String token = "AT_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                // Tokens stay in this map for the server's whole life, so a token keeps working
                // after the 7200 seconds the answer announces, unlike a WeChat token, which
                // expires then.
                tokens.put(token, "o_" + code);
                // The refresh_token handed out here has no entry in ROUTES, so a request to
                // WeChat's refresh_token path gets the 404 JSON answer instead of a new token.
                return o("access_token", token, "expires_in", 7200, "refresh_token", "RT_" + token, "openid", "o_" + code,
                        "scope", "snsapi_userinfo", "unionid", "u_" + code);
            }
            case "userinfo": {
                String openid = tokens.get(r.get("access_token"));
                if (openid == null || !openid.equals(r.get("openid"))) return o("errcode", 40001, "errmsg", "invalid access_token");
                String code = openid.substring(2);
                // The profile is built from the code alone, with sex fixed at 1. It has no
                // province, city, country or privilege fields, which WeChat's userinfo answer
                // carries.
                return o("openid", openid, "nickname", "微信用户" + code, "sex", 1, "headimgurl", IMG + "wx_" + code + ".png", "unionid", "u_" + code);
            }

            // accounts
            case "postSms": {
                String mobile = r.get("mobile");
                phone(mobile);
                boolean known = row("users", "mobileNo", mobile) != null;
                if (r.get("type").equals("0") && known) throw fail("该手机号已注册");
                if (!r.get("type").equals("0") && !known) throw fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1_000_000));
                sent.put(mobile, code);
                pending.put(mobile, code);
                System.out.println("[stand-in SMS] " + mobile + " code " + code);
                return ok("验证码已发送", null);
            }
            case "register": {
                String mobile = r.get("mobile");
                phone(mobile);
                if (row("users", "mobileNo", mobile) != null) throw fail("该手机号已注册");
                code(mobile, r.get("code"));
                password(r.get("password"));
                JsonObject u = newUser("WX_" + mobile, r.get("password"), mobile, "用户" + mobile.substring(7), "");
                return ok("注册成功", userInfo(u));
            }
            case "login": {
                JsonObject u = user(r.get("adminName"), r.get("adminPwd"));
                if (u == null) throw fail("用户名或密码错误");
                return ok("登录成功", userInfo(u));
            }
            case "loginWX": {
                String openid = r.get("openid");
                if (openid.isEmpty()) throw fail("微信授权失败");
                JsonObject u = row("users", "openid", openid);
                if (u == null) {
                    u = newUser("WXO_" + openid, Long.toHexString(random.nextLong() & Long.MAX_VALUE), "", r.get("nickname"), r.get("headimgurl"));
                    u.addProperty("openid", openid);
                    u.addProperty("unionid", r.get("unionid"));
                }
                return ok("登录成功", userInfo(u));
            }
            case "forgetPassword": {
                String mobile = r.get("mobile");
                JsonObject u = need("users", "mobileNo", mobile, "该手机号未注册");
                code(mobile, r.get("code"));
                password(r.get("password"));
                u.addProperty("password", r.get("password"));
                return ok("修改成功", userInfo(u));
            }
            case ".php": {
                JsonObject u = me(r);
                if (!r.get("password").equals(s(u, "password"))) throw fail("原密码错误");
                password(r.get("newPassword"));
                u.addProperty("password", r.get("newPassword"));
                return ok("密码修改成功，请重新登录", null);
            }
            case "bindMobile": {
                JsonObject u = me(r);
                String tel = r.get("tel");
                phone(tel);
                if (row("users", "mobileNo", tel) != null) throw fail("该手机号已被绑定");
                code(tel, r.get("yz"));
                u.addProperty("mobileNo", tel);
                u.addProperty("nick_name", "WX_" + tel);
                return ok("绑定成功", o("new_nick_name", s(u, "nick_name"), "new_password", s(u, "password"), "moblie", tel));
            }
            case "getUserInfo":
                return ok("", userInfo(me(r)));
            case "userBalance": {
                JsonObject u = me(r);
                return ok("", o("balance", money(d(u, "balance")), "integral", s(u, "integral"), "mobile", s(u, "mobileNo"),
                        "coupon_num", coupons(u, true).size()));
            }
            case "realAuth": {
                JsonObject u = me(r);
                if (r.get("real_name").isEmpty() || r.get("credent_no").isEmpty()) throw fail("请填写姓名和身份证号");
                u.addProperty("realName", r.get("real_name"));
                u.addProperty("credentNo", r.get("credent_no"));
                return ok("实名认证成功", null);
            }
            case "bindCard": {
                JsonObject u = me(r);
                if (!s(u, "bankNumber").isEmpty() && !s(u, "bankNumber").equals("0")) throw fail("已绑定银行卡");
                if (r.get("bankName").isEmpty() || r.get("bankNo").isEmpty() || r.get("bank").isEmpty()) throw fail("请填写完整的银行卡信息");
                for (String[] kv : new String[][]{{"bankName", "bankName"}, {"bankNumber", "bankNo"}, {"bank_cn", "bank"},
                        {"province", "province"}, {"city", "city"}, {"branch", "branch"}})
                    u.addProperty(kv[0], r.get(kv[1]));
                if (!r.get("credentNo").isEmpty()) u.addProperty("credentNo", r.get("credentNo"));
                return ok("绑定成功", null);
            }
            case "bangWX.htm": {
                JsonObject u = me(r);
                if (!s(u, "wxNo").isEmpty() && !s(u, "wxNo").equals("0")) throw fail("已绑定微信");
                if (r.get("realName").isEmpty() || r.get("credentNo").isEmpty() || r.get("wxNo").isEmpty()) throw fail("请填写完整的信息");
                for (String k : new String[]{"realName", "credentNo", "wxNo"}) u.addProperty(k, r.get(k));
                return ok("绑定成功", null);
            }
            case "getBankList": {
                JsonArray a = new JsonArray();
                for (JsonElement b : db.getAsJsonArray("banks")) a.add(o("name", b));
                return ok("", a);
            }
            case "cashOut": {
                JsonObject u = me(r);
                String acc = r.get("account");
                boolean bank = !s(u, "bankNumber").isEmpty() && !s(u, "bankNumber").equals("0"), wx = !s(u, "wxNo").isEmpty() && !s(u, "wxNo").equals("0");
                if (acc.equals("银行卡") ? !bank : acc.equals("微信号") ? !wx : !(bank || wx)) throw fail("请先绑定提现账户");
                double m = round(r.dec("money", "请输入正确的金额"));
                if (m <= 0) throw fail("提现金额必须大于0");
                if (m > d(u, "balance")) throw fail("余额不足");
                balance(u, -m);
                log(u, "提现", -m, "提现到" + (acc.isEmpty() ? (bank ? "银行卡" : "微信号") : acc), "3");
                return ok("提现申请已提交", null);
            }
            case "accountsLog": {
                JsonObject u = me(r);
                List<JsonObject> l = newestFirst(rows("logs", x -> s(x, "user_id").equals(s(u, "user_id"))));
                l.replaceAll(x -> {
                    JsonObject c = x.deepCopy();
                    c.remove("user_id");
                    return c;
                });
                return ok("", page(l, r.num("pageNo", 1), r.num("pageSize", 20)));
            }
            case "updateVersion": {
                JsonObject v = db.getAsJsonObject("version");
                return r.num("appv", 0) >= n(v, "code") ? ok("已是最新版本", o("is_new", 1))
                        : ok("", o("is_new", 2, "link", s(v, "link"), "msg", s(v, "msg")));
            }

            // coupons and points
            case "getCouponList": {
                JsonObject u = me(r);
                List<JsonObject> l = newestFirst(coupons(u, r.get("status").equals("1")));
                l.replaceAll(StandInServer::coupon);
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getMoneyCoupon": {
                JsonObject u = me(r);
                double price = r.dec("price", "金额错误");
                JsonObject best = null;
                for (JsonObject c : coupons(u, true))
                    if (d(c, "limit_money") <= price && (best == null || d(c, "total_money") > d(best, "total_money"))) best = c;
                return ok("", best == null ? new JsonObject() : coupon(best));
            }
            case "getPointsList": {
                JsonObject u = me(r);
                JsonArray list = new JsonArray(), goods = new JsonArray();
                for (JsonObject p : rows("pointsGoods"))
                    (s(p, "kind").equals("coupon") ? list : goods).add(o("integral", n(p, "integral"), "name", s(p, "name"),
                            "money", s(p, "money"), "id", s(p, "id"), "pic", s(p, "pic")));
                return ok("", o("integral", s(u, "integral"), "buy_integral", s(u, "buy_integral"), "list", list, "goods", goods));
            }
            case "exchange": {
                JsonObject u = me(r), p = need("pointsGoods", "id", r.get("id"), "兑换商品不存在");
                if (!s(p, "kind").equals("coupon")) throw fail("该商品不能兑换");
                if (n(u, "integral") < n(p, "integral")) throw fail("积分不足");
                u.addProperty("integral", n(u, "integral") - n(p, "integral"));
                double limit = d(p, "limit");
                db.getAsJsonArray("coupons").add(o("id", "" + seq(), "user_id", s(u, "user_id"), "name", s(p, "name"), "info", "积分兑换",
                        "shop_id", "0", "shop_name", "全部店铺", "consumption", limit > 0 ? "满" + (int) limit + "元可用" : "无门槛",
                        "limit_money", limit > 0 ? p.get("limit") : 0, "total_money", d(p, "money"), "status", "1", "add_time", LocalDate.now().toString(),
                        "enable_time", LocalDate.now().plusDays(30) + " 23:59:59", "used_time", ""));
                return ok("兑换成功", o("integral", s(u, "integral"), "buy_integral", s(u, "buy_integral")));
            }
            case "getQRImage":
                return ok("", o("pic", IMG + "qr_" + s(me(r), "user_id") + ".png"));

            // group buys, shops, articles
            case "getGroupArea":
                return ok("", db.getAsJsonArray("areas"));
            case "getGroupList": {
                String area = r.get("area_id");
                return ok("", sections(rows("groups", g -> area.isEmpty() || s(g, "area_id").equals(area))));
            }
            case "getHotGroup":
                return ok("", r.num("page", 1) > 1 ? new JsonObject() : sections(rows("groups")));
            case "getBanner": {
                if (!headShape) return ok("", db.getAsJsonArray("banners"));
                JsonArray head = new JsonArray();
                for (JsonObject a : rows("articles", a -> s(a, "isHead").equals("1"))) head.add(a);
                return ok("", o("banner", db.getAsJsonArray("banners"), "head", head));
            }
            case "getShopList": {
                List<JsonObject> shops = rows("shops");
                if (!storesShape) return ok("", page(shops, r.num("page", 1), 10));
                JsonArray dqpc = new JsonArray();
                for (JsonObject x : shops) {
                    JsonObject g = row("groups", "shop_id", s(x, "shop_id"));
                    String[] xy = s(x, "xy").split(",");
                    dqpc.add(o("ling_qu_type", "1", "tg_id", s(g, "tg_id"), "address", s(x, "address"), "addr", s(x, "address"), "type", s(x, "shop_type"),
                            "url", s(x, "url"), "info", s(x, "info"), "pc_end_date", s(g, "end_time"), "diqu_id", s(x, "area_id"),
                            "pc_id", s(x, "shop_id"), "pcdq_id", s(x, "shop_id"), "pc_statue", s(x, "is_open"), "pc_name", s(x, "name"),
                            "poix", xy[0], "poiy", xy.length > 1 ? xy[1] : "0"));
                }
                return ok("", o("dqpc", r.num("page", 1) > 1 ? new JsonArray() : dqpc));
            }
            case "getShopDetail": {
                JsonObject shop = need("shops", "shop_id", r.get("shopId"), "店铺不存在").deepCopy();
                JsonArray groups = new JsonArray();
                for (JsonObject g : rows("groups", g -> s(g, "shop_id").equals(s(shop, "shop_id")))) groups.add(groupItem(g));
                shop.add("group", groups);
                return ok("", shop);
            }
            case "getGroupDetail": {
                JsonObject g = need("groups", "tg_id", r.get("groupId"), "团购不存在");
                String key = r.get("key");
                JsonArray goods = new JsonArray(), comments = new JsonArray();
                for (JsonObject x : objs(arr(g, "goods"))) if (key.isEmpty() || s(x, "search_key").contains(key)) goods.add(goodsItem(x));
                List<JsonObject> cs = newestFirst(rows("comments", c -> s(c, "tg_id").equals(s(g, "tg_id"))));
                for (JsonObject c : cs.subList(0, Math.min(3, cs.size()))) comments.add(c);
                JsonObject info = groupItem(g);
                for (String k : new String[]{"goods", "goodsNum", "taget"}) info.remove(k);
                for (String k : "status ziqu kuaidi quhuodian quhuodianstr".split(" ")) info.addProperty(k, s(g, k));
                info.addProperty("isWeek", s(g, "section").equals("week"));
                info.addProperty("rate", n(g, "rate"));
                info.addProperty("yunfei", d(g, "yunfei"));
                info.addProperty("limit_money", d(g, "limit_money"));
                info.addProperty("comment_num", "" + cs.size());
                return ok("", o("info", info, "goods", goods, "story", arr(g, "story"), "key", arr(g, "key"), "comment", comments));
            }
            case "getGroupGoodsDetail": {
                JsonObject x = groupGoods(r.get("ydspid"));
                if (x == null) throw fail("商品不存在");
                return ok("", o("info", s(x, "info"), "title", s(x, "title"), "guige", s(x, "guige"), "b_pic", s(x, "pic"),
                        "s_pic", s(x, "pic"), "list", arr(x, "list")));
            }
            case "getCommentList": {
                List<JsonObject> l = newestFirst(rows("comments", c -> s(c, "tg_id").equals(r.get("id"))));
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getFindArticleList":
                return ok("", page(rows("articles"), r.num("page", 1), 10));
            case "getFindArticle":
                return ok("", need("articles", "id", r.get("id"), "文章不存在"));
            case "shareUrl": {
                JsonObject u = me(r);
                String type = r.get("type"), base = "http://shop.example/html/2.0/share-group.html";
                if (type.equals("tg")) {
                    JsonObject g = need("groups", "tg_id", r.get("tgid"), "团购不存在");
                    return ok("", shareInfo(base + "?tgid=" + s(g, "tg_id"), s(g, "pic"), s(g, "title"), s(g, "info")));
                }
                if (type.equals("shop")) {
                    JsonObject x = need("shops", "shop_id", r.get("shop_id"), "店铺不存在");
                    return ok("", shareInfo(base + "?shop_id=" + s(x, "shop_id"), s(x, "url"), s(x, "name"), s(x, "info")));
                }
                if (type.equals("order")) {
                    JsonObject m = orderMsg(buyerOrder(u, r.get("order_id")));
                    return ok("", shareInfo(base + "?order_id=" + s(m, "id"), s(m, "b_pic"), s(u, "bound") + "买了" + s(m, "goods_name"), "一起来团购吧"));
                }
                throw fail("分享类型错误");
            }
            case "sendCoupon": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("orderId"));
                if (r.get("serial").isEmpty()) throw fail("红包编号错误");
                return ok("", shareInfo("http://shop.example/html/2.0/share-coupon.html?order_id=" + s(ord, "id") + "&serial="
                        + URLEncoder.encode(r.get("serial"), StandardCharsets.UTF_8), IMG + "coupon.png", s(u, "bound") + "送你一个红包", "领取优惠券，下单立减"));
            }

            // addresses
            case "getLastAddress": {
                JsonObject u = me(r);
                List<JsonObject> l = rows("addresses", a -> s(a, "user_id").equals(s(u, "user_id")));
                return ok("", l.isEmpty() ? new JsonArray() : page(l.subList(l.size() - 1, l.size()), 1, 1));
            }
            case "getUserAddr.php": {
                JsonObject u = row("users", "nick_name", r.get("uid"));
                JsonArray a = new JsonArray();
                if (u != null)
                    for (JsonObject x : newestFirst(rows("addresses", x -> s(x, "user_id").equals(s(u, "user_id")))))
                        a.add(o("ling_qu_type", s(x, "ling_qu_type"), "tg_id", s(x, "tg_id"), "username", s(x, "username"), "user_id", s(u, "user_id"),
                                "addr", s(x, "province") + s(x, "city") + s(x, "area") + s(x, "addr"), "di_qu_id", s(x, "di_qu_id"), "mobile", s(x, "mobile")));
                return ok("", a);
            }

            // consumer orders and payment
            case "postBuyOrder": {
                JsonObject u = me(r);
                if (s(u, "mobileNo").isEmpty()) throw new Fail("_0006", "请先绑定手机号");
                Map<String, Integer> want = new LinkedHashMap<>();
                String cartJson = null;
                for (String v : r.p.values()) if (v.trim().startsWith("{")) cartJson = v.trim();
                // The reservation cart sends its goods as one {"ydsp_id":count} object instead of goodsId/goodsNum.
                boolean cart = r.get("goodsId").isEmpty() && cartJson != null;
                try {
                    if (cart) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(cartJson).getAsJsonObject().entrySet())
                            want.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum);
                    } else {
                        String[] ids = r.get("goodsId").split(","), nums = r.get("goodsNum").split(",");
                        if (ids.length != nums.length) throw fail("商品数量不匹配");
                        for (int k = 0; k < ids.length; k++) want.merge(ids[k].trim(), Integer.parseInt(nums[k].trim()), Integer::sum);
                    }
                } catch (NumberFormatException | JsonParseException | IllegalStateException e) {
                    throw fail("商品数量错误");
                }
                JsonObject g = null;
                JsonArray lines = new JsonArray();
                for (Map.Entry<String, Integer> e : want.entrySet()) {
                    if (e.getValue() <= 0) continue;
                    JsonObject gr = groupOf(e.getKey()), x = groupGoods(e.getKey());
                    if (gr == null || (!cart && !s(gr, "tg_id").equals(r.get("tgid")))) throw fail("商品不存在");
                    if (g != null && g != gr) throw fail("商品不属于同一团购");
                    g = gr;
                    if (n(x, "totale_num") < e.getValue()) throw fail(s(x, "title") + "库存不足");
                    lines.add(o("ydsp_id", e.getKey(), "num", e.getValue(), "price", d(x, "price")));
                }
                if (g == null) throw fail("请选择商品");
                if (!s(g, "status").equals("1") || s(g, "end_time").compareTo(now()) < 0) throw fail("团购已结束");
                String[] a = (r.get("address") + ",,,").split(",", 4);
                JsonObject addr = cart ? o("username", r.get("name"), "mobile", r.get("mobile"), "province", "", "city", "", "area", "", "addr", r.get("address"))
                        : o("username", r.get("name"), "mobile", r.get("mobile"), "province", a[0], "city", a[1], "area", a[2], "addr", a[3].replaceAll(",+$", ""));
                JsonObject shop = row("shops", "shop_id", s(g, "shop_id"));
                JsonObject ord = o("id", seq(), "user_id", s(u, "user_id"), "seller_id", s(shop, "user_id"), "type", 0, "ding_dan_type", "0",
                        "tg_id", s(g, "tg_id"), "create_date", now(), "goods", lines, "yunfei", 0, "coupon_id", "0", "coupon_money", 0,
                        "zf", 0, "remark", r.get("remark"), "address", addr);
                double gp = goodPrice(ord);
                ord.addProperty("yunfei", gp <= d(g, "limit_money") ? d(g, "yunfei") : 0);
                useCoupon(u, r.get("discountId"), round(gp + d(ord, "yunfei")), ord);
                if (!cart) {
                    for (JsonObject x : rows("addresses", x -> s(x, "user_id").equals(s(u, "user_id"))
                            && (s(x, "username") + s(x, "mobile") + s(x, "area") + s(x, "addr")).equals(s(addr, "username") + s(addr, "mobile") + s(addr, "area") + s(addr, "addr"))))
                        db.getAsJsonArray("addresses").remove(x);
                    JsonObject saved = addr.deepCopy();
                    saved.addProperty("user_id", s(u, "user_id"));
                    saved.addProperty("di_qu_id", regionId(a[2]));
                    saved.addProperty("tg_id", s(g, "tg_id"));
                    saved.addProperty("ling_qu_type", r.get("lingquType").isEmpty() ? "1" : r.get("lingquType"));
                    db.getAsJsonArray("addresses").add(saved);
                }
                for (JsonObject l : objs(lines)) {
                    JsonObject x = groupGoods(s(l, "ydsp_id"));
                    x.addProperty("totale_num", n(x, "totale_num") - n(l, "num"));
                }
                db.getAsJsonArray("orders").add(ord);
                if (due(ord) == 0) paid(ord, "优惠券抵扣");
                return ok("下单成功", o("balance", d(u, "balance"), "totalPrice", due(ord), "zfMoney", d(ord, "zf"), "accountMoney", d(u, "balance"),
                        "needMoney", round(due(ord) - d(ord, "zf")), "coupon_order_money", gp, "coupon_money", d(ord, "coupon_money"),
                        "goodPrice", gp, "yunfei", d(ord, "yunfei"), "orderId", s(ord, "id"), "discount_id", s(ord, "coupon_id"),
                        "zfNum", "" + count(ord), "tailorgroup_status", s(g, "is_tailor_group"), "username", s(addr, "username"),
                        "mobile", s(addr, "mobile"), "address", s(addr, "province") + s(addr, "city") + s(addr, "area") + s(addr, "addr")));
            }
            case "getOrderList": {
                JsonObject u = me(r);
                List<JsonObject> l = newestFirst(rows("orders", x -> s(x, "user_id").equals(s(u, "user_id")) && inTab(r.get("type"), x)));
                l.replaceAll(this::orderMsg);
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getOrderInfo": {
                JsonObject u = me(r), ord = order(r.get("order_id"));
                if (!s(ord, "user_id").equals(s(u, "user_id")) && !s(ord, "seller_id").equals(s(u, "user_id"))) throw fail("订单不存在");
                return ok("", orderMsg(ord));
            }
            case "countOrderPay": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (!s(ord, "ding_dan_type").equals("0")) throw fail("订单已支付或已取消");
                double due = due(ord), bal = d(u, "balance");
                return ok("", o("order_id", s(ord, "id"), "order_money", money(goodPrice(ord) + d(ord, "yunfei")),
                        "coupon_money", money(d(ord, "coupon_money")), "real_money", money(due), "balance", money(bal), "need_money", bal >= due ? 0 : due));
            }
            case "payOrder": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (!s(ord, "ding_dan_type").equals("0")) throw fail("订单已支付或已取消");
                double due = due(ord);
                if (d(u, "balance") < due) throw fail("余额不足");
                balance(u, -due);
                log(u, "消费", -due, "订单" + danno(ord) + "支付", "2");
                paid(ord, "余额支付");
                return ok("支付成功", null);
            }
            case "getPayType": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (!s(ord, "ding_dan_type").equals("0")) throw fail("订单已支付或已取消");
                String prepay = "wx" + System.currentTimeMillis() + s(ord, "id"), nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String ts = "" + System.currentTimeMillis() / 1000;
                ord.addProperty("prepayid", prepay);
                // The prepay id is made here from the clock and the order id, and the sign is the
                // uppercase hex of a Java String hash of prepay id, nonce and timestamp. In WeChat
                // Pay, the prepay id comes from its unified-order call, and the sign is computed
                // with the merchant key over all the payment fields.
                return ok("", o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", prepay, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", Integer.toHexString((prepay + nonce + ts).hashCode()).toUpperCase(Locale.ROOT)));
            }
            case "checkOrderPay": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                JsonObject g = row("groups", "tg_id", s(ord, "tg_id"));
                boolean tailor = g != null && s(g, "is_tailor_group").equals("1");
                JsonArray goods = new JsonArray();
                for (JsonObject l : objs(arr(ord, "goods"))) {
                    Object[] li = lineInfo(ord, l);
                    goods.add(o("money", money(d(l, "price") * n(l, "num")), "num", s(l, "num"), "price", money(d(l, "price")),
                            "title", li[0], "info", li[5], "b_pic", li[1], "s_pic", li[1]));
                }
                return ok("", o("totalPrice", due(ord), "zfMoney", d(ord, "zf"), "tailorgroup_status", tailor ? "1" : "0", "orderId", s(ord, "id"),
                        "zhifu_date", s(ord, "zhifu_date"), "share_discount", shareDiscount(ord), "tailor", tailor ? tailor(g) : new JsonObject(), "goods", goods));
            }
            case "tailorStatue": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("orderId"));
                JsonObject g = row("groups", "tg_id", s(ord, "tg_id"));
                if (g == null || !s(g, "is_tailor_group").equals("1")) throw fail("该订单不是拼货团订单");
                JsonArray members = new JsonArray();
                for (JsonObject x : paidOrders(s(g, "tg_id"))) {
                    JsonObject m = row("users", "user_id", s(x, "user_id"));
                    members.add(o("bound", s(m, "bound"), "img", s(m, "logoUrl")));
                }
                return ok("", o("tgid", s(g, "tg_id"), "title", s(g, "title"), "groupId", s(g, "tg_id"),
                        "tuanName", s(row("shops", "shop_id", s(g, "shop_id")), "name"), "tuanImg", s(g, "pic"), "endDate", s(g, "end_time"),
                        "num", n(g, "tailor_group_num"), "payNum", members.size(), "member", members));
            }
            case "cancelOrder": {
                JsonObject u = me(r), ord = order(r.get("order_id"));
                boolean buyer = s(ord, "user_id").equals(s(u, "user_id")), seller = s(ord, "seller_id").equals(s(u, "user_id"));
                if (!buyer && !seller) throw fail("订单不存在");
                cancel(ord, buyer, seller, "");
                return ok("订单已取消", null);
            }
            case "cancelBusinessOrder":
                cancel(sellerOrder(me(r), r.get("order_id")), false, true, "卖家取消");
                return ok("订单已取消", null);
            case "confrimOrder": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (!"34".contains(s(ord, "ding_dan_type"))) throw fail("当前订单状态不能确认收货");
                ord.addProperty("ding_dan_type", "5");
                u.addProperty("buy_integral", n(u, "buy_integral") + (int) d(ord, "zf"));
                JsonObject seller = row("users", "user_id", s(ord, "seller_id"));
                if (n(ord, "type") != 0 && seller != null) {
                    balance(seller, d(ord, "zf"));
                    log(seller, "收入", d(ord, "zf"), "订单" + danno(ord) + "卖卡收入", "5");
                }
                return ok("确认收货成功", o("num", count(ord), "share_discount", shareDiscount(ord), "order_id", s(ord, "id")));
            }
            case "delayOrder": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (!"34".contains(s(ord, "ding_dan_type")) || n(ord, "is_delay") != 0) throw fail("该订单不能延长收货");
                ord.addProperty("is_delay", 1);
                return ok("已延长收货时间", o("num", count(ord), "share_discount", shareDiscount(ord), "order_id", s(ord, "id")));
            }
            case "postOrderComment": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("orderId"));
                if (!"1345".contains(s(ord, "ding_dan_type"))) throw fail("当前订单不能评价");
                if (ord.has("comment")) throw fail("该订单已评价");
                if (r.get("content").isEmpty()) throw fail("请输入评价内容");
                ord.addProperty("comment", r.get("content"));
                if (n(ord, "type") == 0)
                    db.getAsJsonArray("comments").add(o("tg_id", s(ord, "tg_id"), "user_name", s(u, "bound"), "content", r.get("content"),
                            "star_level", "5", "url", s(u, "logoUrl"), "add_time", now()));
                return ok("评价成功", null);
            }
            case "createTicketOrder": {
                JsonObject u = me(r), ord = buyerOrder(u, r.get("order_id"));
                if (n(ord, "type") != 2 || !"1345".contains(s(ord, "ding_dan_type"))) throw fail("该订单不能开具发票");
                if (n(ord, "ticket_statue") != 0) throw fail("该订单已申请发票");
                String cls = r.get("ticket_class");
                if (!"123".contains(cls) || cls.isEmpty()) throw fail("请选择发票类型");
                for (String k : new String[]{"ticket_name", "email", "name", "mobile", "address"})
                    if (r.get(k).isEmpty()) throw fail("请填写完整的发票信息");
                if (cls.equals("1") && r.get("ticket_no").isEmpty()) throw fail("请填写纳税人识别号");
                ord.add("ticket", o("id", seq(), "type", r.num("type", 0), "ticket_no", r.get("ticket_no"), "ticket_name", r.get("ticket_name"),
                        "ticket_class", Integer.parseInt(cls), "name", r.get("name"), "mobile", r.get("mobile"), "address", r.get("address"),
                        "email", r.get("email")));
                ord.addProperty("ticket_statue", 1);
                return ok("发票申请已提交", null);
            }
            case "getTicketOrder": {
                JsonObject u = me(r), ord = order(r.get("order_id"));
                if (!ord.has("ticket") || !(s(ord, "user_id").equals(s(u, "user_id")) || s(ord, "seller_id").equals(s(u, "user_id"))))
                    throw fail("该订单未申请发票");
                return ok("", ord.get("ticket"));
            }
            case "sendTicketOrder": {
                JsonObject ord = sellerOrder(me(r), r.get("order_id"));
                if (n(ord, "ticket_statue") != 1) throw fail("该订单没有待开具的发票");
                ord.addProperty("ticket_statue", 2);
                ord.getAsJsonObject("ticket").addProperty("type", r.get("express").isEmpty() ? 1 : 2);
                ord.addProperty("express", r.get("express"));
                ord.addProperty("express_name", r.get("express_name"));
                return ok("发票已开具", null);
            }

            // card shop: browsing
            case "getBrandTypeList":
                return ok("", db.getAsJsonArray("brandTypes"));
            case "getBrandList": {
                String type = r.get("type");
                JsonArray a = new JsonArray();
                for (JsonObject b : rows("brands", b -> type.isEmpty() || type.equals("0") || s(b, "brand_type_id").equals(type))) a.add(brandInfo(b));
                return ok("", a);
            }
            case "getBrandInfo":
                return ok("", brandInfo(need("brands", "id", r.get("brand_id"), "品牌不存在")));
            case "getBusinessBrand": {
                JsonObject u = me(r);
                JsonArray a = new JsonArray();
                for (JsonElement id : arr(u, "brand_ids")) a.add(brandInfo(need("brands", "id", id.getAsString(), "品牌不存在")));
                return ok("", a);
            }
            case "getHomePage": {
                JsonObject u = user(r.get("adminName"), r.get("adminPwd"));
                JsonArray banner = new JsonArray(), brand = new JsonArray(), toutiao = new JsonArray(), goods = new JsonArray();
                for (JsonObject b : rows("banners")) banner.add(o("descp", s(b, "descp"), "img", s(b, "addr"), "url", s(b, "url"), "addr", s(b, "addr")));
                for (JsonObject b : rows("brands", b -> s(b, "hot").equals("1"))) brand.add(brandInfo(b));
                for (JsonObject a : rows("articles", a -> s(a, "isHead").equals("1"))) toutiao.add(o("content", s(a, "title"), "url", s(a, "url")));
                List<JsonObject> l = newestFirst(rows("cardGoods", StandInServer::onSale));
                for (JsonObject g : l.subList(0, Math.min(10, l.size()))) goods.add(goodsInfo(g));
                int shared = u == null ? 0 : rows("cardGoods", g -> s(g, "kind").equals("2") && s(g, "confirm").equals("1")
                        && s(g, "share_mobile").equals(s(u, "mobileNo")) && !s(u, "mobileNo").isEmpty()).size();
                return ok("", o("banner", banner, "brand", brand, "toutiao", toutiao, "goods", goods, "share_count", "" + shared));
            }
            case "getGoods": {
                String type = r.get("type"), bt = r.get("brand_type_id");
                List<JsonObject> l;
                if (type.equals("2")) {
                    JsonObject u = me(r);
                    l = rows("cardGoods", g -> s(g, "kind").equals("2") && s(g, "confirm").equals("1") && s(g, "statue").equals("1")
                            && !s(u, "mobileNo").isEmpty() && s(g, "share_mobile").equals(s(u, "mobileNo")));
                } else {
                    String kind = type.equals("3") ? "3" : "1";
                    l = rows("cardGoods", g -> onSale(g) && s(g, "kind").equals(kind) && (bt.isEmpty() || bt.equals("0")
                            || s(row("brands", "id", s(g, "brand_id")), "brand_type_id").equals(bt)));
                }
                l = newestFirst(l);
                l.replaceAll(this::goodsInfo);
                return ok("", r.get("page").isEmpty() ? page(l, 1, l.size()) : page(l, r.num("page", 1), 10));
            }
            case "search": {
                String key = r.get("brand_name");
                int pg = r.num("page", 1), size = r.num("pagesize", 10);
                if (r.get("search_type").equals("2")) {
                    List<JsonObject> l = rows("brands", b -> s(b, "brand_name").contains(key));
                    l.replaceAll(this::brandInfo);
                    return ok("", page(l, pg, size));
                }
                Set<String> types = new HashSet<>(Arrays.asList(r.get("brand_type_id").split(",")));
                types.remove("");
                types.remove("0");
                String shequ = r.get("shequ");
                double[] range = new double[4];
                String[] keys = {"min", "max", "minzk", "maxzk"};
                for (int k = 0; k < 4; k++) range[k] = r.get(keys[k]).isEmpty() ? (k % 2 == 0 ? -1 : Double.MAX_VALUE) : r.dec(keys[k], "请输入正确的数字");
                List<JsonObject> l = newestFirst(rows("cardGoods", g -> {
                    double price = d(g, "price"), zk = d(g, "yuanjia") > 0 ? price / d(g, "yuanjia") * 10 : 10;
                    return onSale(g) && title(g).contains(key) && (types.isEmpty() || types.contains(s(row("brands", "id", s(g, "brand_id")), "brand_type_id")))
                            && (shequ.isEmpty() || !rows("brandShops", x -> s(x, "brand_id").equals(s(g, "brand_id")) && s(x, "shequ").contains(shequ)
                            && (s(g, "brand_shop_id").equals("0") || s(x, "id").equals(s(g, "brand_shop_id")))).isEmpty())
                            && price >= range[0] && price <= range[1] && zk >= range[2] && zk <= range[3];
                }));
                l.replaceAll(this::goodsInfo);
                return ok("", page(l, pg, size));
            }
            case "getGoodsInfo":
                return ok("", goodsInfo(cardGoods(r.get("ydsp_id"))));
            case "getArea":
                return ok("", db.getAsJsonArray("provinces"));

            // card shop: buying
            case "buyOrder": {
                JsonObject u = me(r);
                if (s(u, "mobileNo").isEmpty()) throw new Fail("_0006", "请先绑定手机号");
                JsonObject g = cardGoods(r.get("ydsp_id"));
                if (!onSale(g)) throw fail("该商品已下架");
                if (s(g, "user_id").equals(s(u, "user_id"))) throw fail("不能购买自己发布的卡");
                int num = r.num("num", 0);
                if (num <= 0) throw fail("购买数量错误");
                if (num > n(g, "totale_num")) throw fail("库存不足");
                JsonArray cards = new JsonArray();
                for (int k = 0; k < num; k++) cards.add(o("ddsp_id", seq(), "statue", 0, "card_number", "", "card_password", ""));
                JsonObject ord = o("id", seq(), "user_id", s(u, "user_id"), "seller_id", s(g, "user_id"), "type", s(g, "kind").equals("3") ? 1 : 2,
                        "ding_dan_type", "0", "create_date", now(), "goods", new JsonArray(), "yunfei", 0, "coupon_id", "0", "coupon_money", 0,
                        "zf", 0, "cards", cards);
                ord.getAsJsonArray("goods").add(o("ydsp_id", s(g, "ydsp_id"), "num", num, "price", d(g, "price")));
                useCoupon(u, r.get("coupon_id"), goodPrice(ord), ord);
                g.addProperty("totale_num", n(g, "totale_num") - num);
                g.addProperty("sale_num", n(g, "sale_num") + num);
                db.getAsJsonArray("orders").add(ord);
                double due = due(ord);
                // Paid from the balance when it covers the order; otherwise the app pays through WeChat.
                if (d(u, "balance") >= due) {
                    balance(u, -due);
                    if (due > 0) log(u, "消费", -due, "订单" + danno(ord) + "支付", "2");
                    paid(ord, "余额支付");
                }
                return ok("下单成功", o("order_id", s(ord, "id"), "order_money", money(goodPrice(ord)), "coupon_money", money(d(ord, "coupon_money")),
                        "real_money", money(due), "balance", money(d(u, "balance")), "need_money", s(ord, "ding_dan_type").equals("1") ? 0 : due));
            }

            // card shop: selling
            case "prepareData": {
                String brand = need("brands", "id", r.get("brand_id"), "品牌不存在").get("id").getAsString();
                JsonArray cards = new JsonArray(), shops = new JsonArray();
                for (JsonObject c : rows("cards", c -> s(c, "brand_id").equals(brand)))
                    cards.add(o("id", n(c, "id"), "type", n(c, "type"), "name", s(c, "name"), "type_extra", n(c, "type_extra")));
                for (JsonObject x : rows("brandShops", x -> s(x, "brand_id").equals(brand))) shops.add(o("id", n(x, "id"), "name", s(x, "name")));
                return ok("", o("goods_type", db.getAsJsonArray("goodsTypes"), "cardlist", cards, "brand_shop", shops));
            }
            case "saleCard": {
                JsonObject u = me(r);
                String kind = r.get("recovery");
                if (!kind.matches("[123]")) throw fail("发布类型错误");
                JsonObject c = need("cards", "id", r.get("card_id"), "请选择卡券");
                String brand = s(c, "brand_id");
                if (kind.equals("3") && !arr(u, "brand_ids").contains(new JsonPrimitive(brand))) throw fail("您不是该品牌的商家");
                JsonObject t = need("goodsTypes", "id", r.get("card_class"), "请选择消费类型");
                String[] vals = r.get("card_extra").isEmpty() ? new String[0] : r.get("card_extra").split(",", -1);
                JsonArray fields = arr(t, "a"), extra = new JsonArray();
                if (vals.length != fields.size()) throw fail("请填写完整的消费类型信息");
                for (int k = 0; k < vals.length; k++) {
                    if (vals[k].trim().isEmpty()) throw fail("请填写完整的消费类型信息");
                    extra.add(fields.get(k).getAsString().split("\\|")[0] + ":" + vals[k].trim());
                }
                double market = r.dec("market_price", "请输入正确的原价"), sale = r.dec("sale_price", "请输入正确的售价");
                if (market <= 0 || sale < 0) throw fail("请输入正确的价格");
                int total = kind.equals("3") ? r.num("total_num", 0) : 1;
                if (total <= 0) throw fail("库存必须大于0");
                if (!kind.equals("3") && r.get("card_number").isEmpty()) throw fail("请填写卡号");
                if (!kind.equals("3") && n(c, "type_extra") == 1 && r.get("card_password").isEmpty()) throw fail("请填写卡密");
                if (kind.equals("2")) phone(r.get("mobile"));
                String shop = r.get("brand_shop_id").isEmpty() ? "0" : r.get("brand_shop_id");
                if (!shop.equals("0") && !s(need("brandShops", "id", shop, "门店不存在"), "brand_id").equals(brand)) throw fail("门店不存在");
                int days = Math.max(1, r.num("validity", 7));
                boolean confirmed = kind.equals("3") || !needsConfirm(brand);
                db.getAsJsonArray("cardGoods").add(o("ydsp_id", "" + seq(), "user_id", s(u, "user_id"), "brand_id", brand, "card_id", s(c, "id"),
                        "goods_type_id", s(t, "id"), "extra", extra, "kind", kind, "price", money(sale), "yuanjia", money(market),
                        "info", r.get("info"), "validity", "" + days, "add_date", now(), "end_date", LocalDate.now().plusDays(days).toString(),
                        "totale_num", total, "sale_num", 0, "statue", "1", "confirm", confirmed ? "1" : "0", "card_number", r.get("card_number"),
                        "card_password", r.get("card_password"), "brand_shop_id", shop, "share_mobile", kind.equals("2") ? r.get("mobile") : ""));
                return ok(kind.equals("2") ? "分享成功" : confirmed ? "发布成功" : "发布成功，等待品牌确认", null);
            }
            case "getBusinessGoodsList": {
                JsonObject u = me(r);
                List<JsonObject> l = newestFirst(rows("cardGoods", g -> s(g, "user_id").equals(s(u, "user_id"))));
                l.replaceAll(g -> {
                    String pic = s(row("brands", "id", s(g, "brand_id")), "image");
                    String state = s(g, "confirm").equals("1") ? (s(g, "statue").equals("1") ? "出售中" : "已下架") : confirmName(g);
                    return o("pic", pic, "title", title(g), "price", s(g, "price"), "statue_name", state, "b_pic", pic, "s_pic", pic,
                            "statue", n(g, "statue"), "totale_num", n(g, "totale_num"), "sale_num", n(g, "sale_num"), "ydsp_id", n(g, "ydsp_id"));
                });
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "postBusinessGoods": {
                JsonObject u = me(r), g = cardGoods(r.get("ydsp_id"));
                if (!s(g, "user_id").equals(s(u, "user_id"))) throw fail("商品不存在");
                if (!r.get("statue").matches("[01]")) throw fail("状态错误");
                g.addProperty("statue", r.get("statue"));
                return ok(r.get("statue").equals("1") ? "已上架" : "已下架", null);
            }
            case "getBusinessShop": {
                JsonObject u = me(r);
                if (!u.has("business")) throw fail("尚未提交商家认证");
                JsonObject b = u.getAsJsonObject("business").deepCopy();
                b.addProperty("shop_level", n(u, "shop_level"));
                return ok("", b);
            }
            case "updateBusinessShop": {
                JsonObject u = me(r);
                for (String k : new String[]{"name", "mobile", "shequ", "info"}) if (r.get(k).isEmpty()) throw fail("请填写完整的商家信息");
                JsonObject p = region(db.getAsJsonArray("provinces"), r.get("province_id"), "省市区不存在");
                JsonObject c = region(arr(p, "city"), r.get("city_id"), "省市区不存在"), a = region(arr(c, "area"), r.get("area_id"), "省市区不存在");
                byte[] img = r.files.get("img");
                if (img == null || img.length == 0) throw fail("请上传营业执照");
                String licence = IMG + "licence_" + s(u, "user_id") + "_" + seq() + ".png";
                u.add("business", o("name", r.get("name"), "mobile", r.get("mobile"), "province", s(p, "city_name"), "city", s(c, "city_name"),
                        "area", s(a, "city_name"), "shequ", r.get("shequ"), "info", r.get("info"), "b_licence", licence, "s_licence", licence,
                        "latitude", r.get("latitude"), "longitude", r.get("longitude")));
                u.addProperty("shop_level", 2);
                return ok("提交成功，等待审核", null);
            }
            case "getSaleOrderList": {
                JsonObject u = me(r);
                List<JsonObject> l = newestFirst(rows("orders", x -> s(x, "seller_id").equals(s(u, "user_id")) && n(x, "type") != 0 && inTab(r.get("type"), x)));
                l.replaceAll(this::orderMsg);
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getSaleOrderInfo":
                return ok("", orderMsg(sellerOrder(me(r), r.get("order_id"))));
            case "sendOrder": {
                JsonObject ord = sellerOrder(me(r), r.get("order_id"));
                if (n(ord, "type") != 2) throw fail("该订单需品牌方转移");
                deliver(ord, r);
                return ok("发货成功", null);
            }

            // card shop: confirmations and transfers
            case "getConfirmGoodsList": {
                JsonObject u = confirmer(r, null);
                List<JsonObject> l = newestFirst(rows("cardGoods", g -> s(g, "brand_id").equals(s(u, "confirm_brand_id")) && !s(g, "kind").equals("3")));
                l.sort(Comparator.comparing(g -> !s(g, "confirm").equals("0")));
                l.replaceAll(g -> {
                    String pic = s(row("brands", "id", s(g, "brand_id")), "image");
                    JsonArray extra = arr(g, "extra");
                    return o("title", title(g), "pic", pic, "price", s(g, "price"), "add_date", s(g, "add_date"),
                            "extra1", extra.size() > 0 ? extra.get(0).getAsString() : "", "statue_name", confirmName(g), "goods_type_name", typeName(g),
                            "b_pic", pic, "s_pic", pic, "extra2", extra, "ydsp_id", n(g, "ydsp_id"), "statue", n(g, "confirm"),
                            "goods_type_id", n(g, "goods_type_id"), "goods_type_extra", extra);
                });
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getConfirmGoodsInfo": {
                JsonObject g = cardGoods(r.get("ydsp_id"));
                confirmer(r, g);
                JsonObject info = goodsInfo(g), seller = row("users", "user_id", s(g, "user_id"));
                for (String k : new String[]{"brand_info", "url", "transinfo", "from_mobile", "card_type", "shop_mobile"}) info.remove(k);
                info.addProperty("card_type_extra", n(cardOf(g), "type_extra"));
                info.addProperty("add_date", s(g, "add_date"));
                info.addProperty("end_date", s(g, "end_date"));
                info.addProperty("card_number", s(g, "card_number"));
                info.addProperty("card_password", s(g, "card_password"));
                info.addProperty("statue_name", confirmName(g));
                info.addProperty("statue", n(g, "confirm"));
                info.addProperty("user_name", s(seller, "bound"));
                info.addProperty("user_mobile", s(seller, "mobileNo"));
                info.addProperty("card_id", n(g, "card_id"));
                return ok("", info);
            }
            case "postConfirmGoods": {
                JsonObject g = cardGoods(r.get("ydsp_id"));
                confirmer(r, g);
                if (!s(g, "confirm").equals("0")) throw fail("该卡已确认");
                if (!r.get("statue").matches("[12]")) throw fail("状态错误");
                g.addProperty("confirm", r.get("statue"));
                return ok(r.get("statue").equals("1") ? "已确认成功" : "已标记为确认失败", null);
            }
            case "getBrandOrderList": {
                JsonObject u = confirmer(r, null);
                List<JsonObject> l = newestFirst(rows("orders", x -> n(x, "type") == 1 && !s(x, "ding_dan_type").equals("0")
                        && s(cardGoods(s(objs(arr(x, "goods")).get(0), "ydsp_id")), "brand_id").equals(s(u, "confirm_brand_id"))));
                l.replaceAll(this::orderMsg);
                return ok("", page(l, r.num("page", 1), 10));
            }
            case "getBrandOrderInfo":
                return ok("", transInfo(brandOrder(confirmer(r, null), r.get("order_id"))));
            case "transOrder": {
                JsonObject ord = brandOrder(confirmer(r, null), r.get("order_id"));
                if (r.get("action").equals("2")) {
                    cancel(ord, false, true, r.get("reason"));
                    return ok("已取消转移", null);
                }
                if (!r.get("action").equals("1")) throw fail("操作错误");
                deliver(ord, r);
                return ok("转移成功", null);
            }
            default:
                throw new IllegalStateException("unrouted " + name);
        }
    }
}
