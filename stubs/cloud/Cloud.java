/*
 * Plain stand-in for the purifier's cloud, which a server that commands devices would be: it is not
 * rebuilt. JDK only, state in memory: accounts by phone, a token per login, devices with their state.
 * It answers the app's paths (util/Constants) with the replies the app reads; the sign is not checked.
 * Run: java stubs/cloud/Cloud.java [port, default 8080] [MQTT broker's TLS port, default 8883]
 *      -Dappver=1.1.0 before the file names a newer app version for the update check.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cloud {
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, List<Device>> accounts = new HashMap<>();
    static int nextDid = 1001;
    static int mqttPort = 8883;

    static class Device {
        String did = "OL" + nextDid++, dvcnm, mac, isonline = "1";
        int power = 1, wash, state = 1, flowSum;
        int[] filters = {100, 100, 100, 100, 100};

        Device(String dvcnm, String mac) {
            this.dvcnm = dvcnm;
            this.mac = mac;
        }

        String item() {
            return "{\"did\":\"" + did + "\",\"dvcnm\":" + str(dvcnm) + ",\"isonline\":\"" + isonline + "\",\"ison\":\"" + power + "\"}";
        }

        String info() {
            StringBuilder sb = new StringBuilder("{\"power\":" + power + ",\"wash\":" + wash + ",\"state\":" + state
                    + ",\"flowSum\":" + flowSum + ",\"isonline\":\"" + isonline + "\",\"cate\":\"JSQ\"");
            for (int i = 0; i < 5; i++) sb.append(",\"filter").append(i + 1).append("Remained\":").append(filters[i]);
            return sb.append("}").toString();
        }

        String detail() {
            return "{\"did\":\"" + did + "\",\"dvcnm\":" + str(dvcnm) + ",\"bnm\":\"净水器\",\"cate\":\"JSQ\",\"cnm\":\"净水器\",\"type\":\"OLxx\",\"version\":\"1.0.3\",\"mac\":" + str(mac) + "}";
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) mqttPort = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Cloud::handle);
        server.start();
        System.out.println("cloud stand-in on http://localhost:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.startsWith("/h5/")) {
            String title = path.equals("/h5/rule.html") ? "用户服务协议" : path.equals("/h5/privacy.html") ? "隐私政策" : null;
            body = title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>这是" + title + "的页面。</p></body></html>";
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            synchronized (Cloud.class) {
                body = answer(path, form);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            System.out.println(path + " " + form + " -> " + body);
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String path, Map<String, String> form) {
        switch (path) {
            case "/user/sendcode":
                return reply("10000", "验证码已发送", null);
            case "/user/login": {
                String phone = form.getOrDefault("phone", "");
                if (!form.getOrDefault("code", "").matches("\\d{6}")) return reply("10002", "验证码错误", null);
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, phone);
                accounts.computeIfAbsent(phone, p -> seed());
                return reply("10000", "登录成功", "{\"token\":\"" + token + "\",\"mqtt\":{\"prefix\":\"ssl\",\"server\":\"localhost\",\"sslport\":"
                        + mqttPort + ",\"clientid\":\"app_" + phone + "\",\"salt\":\"" + token + "\"}}");
            }
            case "/user/getuuid":
                return reply("10000", "成功", "{\"uuid\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
            case "/app/update":
                return reply("10000", "成功", "{\"appver\":\"" + System.getProperty("appver", "1.0.0") + "\",\"updmemo\":\"修复已知问题\",\"forcible\":\"0\","
                        + "\"reqsrc\":\"android\",\"waittime\":\"0\",\"dwnlnk\":\"http://localhost/app.apk\"}");
        }
        String phone = tokens.get(form.get("token"));
        if (phone == null) return reply("90002", "登录已失效，请重新登录", null);
        List<Device> devices = accounts.get(phone);
        if (path.equals("/device/list")) {
            List<String> items = new ArrayList<>();
            for (Device device : devices) items.add(device.item());
            return reply("10000", "成功", "[" + String.join(",", items) + "]");
        }
        if (path.equals("/device/find")) {
            String mac = form.getOrDefault("mac", "");
            if (mac.isEmpty()) return reply("80001", "未找到配网设备", null);
            for (Device device : devices) if (device.mac.equals(mac)) return reply("80005", "设备已绑定", null);
            String tail = mac.replace(":", "");
            devices.add(new Device("净水器" + tail.substring(Math.max(0, tail.length() - 4)), mac));
            return reply("10000", "配网成功", null);
        }
        Device device = null;
        for (Device d : devices) if (d.did.equals(form.get("did"))) device = d;
        if (device == null) return reply("10001", "设备不存在", null);
        switch (path) {
            case "/device/info":
                return reply("10000", "成功", device.info());
            case "/device/detail":
                return reply("10000", "成功", device.detail());
            case "/device/rename":
                if (form.getOrDefault("dvcnm", "").isEmpty()) return reply("10003", "设备名称不能为空", null);
                device.dvcnm = form.get("dvcnm");
                return reply("10000", "修改成功", null);
            case "/device/control":
                Matcher m = Pattern.compile("\"(power|wash|filterReset)\":(\\d+)").matcher(form.getOrDefault("cmd", ""));
                if (!m.find()) return reply("10004", "指令错误", null);
                int value = Integer.parseInt(m.group(2));
                if (m.group(1).equals("power")) {
                    device.power = value;
                    device.state = value == 1 ? 1 : 0;
                } else if (m.group(1).equals("wash")) {
                    device.wash = value;
                    device.state = value == 1 ? 3 : 1;
                } else if (value >= 1 && value <= 5) {
                    device.filters[value - 1] = 100;
                }
                return reply("10000", "操作成功", null);
        }
        return reply("10005", "接口不存在", null);
    }

    static List<Device> seed() {
        List<Device> devices = new ArrayList<>();
        Device kitchen = new Device("厨房净水器", "C8934612AB10");
        kitchen.state = 2;
        kitchen.flowSum = 1260;
        kitchen.filters = new int[]{75, 52, 18, 90, 100};
        devices.add(kitchen);
        Device study = new Device("书房净水器", "C8934612AB11");
        study.isonline = "0";
        study.power = 0;
        study.state = 0;
        devices.add(study);
        return devices;
    }

    static String reply(String code, String msg, String data) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
