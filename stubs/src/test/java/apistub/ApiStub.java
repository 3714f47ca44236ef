/*
 * Builds every JSON answer from the fixed ALBUMS and COUNTS tables, where image id A*100+k is the
 * k-th image of album A, and returns image links that point back at this same server. When those
 * links are fetched, handle routes them to draw, so a client can follow search results through to
 * albums, items and pictures. The volatile fields are written by the setters and read on the
 * server's handler threads, so a change applies to the next request. getPort, getHost and every
 * built url read the bound address, so they work only on an instance returned by start.
 */
package apistub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, on 127.0.0.1. It answers the API methods from its own data at
 * "/", serves images drawn on the fly at /img/ID_WxH.jpg (or .png), from a Range's first byte when one is
 * asked, and answers 404 on any other path.
 */
public class ApiStub {
    /** Album names; an album's id is its index + 1. */
    public static final String[] ALBUMS = {"风景壁纸", "城市夜景", "动漫壁纸", "美食摄影", "星空壁纸", "萌宠壁纸"};
    /** Images per album; the images of album A have ids A*100+1 .. A*100+count. */
    public static final int[] COUNTS = {40, 6, 3, 5, 8, 2};
    private static final String GATEWAY = "http://gateway.example/?";
    private static final Pattern IMG = Pattern.compile("/img/(\\d+)_");

    private final HttpServer server;
    private volatile int version = Integer.getInteger("apistub.version", 1);
    private volatile boolean noAlbums;
    private volatile boolean iconMissing;

    private ApiStub(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given port of 127.0.0.1; 0 takes a free one. */
    public static ApiStub start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ApiStub stub = new ApiStub(s);
        s.createContext("/", stub::handle);
        s.start();
        return stub;
    }

    /** Arguments: [port [version]]. Prints the API host. */
    public static void main(String[] args) throws IOException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) stub.setVersion(Integer.parseInt(args[1]));
        System.out.println(stub.getHost());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the system property me.ixvelin.single.apiHost: http://127.0.0.1:PORT/? */
    public String getHost() {
        return base() + "?";
    }

    /** The version misc.getVersion reports (at first the system property apistub.version, else 1). */
    public void setVersion(int version) {
        this.version = version;
    }

    /** While set, search finds no album. */
    public void setNoAlbums(boolean noAlbums) {
        this.noAlbums = noAlbums;
    }

    /** While set, item.getIcon answers a url this server answers 404. */
    public void setIconMissing(boolean iconMissing) {
        this.iconMissing = iconMissing;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/")) {
            body = api(query(x.getRequestURI().getRawQuery())).toJSONString().getBytes("UTF-8");
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (IMG.matcher(path).lookingAt()) {
            body = draw(path);
            x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        // a ranged request ("bytes=N-") gets the body from byte N on
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        body = Arrays.copyOfRange(body, from, body.length);
        x.sendResponseHeaders(from > 0 ? 206 : 200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private JSONObject api(Map<String, String> q) {
        String method = String.valueOf(q.get("method"));
        int id = num(q.get("id")), off = num(q.get("offset"));
        int lim = q.containsKey("limit") ? num(q.get("limit")) : 30;
        JSONObject r = new JSONObject(true);
        JSONArray items = new JSONArray();
        if (method.equals("misc.getVersion")) {
            return o("version", version, "message_title", "新版本", "message", "版本 " + version,
                    "url", base() + "apk/single.apk", "ixvelin", base() + "apk/ixvelin.apk");
        } else if (method.equals("search")) {
            String word = q.containsKey("query") ? q.get("query") : "";
            List<Integer> hits = new ArrayList<Integer>();
            for (int a = 1; a <= ALBUMS.length; a++) if (!noAlbums && ALBUMS[a - 1].contains(word)) hits.add(a);
            JSONArray banner = new JSONArray();
            for (int i = 0; i < Math.min(3, hits.size()); i++) {
                int a = hits.get(i);
                banner.add(o("icon", o("url", img(a * 100 + 1, 640, 240)), "next", albumNext(a), "name", ALBUMS[a - 1]));
            }
            r.put("info", hits.isEmpty() ? o("num", 0) : o("num", hits.size(), "banner", banner));
            for (int i = off; i < Math.min(hits.size(), off + lim); i++) items.add(album(hits.get(i), true));
        } else if (method.equals("album.get")) {
            int n = count(id);
            r.put("info", o("num", n));
            for (int k = off + 1; k <= Math.min(n, off + lim); k++) items.add(image(id * 100 + k));
        } else if (method.equals("item.get")) {
            if (valid(id)) {
                int a = id / 100;
                JSONArray related = new JSONArray();
                for (int k = 1; k <= Math.min(count(a), 7); k++) if (a * 100 + k != id) related.add(image(a * 100 + k));
                JSONObject it = image(id);
                it.put("related_items", related);
                it.put("albums", new JSONArray().fluentAdd(album(a, false)).fluentAdd(album(a % ALBUMS.length + 1, false)));
                items.add(it);
            }
        } else if (method.equals("item.getComments")) {
            int n = valid(id) ? (id % 100 == 1 ? 35 : id % 100 % 3) : 0;
            r.put("info", o("num", n));
            for (int j = off; j < Math.min(n, off + lim); j++) {
                JSONObject user = o("name", "用户" + (j % 5 + 1), "icon", o("url", img(9001 + j % 5, 64, 64)));
                if (j % 5 > 0) user.put("vip", o("id", j % 5));
                items.add(o("user", user, "cont", "第" + (j + 1) + "条评论", "ts", String.format("2015-03-%02d 12:%02d", j % 28 + 1, j)));
            }
        } else if (method.equals("item.getIcon")) {
            Matcher m = IMG.matcher(String.valueOf(q.get("url")));
            if (id == 0 && m.find()) id = num(m.group(1));
            if (valid(id)) items.add(o("id", id, "icon", o("url", iconMissing ? base() + "missing/" + id + ".jpg" : img(id, 900, 1350))));
        } else {
            return r;
        }
        r.put("item", items);
        return r;
    }

    private JSONObject album(int a, boolean full) {
        JSONObject r = o("name", ALBUMS[a - 1], "icon", o("url", img(a * 100 + 1, 200, 300)), "next", albumNext(a));
        if (full) {
            JSONArray items = new JSONArray();
            for (int k = 1; k <= Math.min(4, count(a)); k++) items.add(o("icon", o("url", img(a * 100 + k, 200, 300))));
            r.fluentPut("fnum", a * 37).fluentPut("onum", count(a)).put("items", items);
        }
        return r;
    }

    private JSONObject image(int id) {
        return o("id", id, "icon", o("url", img(id, 200, 300), "url_l", img(id, 600, 900)),
                "next", GATEWAY + "method=item.get&id=" + id);
    }

    private static String albumNext(int a) {
        return GATEWAY + "method=album.get&id=" + a + "&data_ref=search";
    }

    /** Odd ids are JPEG, even ones PNG. */
    private String img(int id, int w, int h) {
        return base() + "img/" + id + "_" + w + "x" + h + (id % 2 == 1 ? ".jpg" : ".png");
    }

    private static int count(int a) {
        return a >= 1 && a <= COUNTS.length ? COUNTS[a - 1] : 0;
    }

    private static boolean valid(int id) {
        return id % 100 >= 1 && id % 100 <= count(id / 100);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** An image of the size in the path ("/img/ID_WxH.ext"), coloured by ID, drawn headless. */
    private static byte[] draw(String path) throws IOException {
        String[] n = path.split("\\D+");
        int w = Integer.parseInt(n[n.length - 2]), h = Integer.parseInt(n[n.length - 1]);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(n[1].hashCode() * 0x9E3779B1 & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
