/*
 * Stand-in for the signage content server that api/ApiModel calls (http://<server>/apis/php/pages/).
 * That server can't be had here; this one does its work from a content folder:
 *   accounts.properties  account=password, the accounts it accepts
 *   stores.txt           the store codes it accepts, one a line
 *   schedule.json        the schedule item it hands out, in the wire form of ScheduleResult.Item
 *   files/               the movie and ad files, each named by its fileName1
 * Devices registered (by eth, wifi and android id) are kept in memory; play records and download
 * reports are printed.
 *
 * Run: java stubs/ContentServer.java <port> <content folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final String BASE = "/apis/php/pages/";
    // A flat JSON object that names a file: a movie or an ad of the schedule
    private static final Pattern FILE_OBJECT = Pattern.compile("\\{[^{}]*\"fileName1\"\\s*:\\s*\"([^\"]*)\"[^{}]*}");
    private static final Pattern SIZE2 = Pattern.compile("(\"size2\"\\s*:\\s*)[0-9.]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File mFolder;
    // device (eth|wifi|android) -> store code
    private final Map<String, String> mDevices = new ConcurrentHashMap<>();

    private ContentServer(File folder) {
        mFolder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ContentServer server = new ContentServer(new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
        System.out.println("ContentServer: listening on 127.0.0.1:" + port + ", content " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String device = q.get("eth") + "|" + q.get("wifi") + "|" + q.get("android");
        switch (api) {
            case "login.php":
                if (q.containsKey("code1") || q.containsKey("password1") || q.containsKey("storeCode1")) {
                    json(exchange, register(device, q.get("code1"), q.get("password1"), q.get("storeCode1")));
                } else {
                    json(exchange, mDevices.containsKey(device) ? result(0, 1, null) : result(5, 0, "This device is not registered."));
                }
                break;
            case "schedule.php":
                if (!mDevices.containsKey(device)) {
                    json(exchange, result(5, 0, "This device is not registered."));
                } else {
                    String item = withFileSizes(new String(Files.readAllBytes(new File(mFolder, "schedule.json").toPath()), StandardCharsets.UTF_8));
                    json(exchange, "{\"err\":0,\"records\":1,\"descs\":[],\"datas\":[" + item + "]}");
                }
                break;
            case "playRecord.php":
                System.out.println("play record: device " + device + ", sort " + q.get("sort") + ", playTime " + q.get("playTime"));
                json(exchange, result(0, 1, null));
                break;
            case "downfinish.php":
                System.out.println("download finish: device " + device + ", downFinish " + q.get("downFinish"));
                json(exchange, result(0, 1, null));
                break;
            case "checkDateTime.php": {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                json(exchange, "{\"err\":0,\"records\":1,\"descs\":[],\"datas\":[\"" + format.format(new Date()) + "\"]}");
                break;
            }
            case "downloadMove.php":
            case "downloadAd.php":
                sendFile(exchange, q.get("file"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
        }
    }

    private String register(String device, String account, String password, String store) throws IOException {
        if (isEmpty(account) || isEmpty(password) || isEmpty(store)) {
            return result(1, 1, "A parameter is missing.");
        }
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(new File(mFolder, "accounts.properties"))) {
            accounts.load(in);
        }
        if (!password.equals(accounts.getProperty(account))) {
            return result(2, 1, "Account or password incorrect.");
        }
        List<String> stores = Files.readAllLines(new File(mFolder, "stores.txt").toPath());
        if (!stores.contains(store)) {
            return result(3, 1, "Invalid store code.");
        }
        if (mDevices.putIfAbsent(device, store) != null) {
            return result(4, 1, "This device was registered already.");
        }
        System.out.println("registered: device " + device + ", store " + store);
        return result(0, 1, null);
    }

    /**
     * Sets size2 of each movie and ad to the size of its file as it lies in the folder.
     */
    private String withFileSizes(String item) {
        Matcher m = FILE_OBJECT.matcher(item);
        StringBuilder output = new StringBuilder();
        while (m.find()) {
            File file = new File(mFolder, "files/" + m.group(1));
            String object = m.group();
            if (file.isFile()) {
                Matcher size = SIZE2.matcher(object);
                // The value is replaced where the object has one, wherever it stands, else added.
                object = size.find()
                        ? size.replaceFirst("$1" + file.length())
                        : "{\"size2\":" + file.length() + "," + object.substring(1);
            }
            m.appendReplacement(output, Matcher.quoteReplacement(object));
        }
        m.appendTail(output);
        return output.toString();
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File folder = new File(mFolder, "files");
        File file = name == null ? null : new File(folder, name);
        if (file == null || !file.isFile() || !file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile())) {
            send(exchange, "text/html; charset=UTF-8", result(6, 0, "File not found.").getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // A resume asks "Range: bytes=N-": the bytes from N to the end are sent as 206
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        long from = range.matches() ? Long.parseLong(range.group(1)) : -1;
        boolean partial = from >= 0 && from < file.length();
        long skip = partial ? from : 0;
        if (partial) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, file.length() - skip);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(skip);
            in.transferTo(out);
        }
    }

    private static String result(int err, int records, String desc) {
        String descs = desc == null ? "[]" : "[\"" + desc + "\"]";
        return "{\"err\":" + err + ",\"records\":" + records + ",\"descs\":" + descs + "}";
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, "text/html; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> output = new HashMap<>();
        if (raw == null) return output;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            output.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return output;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
