// Replacement for the app's backend server (stubs/), used by the tests and the start command.
package stubserver;

import com.alvatix.youliagent.utils.AESUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Answers /Interface/NAME from an in-memory state loaded once from stubs/shop-data.json. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ShopServer {
    static final String HOST = "http://www.agent-portal.example/";
    static final Path UPLOADS = Paths.get("target/stub-uploads");
    static final String[] EDIT = {"shopname", "provinceid", "cityid", "regionid", "address", "averagefee", "starttime", "endtime"};
    static final String[] INFO = {"invitationcode", "headimgurl", "shopname", "phone", "provinceid", "cityid", "regionid", "address", "averagefee", "starttime", "endtime"};
    static final int PAGE_SIZE = 10;
    static final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();
    static final Map<String, String> codes = new HashMap<String, String>();
    static final Map<String, String> cashCodes = new HashMap<String, String>();
    static final Random random = new Random();
    static boolean started;
    static Map<String, Object> db;
    static JSONArray areas;
    static int seq = 1000;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            db = new Gson().fromJson(Files.readString(Paths.get("stubs/shop-data.json")), Map.class);
            areas = new JSONArray(Files.readString(Paths.get("src/main/assets/area.json")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/Interface/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.createContext("/Upload/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    upload(exchange);
                }
            });
            server.start();
        } catch (BindException e) {
            // the port is taken: another server already answers
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/Interface/".length());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
        if (!contentType.startsWith("multipart/")) {
            fields.putAll(form(new String(body, UTF_8)));
        }
        Map<String, Object> answer;
        try {
            JSONObject request = new JSONObject(AESUtil.decrypt(fields.get("content").getBytes()));
            answer = call(name, request, contentType, body);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, "text/plain; charset=utf-8", AESUtil.Ase(answer).getBytes(UTF_8));
    }

    /** Photos uploaded at registration, then the data file's head images. */
    static void upload(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/Upload/".length());
        Path path = UPLOADS.resolve(file);
        if (!Files.isRegularFile(path)) {
            path = Paths.get("stubs/uploads").resolve(file);
        }
        send(exchange, "image/jpeg", Files.readAllBytes(path));
    }

    static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<String, String>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
        return fields;
    }

    static Map<String, Object> call(String name, JSONObject request, String contentType, byte[] body) throws IOException {
        String phone = request.optString("phone");
        switch (name) {
            case "ShopSendVerifyCode":
            case "ShopGetCashCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                if (name.equals("ShopGetCashCode")) {
                    cashCodes.put(phone, code);
                } else {
                    codes.put(phone, code);
                }
                return ok(code);
            }
            case "ShopReg":
                return register(request, contentType, body);
            case "ShopLogin": {
                Map<String, Object> shop = shop(phone);
                if (shop == null || !request.optString("pass").equals(shop.get("userpwd"))) {
                    return err("手机号或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, shop);
                return ok(token);
            }
            case "GetShopType":
                return ok(db.get("shoptypes"));
            case "GetBankList":
                return ok(db.get("banks"));
            default: {
                Map<String, Object> shop = tokens.get(request.optString("logintoken"));
                if (shop == null) {
                    return err("登录已失效，请重新登录");
                }
                return shopCall(name, request, shop);
            }
        }
    }

    static Map<String, Object> shopCall(String name, JSONObject request, Map<String, Object> shop) {
        String feetype = request.optString("feetype");
        switch (name) {
            case "GetShopInfo": {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                for (String key : INFO) {
                    info.put(key, String.valueOf(shop.get(key)));
                }
                info.put("qrcode", HOST + "Invite?code=" + shop.get("invitationcode"));
                info.put("remainfee", money(new BigDecimal((String) shop.get("remainfee"))));
                info.put("gold", money(new BigDecimal((String) shop.get("gold"))));
                JSONObject province = find(areas, shop.get("provinceid"));
                JSONObject city = find(province.optJSONArray("cities"), shop.get("cityid"));
                JSONObject region = find(city.optJSONArray("regions"), shop.get("regionid"));
                info.put("provincename", province.optString("name"));
                info.put("cityname", city.optString("name"));
                info.put("regionname", region.optString("name"));
                return ok(info);
            }
            case "EditShopInfo":
                for (String key : EDIT) {
                    shop.put(key, request.optString(key));
                }
                return ok("修改成功");
            case "GetShopFavoriteUser":
                return page(list(shop, "followers"), request, true);
            case "GetShopFeeUser":
                return page(list(shop, "feeusers"), request, true);
            case "GetShopInvitation":
                return page(list(shop, "invited"), request, true);
            case "GetShopOrder": {
                String status = request.optString("orderstatus");
                List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> order : list(shop, "orders")) {
                    if (status.equals("99") || status.equals(order.get("orderstatus"))) {
                        orders.add(order);
                    }
                }
                return page(orders, request, false);
            }
            case "GetShopFee": {
                // actiontype 0: all the balance's records, 1: its incomes
                boolean incomes = request.optString("actiontype").equals("1");
                List<Map<String, Object>> fees = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> fee : list(shop, "fees")) {
                    if (!incomes || new BigDecimal((String) fee.get("fee")).signum() > 0) {
                        fees.add(fee);
                    }
                }
                return page(fees, request, false);
            }
            case "GetShopGetCashList": {
                List<Map<String, Object>> cashes = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> cash : list(shop, "cashes")) {
                    if (feetype.equals(cash.get("feetype"))) {
                        cashes.add(map("id", cash.get("id"), "fee", cash.get("fee"), "title", cash.get("title"), "createtime", cash.get("createtime")));
                    }
                }
                return page(cashes, request, false);
            }
            case "GetShopGetCashInfo":
                for (Map<String, Object> cash : list(shop, "cashes")) {
                    if (request.optString("id").equals(cash.get("id"))) {
                        return ok(map("AccountType", cash.get("AccountType"), "BankName", text(cash.get("BankName")),
                                "CardUserName", text(cash.get("CardUserName")), "AlipayAccount", text(cash.get("AlipayAccount")),
                                "AlipayUserName", text(cash.get("AlipayUserName")), "Fee", cash.get("fee"),
                                "CreateTime", cash.get("createtime"), "GetCashNo", cash.get("GetCashNo"),
                                "GetCashStatusName", cash.get("GetCashStatusName"), "GetCashDesc", cash.get("GetCashDesc"),
                                "Progress", cash.get("Progress")));
                    }
                }
                return err("提现记录不存在");
            case "AddShopRemit": {
                String remitNo = "RM" + stamp();
                list(shop, "remits").add(map("remitno", remitNo, "fee", money(new BigDecimal(request.optString("fee"))),
                        "paytype", request.optString("paytype"), "paid", false));
                return ok(remitNo);
            }
            default:
                return withdraw(request, shop, feetype);
        }
    }

    /** ShopGetCash: feetype 1 takes share coins (gold), 2 the balance (remainfee). */
    static Map<String, Object> withdraw(JSONObject request, Map<String, Object> shop, String feetype) {
        String code = cashCodes.get(request.optString("phone"));
        if (code == null || !code.equals(request.optString("code"))) {
            return err("验证码错误");
        }
        String balanceKey = feetype.equals("1") ? "gold" : "remainfee";
        BigDecimal fee = new BigDecimal(request.optString("fee"));
        BigDecimal balance = new BigDecimal((String) shop.get(balanceKey));
        if (fee.compareTo(balance) > 0) {
            return err("余额不足");
        }
        shop.put(balanceKey, money(balance.subtract(fee)));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String cashNo = "TX" + stamp();
        String bankName = "";
        for (Map<String, Object> bank : (List<Map<String, Object>>) db.get("banks")) {
            if (request.optString("bankid").equals(bank.get("bankid"))) {
                bankName = (String) bank.get("bankname");
            }
        }
        List<Map<String, Object>> progress = Arrays.asList(
                map("DateTime", now, "ProgressName", "提交申请", "IsOpen", "1"),
                map("DateTime", "", "ProgressName", "审核通过", "IsOpen", "0"),
                map("DateTime", "", "ProgressName", "到账", "IsOpen", "0"));
        list(shop, "cashes").add(0, map("id", String.valueOf(seq++), "feetype", feetype, "fee", money(fee), "title", "提现",
                "createtime", now, "AccountType", "2", "BankName", bankName, "CardUserName", request.optString("cardusername"),
                "GetCashNo", cashNo, "GetCashStatusName", "审核中", "GetCashDesc", "提现申请已提交，等待审核", "Progress", progress));
        if (feetype.equals("2")) {
            list(shop, "fees").add(0, map("id", String.valueOf(seq++), "fee", "-" + money(fee), "title", "提现",
                    "createtime", now, "orderno", cashNo));
        }
        return ok("提现申请已提交");
    }

    /** ShopReg: the form in the query, the photos as a multipart body. */
    static Map<String, Object> register(JSONObject request, String contentType, byte[] body) throws IOException {
        String phone = request.optString("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(request.optString("code"))) {
            return err("验证码错误");
        }
        if (shop(phone) != null) {
            return err("该手机号已注册");
        }
        if (!phone.matches("\\d{5,20}")) {
            return err("手机号格式不正确");
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Pattern namePattern = Pattern.compile("[; ]name=\"(\\w+)\"");
        Path dir = Files.createDirectories(UPLOADS.resolve(phone));
        String shopPhoto = null;
        int partStart = indexOf(data, delimiter, 0);
        int nextPart = indexOf(data, delimiter, partStart + delimiter.length);
        while (nextPart >= 0) {
            int headersStart = partStart + delimiter.length;
            int headersEnd = indexOf(data, headerEnd, headersStart);
            Matcher matcher = namePattern.matcher(new String(data, headersStart, headersEnd - headersStart, UTF_8));
            if (matcher.find()) {
                String part = matcher.group(1);
                Files.write(dir.resolve(part + ".jpg"), Arrays.copyOfRange(data, headersEnd + headerEnd.length, nextPart));
                if (shopPhoto == null && part.matches("ad\\d?")) {
                    shopPhoto = part;
                }
            }
            partStart = nextPart;
            nextPart = indexOf(data, delimiter, partStart + delimiter.length);
        }
        Map<String, Object> shop = map("phone", phone, "userpwd", request.optString("userpwd"), "shoptypeid", request.optString("shoptypeid"),
                "remainfee", "0.00", "gold", "0.00", "invitationcode", "YL" + String.format("%06d", random.nextInt(1000000)),
                "headimgurl", HOST + "Upload/" + phone + "/" + shopPhoto + ".jpg", "followers", new ArrayList(), "feeusers", new ArrayList(),
                "invited", new ArrayList(), "orders", new ArrayList(), "fees", new ArrayList(), "remits", new ArrayList(),
                "cashes", new ArrayList());
        for (String key : EDIT) {
            shop.put(key, request.optString(key));
        }
        ((List) db.get("shops")).add(shop);
        return ok("注册成功");
    }

    static int indexOf(byte[] data, byte[] wanted, int from) {
        for (int i = from; i <= data.length - wanted.length; i++) {
            int j = 0;
            while (j < wanted.length && data[i + j] == wanted[j]) {
                j++;
            }
            if (j == wanted.length) {
                return i;
            }
        }
        return -1;
    }

    /** One page of rows; hasNext "1" while another page exists, and with total the count of all rows. */
    static Map<String, Object> page(List<Map<String, Object>> rows, JSONObject request, boolean total) {
        int from = Math.min(rows.size(), (request.optInt("page") - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        Map<String, Object> answer = ok(new ArrayList<Map<String, Object>>(rows.subList(from, to)));
        answer.put("hasNext", to < rows.size() ? "1" : "0");
        if (total) {
            answer.put("totalcount", String.valueOf(rows.size()));
        }
        return answer;
    }

    static List<Map<String, Object>> list(Map<String, Object> shop, String key) {
        return (List<Map<String, Object>>) shop.get(key);
    }

    static Map<String, Object> shop(String phone) {
        for (Map<String, Object> shop : (List<Map<String, Object>>) db.get("shops")) {
            if (phone.equals(shop.get("phone"))) {
                return shop;
            }
        }
        return null;
    }

    /** The area with that id in the app's own area data. */
    static JSONObject find(JSONArray list, Object id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", random.nextInt(10000));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(Object result) {
        return map("status", 0, "result", result);
    }

    static Map<String, Object> err(String message) {
        return map("status", 1, "result", message);
    }
}
