/*
 * Stand-in for the app's own servers (the catalogue, episode links, media hosts, login and
 * comment APIs): one small HTTP server on the JDK's com.sun.net.httpserver that answers every
 * path the app requests, in the formats the app parses, from data.json and from what the app
 * sends while it runs. Requests are dispatched on the ending of their path, so the app's hosts
 * can all be pointed at this one address.
 *
 * Start: java -cp <classes>:<gson.jar> server.StubServer <port>
 * Data file: system property animeslayer.server.data, else stubs/server/data.json (relative to
 * the working directory).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** One request: its path, its query and form parameters together, its headers. */
    static class Req {
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        HttpExchange exchange;

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** One answer. */
    static class Resp {
        int status;
        String type;
        byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    final Store store;
    final Accounts accounts;
    final Comments comments;

    StubServer(Store store) {
        this.store = store;
        this.accounts = new Accounts(store);
        this.comments = new Comments(store);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with fresh data on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port) throws IOException {
        final StubServer stub = new StubServer(Store.load(
                System.getProperty("animeslayer.server.data", "stubs/server/data.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> stub.handle(exchange));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            req.exchange = exchange;
            req.path = exchange.getRequestURI().getRawPath();
            parse(exchange.getRequestURI().getRawQuery(), req.params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.contains("form-urlencoded")) {
                parse(body.toString(StandardCharsets.UTF_8), req.params);
            }
            synchronized (store) {
                resp = route(req);
            }
        } catch (Exception e) {
            resp = text(500, "error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", resp.type);
        exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(resp.body);
        }
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    Resp route(Req req) throws Exception {
        String path = req.path;
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/video/") && path.endsWith(".mp4")) return video(path);
        if (path.startsWith("/v/") || path.startsWith("/cdn/")) {
            return mediaList("http://media-host.example" + path);
        }
        if (last.matches("(?i).+\\.(png|jpe?g|gif|webp)")) {
            return new Resp(200, "image/png", png(path));
        }
        if (path.endsWith("/LoginApi/indexNew.php")) return accounts.handle(req);
        if (path.endsWith("/LoginApi/activate.php")) return accounts.activate(req);
        if (path.endsWith("/Commentv2/index.php")) return comments.handle(req);
        switch (last) {
            case "NewGet.php": return newGet(req.p("fu"));
            case "EpsApiapi7.php": return episodes(req);
            case "getUrl49.php": return serverLinks(req.p("id"));
            case "getStory.php": return story(req.p("id"));
            case "season.php": return seasons();
            case "get_Schedule.php": return schedule();
            case "GetNews_LM.php": return news(req.p("s"), req.p("e"));
            case "getBYmultiID.php": return byIds(req.p("id"));
            case "rec.php": return recommendations(req);
            case "related.php": return related(req.p("id"), req.p("currentid"));
            case "lreport.php": return reportEpisode(req);
            case "noteA.php": return noteA();
            case "v.php": return text(200, String.valueOf(store.version));
            case "maintenance.php": return text(200, String.valueOf(store.maintenance));
            case "download.php": return download(req.p("p"));
            case "phn.php":
            case "t.php": return mediaList(req.p("url"));
            case "glche.php": return glche(req.p("id"));
            case "index.php":
                if (path.endsWith("/Raleted/index.php")) return related(req.p("id"), req.p("currentid"));
                break;
            default:
                break;
        }
        return text(404, "not found");
    }

    // ---- answers -------------------------------------------------------------------------

    static Resp text(int status, String s) {
        return new Resp(status, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Resp json(JsonElement e) {
        return new Resp(200, "application/json; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** DES/ECB/PKCS5Padding with key "AnSlayer", sent as Base64 text: what MS/DesHelper undo. */
    static Resp encrypted(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AnSlayer".getBytes(StandardCharsets.US_ASCII), "DES"));
        return text(200, Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
    }

    static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- catalogue -----------------------------------------------------------------------

    static String episodeLabel(Store.Anime a, Store.Episode e) {
        if (e.label != null) return e.label;
        if (a.isFilm()) return "الفيلم";
        return "الحلقة " + (a.episodes.indexOf(e) + 1);
    }

    /** An anime as the lists (Gson: Animelist, Lasteps) and AppHelper.getAnimelist_FromObject read it. */
    JsonObject animeJson(Store.Anime a) {
        JsonObject o = new JsonObject();
        JsonArray genres = new JsonArray();
        for (String g : a.genres) genres.add(g);
        Store.Episode latest = a.latest();
        o.addProperty("ID", a.id);
        o.addProperty("Title", a.title);
        o.addProperty("img", a.img);
        o.addProperty("Year", a.year);
        o.addProperty("Gen", genres.toString());
        o.addProperty("season", a.season);
        o.addProperty("keywords", a.keywords);
        o.addProperty("rating", a.rating);
        o.addProperty("Rating", a.rating);
        o.addProperty("State", a.state);
        o.addProperty("type", a.type);
        o.addProperty("RelatedID", a.relatedId);
        o.addProperty("Rate", a.rate);
        o.addProperty("animekay", store.animekay);
        o.addProperty("time", latest == null ? "" : episodeLabel(a, latest));
        o.addProperty("create_time", a.added);
        return o;
    }

    Resp newGet(String fu) {
        List<Store.Anime> list = new ArrayList<>();
        switch (toInt(fu == null ? "" : fu, -1)) {
            case 1:
                for (Store.Anime a : store.anime) if (a.latest() != null) list.add(a);
                list.sort(Comparator.comparing((Store.Anime a) -> a.latest().date).reversed());
                break;
            case 2:
            case 3:
                for (Store.Anime a : store.anime) if (a.isFilm() == fu.trim().equals("3")) list.add(a);
                break;
            case 4:
            case 5:
                for (Store.Anime a : store.anime) if (a.popular && a.isFilm() == fu.trim().equals("5")) list.add(a);
                list.sort(Comparator.comparing((Store.Anime a) -> Double.parseDouble(a.rate)).reversed());
                break;
            case 8:
                list.addAll(store.anime);
                list.sort(Comparator.comparing((Store.Anime a) -> a.added).reversed());
                break;
            case 10:
                list.addAll(store.anime);
                break;
            case -1:
                return text(400, "fu needed");
            default:
                break;
        }
        JsonArray out = new JsonArray();
        for (Store.Anime a : list) out.add(animeJson(a));
        return json(out);
    }

    /** EpsApiapi7.php: the episode lists of one anime, encrypted; the "key" header must match. */
    Resp episodes(Req req) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(store.keySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(store.animekay.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(req.header("key"))) return text(403, "bad key");
        Store.Anime a = store.anime(req.p("id"));
        if (a == null) return text(404, "no such anime");
        JsonArray eps = new JsonArray();
        JsonArray backups = new JsonArray();
        boolean hasBackup = false;
        for (Store.Episode e : a.episodes) {
            eps.add("http://203.0.113.10/Data/getUrl.php?id=" + e.id + (e.label != null ? "@@@" + e.label : ""));
            backups.add(e.backup != null ? e.backup : "empty");
            hasBackup |= e.backup != null;
        }
        JsonObject o = animeJson(a);
        o.addProperty("eps", eps.toString());
        o.addProperty("eps2", "[]");
        o.addProperty("eps3", hasBackup ? backups.toString() : "[]");
        o.addProperty("RelatedID", a.relatedId);
        o.addProperty("arespond", 1);
        o.addProperty("mDriveCache", a.driveCache);
        o.addProperty("MenvS", a.menvs);
        o.addProperty("filler", a.filler);
        o.addProperty("fu", a.isFilm() ? 3 : 2);
        JsonArray out = new JsonArray();
        out.add(o);
        return encrypted(out.toString());
    }

    /** getUrl49.php?id=1,2: the server links of those episodes, one a line, encrypted. */
    Resp serverLinks(String ids) throws Exception {
        Set<String> lines = new LinkedHashSet<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            Store.Episode e = id.trim().isEmpty() ? null : store.episode(id);
            if (e != null) lines.addAll(e.servers);
        }
        if (lines.isEmpty()) return text(404, "no such episode");
        return encrypted(String.join("\n", lines));
    }

    Resp story(String id) {
        Store.Anime a = store.anime(id);
        if (a == null) return text(404, "no such anime");
        JsonObject o = new JsonObject();
        o.addProperty("Dec", a.story);
        o.addProperty("Rating", a.rating);
        return json(o);
    }

    Resp seasons() {
        final List<String> order = List.of("w", "sp", "su", "f");
        List<String> list = new ArrayList<>();
        for (Store.Anime a : store.anime) if (!list.contains(a.season)) list.add(a.season);
        list.sort(Comparator.comparing((String s) -> s.split("@")[0] + order.indexOf(s.split("@")[1])).reversed());
        JsonArray out = new JsonArray();
        for (String s : list) out.add(s);
        return json(out);
    }

    Resp schedule() {
        JsonArray out = new JsonArray();
        List<Store.Anime> list = new ArrayList<>(store.anime);
        list.sort(Comparator.comparingInt(a -> a.day));
        for (Store.Anime a : list) {
            if (a.day < 1) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ID", String.valueOf(a.id));
            o.addProperty("Title", a.title);
            o.addProperty("in_day", String.valueOf(a.day));
            out.add(o);
        }
        return json(out);
    }

    /** GetNews_LM.php?s=start&e=end: [{"total"}, news start..end-1], newest first. */
    Resp news(String s, String e) {
        List<Store.News> list = new ArrayList<>(store.news);
        list.sort(Comparator.comparing((Store.News n) -> n.date).reversed());
        int start = Math.max(0, toInt(s, 0));
        int end = Math.min(list.size(), toInt(e, start + 25));
        JsonArray out = new JsonArray();
        JsonObject total = new JsonObject();
        total.addProperty("total", list.size());
        out.add(total);
        for (int i = start; i < end; i++) {
            Store.News n = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("title", n.title);
            o.addProperty("text", n.text);
            o.addProperty("src", n.src);
            o.addProperty("video", n.video);
            o.addProperty("img", n.img);
            out.add(o);
        }
        return json(out);
    }

    Resp byIds(String ids) {
        JsonArray out = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            Store.Anime a = store.anime(id);
            if (a != null && seen.add(id.trim())) out.add(animeJson(a));
        }
        return json(out);
    }

    /** Raleted/index.php, related.php ?id=group&currentid=anime: [{"RelatedID","count"}, others...]. */
    Resp related(String group, String current) {
        List<Store.Anime> list = new ArrayList<>();
        int id = toInt(group == null ? "" : group, 0);
        for (Store.Anime a : store.anime) {
            if (id != 0 && a.relatedId == id && !String.valueOf(a.id).equals(current)) list.add(a);
        }
        JsonArray out = new JsonArray();
        if (list.isEmpty()) return json(out);
        list.sort(Comparator.comparing((Store.Anime a) -> a.year));
        JsonObject head = new JsonObject();
        head.addProperty("RelatedID", id);
        head.addProperty("count", list.size());
        out.add(head);
        for (Store.Anime a : list) out.add(animeJson(a));
        return json(out);
    }

    Resp recommendations(Req req) {
        String tag = String.valueOf(req.p("tag"));
        if (tag.equals("insertReccomd")) {
            Store.User u = store.userByEmail(req.p("email"));
            Store.Anime a1 = store.anime(req.p("id1"));
            Store.Anime a2 = store.anime(req.p("id2"));
            String text = req.p("text");
            if (u == null || u.blocked == 1) return text(403, "error");
            if (a1 == null || a2 == null || a1 == a2 || text == null || text.trim().isEmpty()) return text(400, "error");
            for (Store.Recommendation r : store.recommendations) {
                if (r.userid == u.id && ((r.id1 == a1.id && r.id2 == a2.id) || (r.id1 == a2.id && r.id2 == a1.id))) {
                    return text(200, "AlreadyReccomd");
                }
            }
            Store.Recommendation r = new Store.Recommendation();
            r.id = store.nextId(store.recommendations);
            r.id1 = a1.id;
            r.id2 = a2.id;
            r.userid = u.id;
            r.text = text.trim();
            r.date = Store.now();
            store.recommendations.add(r);
            return text(200, "Done");
        }
        List<Store.Recommendation> list = new ArrayList<>();
        if (tag.equals("LoadReccomdForone")) {
            int id = toInt(String.valueOf(req.p("id")), -1);
            for (Store.Recommendation r : store.recommendations) if (r.id1 == id || r.id2 == id) list.add(r);
        } else if (tag.equals("LoadReccomd")) {
            list.addAll(store.recommendations);
        } else {
            return text(400, "unknown tag");
        }
        list.sort(Comparator.comparing((Store.Recommendation r) -> r.date).reversed());
        int total = list.size();
        if (tag.equals("LoadReccomd")) {
            int start = Math.max(0, toInt(String.valueOf(req.p("s")), 0));
            list = list.subList(Math.min(start, total), Math.min(total, Math.max(start, toInt(String.valueOf(req.p("e")), start + 20))));
        }
        if (list.isEmpty()) return text(200, "empty");
        JsonArray items = new JsonArray();
        for (Store.Recommendation r : list) {
            Store.User u = store.userById(r.userid);
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("text", base64(r.text));
            o.addProperty("1id", r.id1);
            o.addProperty("2id", r.id2);
            o.addProperty("username", u == null ? "" : u.uname);
            o.addProperty("cr_date", r.date);
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("json", items.toString());
        out.addProperty("counts", total);
        return json(out);
    }

    Resp reportEpisode(Req req) {
        JsonObject out = new JsonObject();
        String key = req.p("animeid") + "|" + req.p("link");
        for (Store.Report r : store.reports) {
            if (r.kind.equals("episode") && r.key.equals(key)) {
                out.addProperty("msg", "reported");
                return json(out);
            }
        }
        Store.Report r = new Store.Report();
        r.kind = "episode";
        r.key = key;
        r.info = req.p("title") + " (type " + req.p("type") + ")";
        store.reports.add(r);
        out.addProperty("msg", "success");
        return json(out);
    }

    Resp noteA() {
        JsonObject o = new JsonObject();
        o.addProperty("msg", store.note);
        o.addProperty("len", store.note.length());
        return json(o);
    }

    // ---- media hosts ---------------------------------------------------------------------

    /** The media host, t.php and phn.php: the files of one link as encrypted [{"file"}]. */
    Resp mediaList(String link) throws Exception {
        List<Store.MediaFile> files = link == null ? null : store.media.get(link.trim());
        if (files == null) return text(404, "not found");
        JsonArray out = new JsonArray();
        for (Store.MediaFile f : files) {
            JsonObject o = new JsonObject();
            o.addProperty("file", f.file);
            if (f.label != null) o.addProperty("label", f.label);
            out.add(o);
        }
        return encrypted(out.toString());
    }

    /** download.php?p=/path: the direct address of the link "files/path", encrypted. */
    Resp download(String p) throws Exception {
        List<Store.MediaFile> files = p == null ? null : store.media.get("files" + p.trim());
        if (files == null || files.isEmpty()) return text(404, "not found");
        return encrypted(files.get(0).file);
    }

    /** glche.php?id=drive link (with "/view"): encrypted [{"file": "address?cookie=..."}]. */
    Resp glche(String id) throws Exception {
        String link = id == null ? "" : id.trim().replaceAll("/(view|edit)$", "");
        List<Store.MediaFile> files = store.media.get(link);
        if (files == null) return text(404, "not found");
        JsonArray out = new JsonArray();
        for (Store.MediaFile f : files) {
            JsonObject o = new JsonObject();
            o.addProperty("file", f.file + "?cookie=" + f.cookie);
            out.add(o);
        }
        return encrypted(out.toString());
    }

    /** A video that data.json names: a few bytes of an MP4 header (nothing plays it here). */
    Resp video(String path) {
        if (!store.text.contains(path)) return text(404, "not found");
        ByteBuffer b = ByteBuffer.allocate(32);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2".getBytes(StandardCharsets.US_ASCII)).putInt(8).put("free".getBytes(StandardCharsets.US_ASCII));
        return new Resp(200, "video/mp4", b.array());
    }

    /** A 48x64 PNG in one colour drawn from the path, for every image the lists show. */
    static byte[] png(String path) throws IOException {
        int w = 48, h = 64, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int c = (y < 8 || y >= h - 8) ? rgb >> 1 & 0x7f7f7f : rgb;
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
