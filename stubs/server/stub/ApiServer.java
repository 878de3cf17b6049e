package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hospital's API server, which can't be had here. It serves the API the app calls
 * under /api/minisite/ and keeps its accounts, verification codes and sessions in memory.
 * Start: java stubs/server/stub/ApiServer.java [port] [latest version code] [sms]
 */
public class ApiServer {

    private final HttpServer server;
    private final int latestVersion;
    private final boolean sms;
    private final Map<String, String[]> accounts = new HashMap<>(); // phone -> {md5 password, acc_id}
    public final Map<String, String> codes = new HashMap<>();    // phone -> code sent (the SMS inbox)
    public final Map<String, String> sessions = new HashMap<>(); // acc_id -> phone
    private final Random random = new Random();

    public ApiServer(int port, int latestVersion, boolean sms) throws IOException {
        this.latestVersion = latestVersion;
        this.sms = sms;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/minisite/", this::handle);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's "host" setting takes. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/minisite/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int latest = args.length > 1 ? Integer.parseInt(args[1]) : 2;
        ApiServer s = new ApiServer(port, latest, args.length > 2 && "sms".equals(args[2])).start();
        System.out.println("API stand-in at " + s.host());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/minisite/".length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/minisite/";
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        if (path.equals("api/index.php")) {
            String fun = query.getOrDefault("fun", "");
            if ("getClientPhoto".equals(query.get("action"))) {
                fun = "getClientPhoto";
            }
            send(ex, 200, "application/json; charset=utf-8", api(fun, parseJson(body), query, base));
        } else if (path.equals("app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", "unsigned package of version " + latestVersion);
        } else if (path.equals("templates/agreement.html")) {
            send(ex, 200, "text/html; charset=utf-8", page("服务条款", "<p>使用本应用即表示您同意按医院的规定预约、就诊和使用个人信息。</p>"));
        } else if (path.equals("forget_password.php")) {
            send(ex, 200, "text/html; charset=utf-8", page("忘记密码", "<p>请到医院服务台凭身份证重设密码。</p>"));
        } else if (path.endsWith(".php")) {
            send(ex, 200, "text/html; charset=utf-8", page(query.getOrDefault("title", path), "<p>" + path + "</p>"));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    private String api(String fun, Map<String, String> in, Map<String, String> query, String base) {
        String phone = in.getOrDefault("phone", "");
        switch (fun) {
            case "phone_login": {
                String[] account = accounts.get(phone);
                if (account == null || !account[0].equals(in.get("password"))) {
                    return json("code", 0, "msg", "手机号或密码错误");
                }
                return loggedIn(phone, account[1], base);
            }
            case "phone_register": {
                if (!phone.matches("^1[3-8]\\d{9}$") || in.getOrDefault("password", "").isEmpty()) {
                    return json("code", 0, "msg", "手机号或密码无效");
                }
                if (accounts.containsKey(phone)) {
                    return json("code", 0, "msg", "该手机号已注册");
                }
                if (sms && !in.getOrDefault("code", "").equals(codes.get(phone))) {
                    return json("code", 0, "msg", "验证码错误");
                }
                codes.remove(phone);
                String accId = String.valueOf(accounts.size() + 1001);
                accounts.put(phone, new String[]{in.get("password"), accId});
                return loggedIn(phone, accId, base);
            }
            case "send_code": {
                if (!phone.matches("^1[3-8]\\d{9}$")) {
                    return json("code", 0, "msg", "手机号无效");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return json("code", 100, "msg", "验证码已发送");
            }
            case "phone_logout":
                return sessions.remove(in.getOrDefault("acc_id", "")) == null
                        ? json("code", 0, "msg", "未登录") : json("code", 100, "msg", "退出成功");
            case "open_message":
                return json("code", 100, "if_open", sms ? 1 : 0);
            case "android_get_version":
                return json("code", 100, "version", latestVersion, "url", base + "app.apk",
                        "information", "新版本" + latestVersion + "：修复已知问题");
            case "get_system_version":
            case "baidu_get_key":
            case "get_location":
            case "error_log":
                return json("code", 100, "msg", "已记录");
            default:
                return json("code", 0, "msg", "未知接口");
        }
    }

    private String loggedIn(String phone, String accId, String base) {
        sessions.put(accId, phone);
        String menu = "[{\"title\":\"扫一扫\",\"url\":\"saomiao\"},{\"title\":\"我的预约\",\"url\":\""
                + base + "appointment.php?title=%E6%88%91%E7%9A%84%E9%A2%84%E7%BA%A6\"}]";
        return json("code", 100, "msg", "登录成功", "acc_id", accId, "is_doctor", "2",
                "url", base + "index.php?acc_id=" + accId + "&title=%E9%A6%96%E9%A1%B5", "menu", menu);
    }

    private static String page(String title, String content) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + content + "</body></html>";
    }

    private static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":");
            Object v = pairs[i + 1];
            sb.append(v instanceof Integer ? v.toString()
                    : "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return sb.append('}').toString();
    }

    /** Reads the flat JSON objects the app posts (URL-encoded or not). */
    static Map<String, String> parseJson(String body) {
        Map<String, String> map = new HashMap<>();
        if (body.startsWith("%7B")) {
            body = URLDecoder.decode(body, StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(body);
        while (m.find()) {
            map.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\/", "/") : m.group(2));
        }
        return map;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
