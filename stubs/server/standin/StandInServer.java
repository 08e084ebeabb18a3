/*
 * Answers the app's HTTP calls on a loopback port and picks each reply by the Host header and
 * path, so one process plays every outside service. Each reply is built from catalogue.json, and
 * every track's audio and cover point back at this server. Unlike the real services, it reads no
 * API key, client id or token from the query, which YouTube's Data API, Jamendo and VK require.
 * Its audio is silent frames rather than music.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for every outside server the app calls: the config JSON (config.example), the tracks
 * API (api.jamendo.com), the chart page (www.billboard.com), and each music platform's search and
 * url/stream endpoints (kuwo.cn, the WY and QQ mirrors, chiasenhac.vn, YouTube, SoundCloud, VK,
 * Kugou). It listens on loopback, routes by the Host header that HttpUtils keeps and by path, and
 * computes every answer from catalogue.json: search keywords match title, artist or album
 * (case-insensitive), paging follows each platform's page/offset and size parameters, url and
 * stream requests look the id up (404 when unknown). Audio (/audio/ID.mp3: silent MPEG-1 Layer III
 * frames, as long as the track's duration) and covers (/image/ID.jpg) are generated and served on
 * itself. Paths under /fail answer 500.
 */
public class StandInServer {
    static class Track {
        String id, title, artist, album;
        int duration;
    }

    private final HttpServer http;
    private final List<Track> tracks;
    private final Gson gson = new Gson();

    private StandInServer(HttpServer http) {
        this.http = http;
        tracks = Arrays.asList(gson.fromJson(new InputStreamReader(
                StandInServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8), Track[].class));
    }

    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer server = new StandInServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        for (String kv : String.valueOf(x.getRequestURI().getRawQuery()).split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        String k = q.get("q");
        Object json = null;
        byte[] body = null;
        String type = "application/json";
        if (path.startsWith("/fail")) {
            send(x, 500, "text/plain", "failure asked for".getBytes());
            return;
        } else if (path.startsWith("/audio/") && find(path, 7) != null) {
            body = mp3(find(path, 7).duration);
            type = "audio/mpeg";
        } else if (path.startsWith("/image/") && find(path, 7) != null) {
            body = jpeg(path.hashCode());
            type = "image/jpeg";
        } else if (path.matches("/tracks/\\w+/streams") && host.equals("api-v2.soundcloud.com")) {
            json = url(path.split("/")[2], u -> map("http_mp3_128_url", u));
        } else switch (host + path) {
            case "config.example/backend/musicwcl2.json":
                body = StandInServer.class.getResourceAsStream("config.json").readAllBytes();
                break;
            case "www.billboard.com/charts/hot-100":
                StringBuilder html = new StringBuilder("<html><body><ol class=\"chart-list__elements\">");
                for (Track t : tracks) {
                    html.append("<li><button class=\"chart-element__wrapper display--flex flex--grow sort--default\">")
                            .append("<span class=\"chart-element__information\">")
                            .append("<span class=\"chart-element__information__song text--truncate color--primary\">").append(esc(t.title))
                            .append("</span><span class=\"chart-element__information__artist text--truncate color--secondary\">").append(esc(t.artist))
                            .append("</span></span></button></li>");
                }
                body = html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
                break;
            case "api.jamendo.com/v3.0/tracks/":
                json = map("results", search(q.get("search"), num(q, "offset", 0), num(q, "limit", 10), t -> map("id", t.id,
                        "name", t.title, "duration", t.duration, "artist_name", t.artist, "album_id", albumId(t),
                        "album_name", t.album, "album_image", image(t), "audio", audio(t))));
                break;
            case "www.kuwo.cn/api/www/search/searchMusicBykeyWord":
                if (x.getRequestHeaders().getFirst("Cookie") == null) {
                    send(x, 403, "text/plain", "cookie needed".getBytes());
                    return;
                }
                int rn = num(q, "rn", 10);
                json = map("data", map("list", search(q.get("key"), (num(q, "pn", 1) - 1) * rn, rn, t -> map("rid", t.id,
                        "name", t.title, "artist", t.artist, "album", t.album, "pic", image(t)))));
                break;
            case "www.kuwo.cn/url":
                json = url(q.get("rid"), u -> map("code", 200, "url", u));
                break;
            case "music.music-mirror.example/apiMix/search":
                json = map("result", map("songs", search(q.get("keywords"), num(q, "offset", 0), num(q, "limit", 10), t -> map("id", t.id,
                        "name", t.title, "artists", List.of(map("name", t.artist)), "album", map("name", t.album, "picUrl", image(t))))));
                break;
            case "music.music-mirror.example/apiMix/url/batch":
            case "api.qq.music-mirror.example/song/urls":
                json = url(q.get("id"), u -> map("data", map(q.get("id"), u)));
                break;
            case "api.qq.music-mirror.example/search":
                int size = num(q, "pageSize", 10);
                json = map("data", map("list", search(q.get("key"), (num(q, "pageNo", 1) - 1) * size, size, t -> map("songmid", t.id,
                        "songname", t.title, "singer", List.of(map("name", t.artist)), "albumname", t.album, "cover", image(t)))));
                break;
            case "old.chiasenhac.vn/api/search.php":
                json = map("music", search(k, (num(q, "page", 1) - 1) * 10, 10, t -> map("music_id", t.id, "music_title", t.title,
                        "music_artist", t.artist, "music_album", t.album, "cover_image", image(t))));
                break;
            case "old.chiasenhac.vn/api/listen.php":
                json = url(q.get("m"), u -> map("music_info", map("file_url", u)));
                break;
            case "mobilecdn.kugou.com/api/v3/search/song":
                int ps = num(q, "pagesize", 10);
                json = map("data", map("info", search(q.get("keyword"), (num(q, "page", 1) - 1) * ps, ps, t -> map("hash", t.id,
                        "songname", t.title, "singername", t.artist, "album_name", t.album, "imgurl", image(t)))));
                break;
            // pageToken is parsed here as a numeric offset into the matches, while YouTube's Data
            // API issues and takes opaque page tokens. A token that is not a number makes
            // Integer.parseInt throw.
            case "www.googleapis.com/youtube/v3/search":
                json = map("items", search(k, num(q, "pageToken", 0), num(q, "maxResults", 10), t -> map("id", map("videoId", t.id),
                        "snippet", map("title", t.title, "channelTitle", t.artist, "thumbnails", map("high", map("url", image(t)))))));
                break;
            case "www.youtube.com/get_video_info":
                json = url(q.get("video_id"), u -> map("streamingData", map("adaptiveFormats", List.of(map("mimeType", "audio/mpeg", "url", u)))));
                break;
            case "api-v2.soundcloud.com/search/tracks":
                json = map("collection", search(k, num(q, "offset", 0), num(q, "limit", 10), t -> map("id", t.id, "title", t.title,
                        "user", map("username", t.artist), "publisher_metadata", map("album_title", t.album), "artwork_url", image(t))));
                break;
            case "api.vk.com/method/audio.search":
                json = map("response", map("items", search(k, num(q, "offset", 0), num(q, "count", 10), t -> map("id", t.id,
                        "artist", t.artist, "title", t.title, "duration", t.duration, "url", audio(t),
                        "album", map("title", t.album, "thumb", map("photo_300", image(t)))))));
                break;
        }
        if (json != null) {
            body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            send(x, 404, "text/plain", ("no answer for " + host + path).getBytes());
        } else {
            send(x, 200, type, body);
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** Matches of the keyword (all tracks when there is none), from offset, at most limit. */
    private List<Object> search(String keyword, int offset, int limit, Function<Track, Object> row) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        return tracks.stream().filter(t -> (t.title + "\n" + t.artist + "\n" + t.album).toLowerCase().contains(k))
                .skip(Math.max(offset, 0)).limit(limit).map(row).collect(Collectors.toList());
    }

    /** The answer for the track's audio URL, or null (404) when the id is unknown. */
    private Object url(String id, Function<String, Object> answer) {
        for (Track t : tracks) {
            if (t.id.equals(id)) {
                return answer.apply(audio(t));
            }
        }
        return null;
    }

    /** The track whose id follows `from` in the path, up to its extension. */
    private Track find(String path, int from) {
        String id = path.substring(from).replaceFirst("\\.\\w+$", "");
        return tracks.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    private String audio(Track t) {
        return baseUrl() + "/audio/" + t.id + ".mp3";
    }

    private String image(Track t) {
        return baseUrl() + "/image/" + t.id + ".jpg";
    }

    private static String albumId(Track t) {
        return t.album.toLowerCase().replace(' ', '-');
    }

    private static int num(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Seconds of silence: 38 MPEG-1 Layer III frames a second, 32 kbit/s, 44.1 kHz, mono, zero side info. */
    private static byte[] mp3(int seconds) {
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 38 * seconds; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** A 64x64 cover of one colour, derived from the requested path. */
    private static byte[] jpeg(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(seed & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
