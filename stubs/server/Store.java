/*
 * Stand-in for the app's servers (their database): the catalogue read from data.json, and what
 * the app sends (users, comments, replies, likes, votes, reports, recommendations, reply
 * notifications), kept in memory while the server runs.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class Store {

    static class Episode {
        int id;
        String date;
        String label;
        List<String> servers = new ArrayList<>();
        String backup;
    }

    static class Anime {
        int id;
        String title, keywords, kind, state, year, season, rate, rating, type, added, story, img, filler;
        List<String> genres = new ArrayList<>();
        int relatedId, menvs, driveCache, day;
        boolean popular;
        List<Episode> episodes = new ArrayList<>();

        boolean isFilm() {
            return "film".equals(kind);
        }

        Episode latest() {
            Episode last = null;
            for (Episode e : episodes) {
                if (last == null || e.date.compareTo(last.date) >= 0) last = e;
            }
            return last;
        }
    }

    static class MediaFile {
        String file, label, cookie;
    }

    static class News {
        String title, text, img, src, video, date;
    }

    static class User {
        int id;
        String uname, email, password, img, acctype, account, AllowWatch, Active_at, Active_Until;
        int active, blocked;
        List<String> providers = new ArrayList<>();
        String androidId, activationCode;
    }

    static class Comment {
        int id, userid;
        String title, text, time;
        List<String> likes = new ArrayList<>();
        List<String> dislikes = new ArrayList<>();
    }

    static class Reply {
        int id, commentId, userid, toUser;
        String text, time;
        List<String> likes = new ArrayList<>();
        List<String> dislikes = new ArrayList<>();
    }

    static class Notification {
        int id, commentId, replyId, toUser, fromUser;
        String title, date, seen;
    }

    static class Recommendation {
        int id, id1, id2, userid;
        String text, date;
    }

    static class Vote {
        String name, email;
        float vote;
    }

    static class Report {
        String kind, key, email, info;
    }

    String animekay, keySecret, note;
    int version, maintenance;
    List<Anime> anime = new ArrayList<>();
    Map<String, List<MediaFile>> media;
    List<News> news = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Reply> replies = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    List<Recommendation> recommendations = new ArrayList<>();
    List<Vote> votes = new ArrayList<>();
    List<Report> reports = new ArrayList<>();
    transient String text;

    static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        Store store = new Gson().fromJson(text, Store.class);
        store.text = text;
        return store;
    }

    /** The servers' clock: the app reads every date as "yyyy-MM-dd HH:mm:ss" in GMT-04:00. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
        return format.format(new Date());
    }

    Anime anime(String id) {
        for (Anime a : anime) {
            if (String.valueOf(a.id).equals(id == null ? null : id.trim())) return a;
        }
        return null;
    }

    Episode episode(String id) {
        for (Anime a : anime) {
            for (Episode e : a.episodes) {
                if (String.valueOf(e.id).equals(id.trim())) return e;
            }
        }
        return null;
    }

    User userById(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) {
            if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User userByName(String uname) {
        for (User u : users) {
            if (uname != null && u.uname.equalsIgnoreCase(uname.trim())) return u;
        }
        return null;
    }

    Comment comment(String id) {
        for (Comment c : comments) {
            if (String.valueOf(c.id).equals(id)) return c;
        }
        return null;
    }

    Reply reply(String id) {
        for (Reply r : replies) {
            if (String.valueOf(r.id).equals(id)) return r;
        }
        return null;
    }

    int nextId(List<?> list) {
        int max = 0;
        for (Object o : list) {
            int id = o instanceof Comment ? ((Comment) o).id : o instanceof Reply ? ((Reply) o).id
                    : o instanceof Notification ? ((Notification) o).id
                    : o instanceof Recommendation ? ((Recommendation) o).id : ((User) o).id;
            max = Math.max(max, id);
        }
        return max + 1;
    }
}
