// Stand-in replacement for the app's backend server, used by the tests and the start command.
package stubserver;

import com.alvatix.youliagent.utils.AESUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Answers /Interface/NAME from an in-memory state loaded once from stubs/shop-data.json. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ShopServer {
    static final String HOST = "http://www.agent-portal.example/";
    static final Path UP = Paths.get("target/stub-uploads");
    static final String[] EDIT = {"shopname", "provinceid", "cityid", "regionid", "address", "averagefee", "starttime", "endtime"};
    static final String[] INFO = {"invitationcode", "headimgurl", "shopname", "phone", "provinceid", "cityid", "regionid", "address", "averagefee", "starttime", "endtime"};
    static final Map<String, Map<String, Object>> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), cashCodes = new HashMap<>();
    static final Random rnd = new Random();
    static boolean started;
    static Map<String, Object> db;
    static JSONArray areas;
    static int seq = 1000;

    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            db = new Gson().fromJson(Files.readString(Paths.get("stubs/shop-data.json")), Map.class);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/Interface/", ShopServer::handle);
            server.createContext("/Upload/", ShopServer::upload);
            server.start();
        } catch (BindException e) {
            // the port is taken: another server already answers
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/Interface/".length());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = x.getRequestBody().readAllBytes();
        Map<String, String> f = form(x.getRequestURI().getRawQuery());
        if (!ct.startsWith("multipart/")) f.putAll(form(new String(body, UTF_8)));
        JSONObject q;
        try {
            q = new JSONObject(AESUtil.decrypt(f.getOrDefault("content", "").getBytes()));
        } catch (Exception e) {
            q = new JSONObject();
        }
        Map<String, Object> out;
        try {
            out = call(name, q, ct, body);
        } catch (Exception e) {
            e.printStackTrace();
            out = err("服务器繁忙，请稍后再试");
        }
        if (out == null) send(x, 404, "text/plain", new byte[0]);
        else send(x, 200, "text/plain; charset=utf-8", AESUtil.Ase(out).getBytes(UTF_8));
    }

    static void upload(HttpExchange x) throws IOException {
        String r = x.getRequestURI().getPath().substring("/Upload/".length());
        Path p = UP.resolve(r);
        if (!Files.isRegularFile(p)) p = Paths.get("stubs/uploads").resolve(r); // the data file's head images
        if (!r.contains("..") && Files.isRegularFile(p)) send(x, 200, "image/jpeg", Files.readAllBytes(p));
        else send(x, 404, "text/plain", new byte[0]);
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static Map<String, Object> call(String n, JSONObject q, String ct, byte[] body) throws IOException {
        String phone = q.optString("phone");
        switch (n) {
            case "ShopSendVerifyCode":
            case "ShopGetCashCode": {
                if (phone.isEmpty()) return err("请输入手机号");
                String c = String.format("%06d", rnd.nextInt(1000000));
                (n.equals("ShopGetCashCode") ? cashCodes : codes).put(phone, c);
                return ok(c);
            }
            case "ShopReg": return reg(q, ct, body);
            case "ShopLogin": {
                Map s = shop(phone);
                if (s == null || !q.optString("pass").equals(s.get("userpwd"))) return err("手机号或密码错误");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, s);
                return ok(t);
            }
            case "ShopEditForgotPass": {
                if (!codeOk(codes, q)) return err("验证码错误");
                Map s = shop(phone);
                if (s == null) return err("该手机号未注册");
                if (q.optString("newpass").isEmpty()) return err("请输入新密码");
                s.put("userpwd", q.optString("newpass"));
                return ok("密码修改成功");
            }
            case "GetShopType": return ok(db.get("shoptypes"));
            case "GetBankList": return ok(db.get("banks"));
            case "GetShopInfo": case "EditShopInfo": case "GetShopFavoriteUser": case "GetShopFeeUser":
            case "GetShopInvitation": case "GetShopOrder": case "GetShopFee": case "GetShopGetCashList":
            case "GetShopGetCashInfo": case "AddShopRemit": case "ShopGetCash":
                Map<String, Object> s = tokens.get(q.optString("logintoken"));
                return s == null ? err("登录已失效，请重新登录") : shopCall(n, q, s);
            default: return null;
        }
    }

    static Map<String, Object> shopCall(String n, JSONObject q, Map<String, Object> s) {
        String ft = q.optString("feetype");
        switch (n) {
            case "GetShopInfo": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : INFO) m.put(k, str(s.get(k)));
                m.put("qrcode", HOST + "Invite?code=" + s.get("invitationcode"));
                m.put("remainfee", money(num(str(s.get("remainfee")))));
                m.put("gold", money(num(str(s.get("gold")))));
                JSONObject p = find(areas(), str(s.get("provinceid")));
                JSONObject c = find(p == null ? null : p.optJSONArray("cities"), str(s.get("cityid")));
                JSONObject r = find(c == null ? null : c.optJSONArray("regions"), str(s.get("regionid")));
                m.put("provincename", p == null ? "" : p.optString("name"));
                m.put("cityname", c == null ? "" : c.optString("name"));
                m.put("regionname", r == null ? "" : r.optString("name"));
                return ok(m);
            }
            case "EditShopInfo":
                if (q.has("shopname") && q.optString("shopname").isBlank()) return err("请输入店铺名称");
                for (String k : EDIT) if (q.has(k)) s.put(k, q.optString(k));
                return ok("修改成功");
            case "GetShopFavoriteUser": return page(list(s, "followers"), q, true);
            case "GetShopFeeUser": return page(list(s, "feeusers"), q, true);
            case "GetShopInvitation": return page(list(s, "invited"), q, true);
            case "GetShopOrder": {
                String st = q.optString("orderstatus", "99");
                return page(filter(list(s, "orders"), o -> st.equals("99") || st.equals(o.get("orderstatus"))), q, false);
            }
            case "GetShopFee": {
                String a = q.optString("actiontype", "0");
                return page(filter(fees(s, ft), r -> {
                    BigDecimal f = num(str(r.get("fee")));
                    int sg = f == null ? 0 : f.signum();
                    return a.equals("0") || a.equals("1") && sg > 0 || a.equals("2") && sg < 0;
                }), q, false);
            }
            case "GetShopGetCashList": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> w : list(s, "cashes"))
                    if (ft.equals(w.get("feetype")))
                        l.add(map("id", w.get("id"), "fee", w.get("fee"), "title", w.get("title"), "createtime", w.get("createtime")));
                return page(l, q, false);
            }
            case "GetShopGetCashInfo":
                for (Map<String, Object> w : list(s, "cashes"))
                    if (q.optString("id").equals(w.get("id")))
                        return ok(map("AccountType", w.get("AccountType"), "BankName", str(w.get("BankName")), "CardUserName", str(w.get("CardUserName")),
                                "AlipayAccount", str(w.get("AlipayAccount")), "AlipayUserName", str(w.get("AlipayUserName")), "Fee", w.get("fee"), "CreateTime", w.get("createtime"),
                                "GetCashNo", w.get("GetCashNo"), "GetCashStatusName", w.get("GetCashStatusName"),
                                "GetCashDesc", w.get("GetCashDesc"), "Progress", w.get("Progress")));
                return err("提现记录不存在");
            case "AddShopRemit": {
                BigDecimal f = num(q.optString("fee"));
                if (f == null || f.signum() <= 0) return err("请输入正确的充值金额");
                String pt = q.optString("paytype");
                if (!pt.matches("[123]")) return err("请选择支付方式");
                String no = "RM" + stamp();
                ((List) s.computeIfAbsent("remits", k -> new ArrayList<>())).add(map("remitno", no, "fee", money(f), "paytype", pt, "paid", false));
                return ok(no);
            }
            default: { // ShopGetCash
                if (!codeOk(cashCodes, q)) return err("验证码错误");
                if (!ft.matches("[12]")) return err("提现类型错误");
                String bk = ft.equals("1") ? "gold" : "remainfee";
                BigDecimal f = num(q.optString("fee")), bal = num(str(s.get(bk)));
                if (f == null || f.signum() <= 0) return err("请输入正确的提现金额");
                if (bal == null || f.compareTo(bal) > 0) return err("余额不足");
                s.put(bk, money(bal.subtract(f)));
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), no = "TX" + stamp();
                String bank = "";
                for (Map b : (List<Map>) db.get("banks")) if (q.optString("bankid").equals(b.get("bankid"))) bank = str(b.get("bankname"));
                list(s, "cashes").add(0, map("id", String.valueOf(seq++), "feetype", ft, "fee", money(f), "title", "提现", "createtime", now, "AccountType", "2",
                        "BankName", bank, "CardUserName", q.optString("cardusername"), "GetCashNo", no,
                        "GetCashStatusName", "审核中", "GetCashDesc", "提现申请已提交，等待审核", "Progress", List.of(
                                map("DateTime", now, "ProgressName", "提交申请", "IsOpen", "1"),
                                map("DateTime", "", "ProgressName", "审核通过", "IsOpen", "0"),
                                map("DateTime", "", "ProgressName", "到账", "IsOpen", "0"))));
                fees(s, ft).add(0, map("id", String.valueOf(seq++), "fee", "-" + money(f), "title", "提现", "createtime", now, "orderno", no));
                return ok("提现申请已提交");
            }
        }
    }

    static Map<String, Object> reg(JSONObject q, String ct, byte[] body) throws IOException {
        String phone = q.optString("phone");
        if (!codeOk(codes, q)) return err("验证码错误");
        if (shop(phone) != null) return err("该手机号已注册");
        if (!phone.matches("\\d{5,20}")) return err("手机号格式不正确");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int bi = ct.indexOf("boundary=");
        if (bi >= 0) {
            byte[] d = ("\r\n--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(ISO_8859_1);
            byte[] b = new byte[body.length + 2];
            b[0] = '\r';
            b[1] = '\n';
            System.arraycopy(body, 0, b, 2, body.length);
            Pattern np = Pattern.compile("[; ]name=\"(\\w+)\"");
            for (int i = indexOf(b, d, 0); i >= 0; ) {
                int hs = i + d.length, he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), hs), nx = indexOf(b, d, hs);
                if (he < 0 || nx < 0 || he > nx) break;
                Matcher m = np.matcher(new String(b, hs, he - hs, UTF_8));
                if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(b, he + 4, nx));
                i = nx;
            }
        }
        String ad = parts.keySet().stream().filter(k -> k.matches("ad\\d?")).findFirst().orElse(null);
        if (ad == null) return err("请上传店铺图片");
        Path dir = Files.createDirectories(UP.resolve(phone));
        for (Map.Entry<String, byte[]> e : parts.entrySet()) Files.write(dir.resolve(e.getKey() + ".jpg"), e.getValue());
        Map<String, Object> s = map("phone", phone, "userpwd", q.optString("userpwd"), "shoptypeid", q.optString("shoptypeid"),
                "remainfee", "0.00", "gold", "0.00", "invitationcode", "YL" + String.format("%06d", rnd.nextInt(1000000)),
                "headimgurl", HOST + "Upload/" + phone + "/" + ad + ".jpg", "followers", new ArrayList<>(), "feeusers", new ArrayList<>(),
                "invited", new ArrayList<>(), "orders", new ArrayList<>(), "cashes", new ArrayList<>(),
                "fees", map("1", new ArrayList<>(), "2", new ArrayList<>()));
        for (String k : EDIT) s.put(k, q.optString(k));
        ((List) db.get("shops")).add(s);
        return ok("注册成功");
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> page(List<Map<String, Object>> l, JSONObject q, boolean total) {
        long p = Math.max(1, q.optInt("page", 1));
        int from = (int) Math.min(l.size(), (p - 1) * 10), to = Math.min(l.size(), from + 10);
        Map<String, Object> m = ok(new ArrayList<>(l.subList(from, to)));
        m.put("hasNext", to < l.size() ? "1" : "0");
        if (total) m.put("totalcount", String.valueOf(l.size()));
        return m;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> o : l) if (p.test(o)) r.add(o);
        return r;
    }

    static List<Map<String, Object>> list(Map<String, Object> s, String k) {
        return (List<Map<String, Object>>) s.computeIfAbsent(k, x -> new ArrayList<>());
    }

    static List<Map<String, Object>> fees(Map<String, Object> s, String ft) {
        Map<String, Object> f = (Map<String, Object>) s.computeIfAbsent("fees", x -> new HashMap<>());
        return ft.matches("[12]") ? list(f, ft) : new ArrayList<>();
    }

    static Map<String, Object> shop(String phone) {
        for (Map<String, Object> s : (List<Map<String, Object>>) db.get("shops")) if (phone.equals(s.get("phone"))) return s;
        return null;
    }

    static boolean codeOk(Map<String, String> m, JSONObject q) {
        String c = m.get(q.optString("phone"));
        return c != null && c.equals(q.optString("code"));
    }

    static JSONArray areas() {
        if (areas == null) try {
            areas = new JSONArray(Files.readString(Paths.get("src/main/assets/area.json")));
        } catch (Exception e) {
            return null;
        }
        return areas;
    }

    static JSONObject find(JSONArray a, String id) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("id").equals(id)) return o;
        }
        return null;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String money(BigDecimal b) {
        return (b == null ? BigDecimal.ZERO : b).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", rnd.nextInt(10000));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object result) {
        return map("status", 0, "result", result);
    }

    static Map<String, Object> err(String msg) {
        return map("status", 1, "result", msg);
    }
}
