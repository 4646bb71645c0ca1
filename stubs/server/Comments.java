/*
 * Stand-in for the app's comment server (LoginApi/Commentv2/index.php):
 * comments per title and their reply threads (load, sort, page, post, like/dislike, report),
 * episode votes, and the reply notifications of a user (list, unread count, mark seen).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Comments {

    final Store store;

    Comments(Store store) {
        this.store = store;
    }

    StubServer.Resp handle(StubServer.Req req) {
        String tag = String.valueOf(req.p("tag"));
        int order = StubServer.toInt(String.valueOf(req.p("order")), 0);
        switch (tag) {
            case "loadmoreComm":
                return StubServer.json(commentPage(req.p("Title"), 0, 25, order));
            case "loadmoreCommlower": {
                int start = StubServer.toInt(String.valueOf(req.p("start")), 0);
                JsonObject page = commentPage(req.p("Title"), start, StubServer.toInt(String.valueOf(req.p("end")), start + 25), order);
                return page.get("json").getAsString().equals("[]") ? StubServer.text(200, "empty") : StubServer.json(page);
            }
            case "addcomm":
                return addComment(req, order);
            case "loadmoreComm_replay":
            case "loadmoreCommlower_replay": {
                Store.Comment c = store.comment(req.p("id"));
                if (c == null) return StubServer.text(404, "empty");
                int start = tag.equals("loadmoreComm_replay") ? 0 : StubServer.toInt(String.valueOf(req.p("start")), 0);
                return StubServer.json(thread(c, start, StubServer.toInt(String.valueOf(req.p("end")), start + 25)));
            }
            case "addcomm_replay":
                return addReply(req);
            case "report":
                return report(req.p("info"));
            case "getvote":
            case "insertVote":
                return vote(req, tag.equals("insertVote"));
            case "getnotfection":
            case "getnotfectionCount":
            case "notfSeen":
                return notifications(req, tag);
            default:
                if (tag.matches("(like|dislike|rlike|rdislike|liketodislike|disliketolike)(_replay)?")) return like(req, tag);
                return StubServer.text(400, "unknown tag");
        }
    }

    // ---- comments ------------------------------------------------------------------------

    List<Store.Comment> commentsOf(String title, int order) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : store.comments) if (c.title.equals(title)) list.add(c);
        Comparator<Store.Comment> newest = Comparator.comparingInt((Store.Comment c) -> c.id).reversed();
        if (order == 1) list.sort(Comparator.comparingInt(c -> c.id));
        else if (order == 2) list.sort(newest);
        else list.sort(Comparator.comparingInt((Store.Comment c) -> c.likes.size()).reversed().thenComparing(newest));
        return list;
    }

    List<Store.Reply> repliesOf(Store.Comment c) {
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply r : store.replies) if (r.commentId == c.id) list.add(r);
        list.sort(Comparator.comparingInt(r -> r.id));
        return list;
    }

    /** {"json": comments start..end-1, "replay": their reply counts and last replies, "counts"}. */
    JsonObject commentPage(String title, int start, int end, int order) {
        List<Store.Comment> list = commentsOf(title, order);
        JsonArray json = new JsonArray();
        JsonArray replay = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(end, list.size()); i++) {
            Store.Comment c = list.get(i);
            json.add(commentJson(c));
            List<Store.Reply> replies = repliesOf(c);
            JsonArray last = new JsonArray();
            for (Store.Reply r : replies.subList(Math.max(0, replies.size() - 2), replies.size())) last.add(replyJson(r));
            JsonObject info = new JsonObject();
            info.addProperty("counts", String.valueOf(replies.size()));
            info.add("lastComment", last);
            replay.add(info);
        }
        JsonObject out = new JsonObject();
        out.addProperty("json", json.toString());
        out.addProperty("replay", replay.toString());
        out.addProperty("counts", list.size());
        return out;
    }

    void addUser(JsonObject o, int userid) {
        Store.User u = store.userById(userid);
        o.addProperty("username", u == null ? "" : u.uname);
        o.addProperty("email", u == null ? "" : u.email);
        o.addProperty("acctype", u == null ? "0" : u.acctype);
        o.addProperty("AllowWatch", u == null ? "0" : u.AllowWatch);
        o.addProperty("Active_at", u == null ? "" : u.Active_at);
        o.addProperty("img", u == null ? "" : u.img);
        o.addProperty("blocked", u == null ? "0" : String.valueOf(u.blocked));
    }

    JsonObject commentJson(Store.Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(c.id));
        o.addProperty("commtxt", StubServer.base64(c.text));
        o.addProperty("NOW()", Store.now());
        o.addProperty("userid", String.valueOf(c.userid));
        o.addProperty("time", c.time);
        o.addProperty("commtitle", c.title);
        votes(o, c.likes, c.dislikes);
        addUser(o, c.userid);
        return o;
    }

    JsonObject replyJson(Store.Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(r.id));
        o.addProperty("commtxt", StubServer.base64(r.text));
        o.addProperty("NOW()", Store.now());
        o.addProperty("ToUser", String.valueOf(r.toUser));
        o.addProperty("create_date", r.time);
        votes(o, r.likes, r.dislikes);
        addUser(o, r.userid);
        return o;
    }

    static void votes(JsonObject o, List<String> likes, List<String> dislikes) {
        o.addProperty("ilike", String.valueOf(likes.size()));
        o.addProperty("dislike", String.valueOf(dislikes.size()));
        o.addProperty("like_user", String.join(",", likes));
        o.addProperty("dislike_user", String.join(",", dislikes));
    }

    /** A post's checks: "#emptywait#" for no text, null for a known user, else an error answer. */
    StubServer.Resp checkPost(Store.User u, String text) {
        if (text == null || text.trim().isEmpty()) return StubServer.text(200, "#emptywait#");
        if (u == null) return StubServer.text(403, "unknown user");
        return null;
    }

    StubServer.Resp addComment(StubServer.Req req, int order) {
        String title = req.p("Title");
        if (title == null) return StubServer.text(400, "Title needed");
        Store.User u = store.userByEmail(req.p("email"));
        String text = req.p("comm");
        StubServer.Resp refused = checkPost(u, text);
        if (refused != null) return refused;
        int wait = 0;
        if (u.blocked != 1) {
            Store.Comment last = null;
            for (Store.Comment c : store.comments) if (c.userid == u.id && c.title.equals(title)) last = c;
            if (last != null && last.text.equals(text.trim())) {
                wait = 1;
            } else {
                Store.Comment c = new Store.Comment();
                c.id = store.nextId(store.comments);
                c.userid = u.id;
                c.title = title;
                c.text = text.trim();
                c.time = Store.now();
                store.comments.add(c);
            }
        }
        JsonObject out = commentPage(title, 0, 25, order);
        out.addProperty("banc", u.blocked == 1 ? 1 : 0);
        out.addProperty("wait", wait);
        return StubServer.json(out);
    }

    /** {"firstComm": the comment, "json": replies start..end-1, "counts": all its replies}. */
    JsonObject thread(Store.Comment c, int start, int end) {
        List<Store.Reply> replies = repliesOf(c);
        JsonArray json = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(end, replies.size()); i++) json.add(replyJson(replies.get(i)));
        JsonObject out = new JsonObject();
        out.add("firstComm", commentJson(c));
        out.addProperty("json", json.toString());
        out.addProperty("counts", replies.size());
        return out;
    }

    StubServer.Resp addReply(StubServer.Req req) {
        Store.Comment c = store.comment(req.p("commentId"));
        if (c == null) return StubServer.text(404, "no such comment");
        Store.User u = store.userByEmail(req.p("email"));
        String text = req.p("comm");
        StubServer.Resp refused = checkPost(u, text);
        if (refused != null) return refused;
        int wait = 0;
        if (u.blocked != 1) {
            Store.Reply last = null;
            for (Store.Reply r : store.replies) if (r.userid == u.id && r.commentId == c.id) last = r;
            if (last != null && last.text.equals(text.trim())) {
                wait = 1;
            } else {
                Store.User to = store.userById(StubServer.toInt(String.valueOf(req.p("ToUser")), c.userid));
                Store.Reply r = new Store.Reply();
                r.id = store.nextId(store.replies);
                r.commentId = c.id;
                r.userid = u.id;
                r.toUser = to == null ? c.userid : to.id;
                r.text = text.trim();
                r.time = Store.now();
                store.replies.add(r);
                if (r.toUser != u.id) {
                    Store.Notification n = new Store.Notification();
                    n.id = store.nextId(store.notifications);
                    n.commentId = c.id;
                    n.replyId = r.id;
                    n.toUser = r.toUser;
                    n.fromUser = u.id;
                    n.title = req.p("Title") == null ? c.title : req.p("Title");
                    n.date = r.time;
                    n.seen = "0";
                    store.notifications.add(n);
                }
            }
        }
        JsonObject out = thread(c, 0, 25);
        out.addProperty("banc", u.blocked == 1 ? 1 : 0);
        out.addProperty("wait", wait);
        return StubServer.json(out);
    }

    /** like, dislike, rlike, rdislike, liketodislike, disliketolike (+ _replay): "done", "voted" or "error". */
    StubServer.Resp like(StubServer.Req req, String tag) {
        Store.User u = store.userByEmail(req.p("email"));
        List<String> likes, dislikes;
        if (tag.endsWith("_replay")) {
            Store.Reply r = store.reply(req.p("commid"));
            if (r == null) return StubServer.text(404, "error");
            likes = r.likes;
            dislikes = r.dislikes;
            tag = tag.substring(0, tag.length() - "_replay".length());
        } else {
            Store.Comment c = store.comment(req.p("commid"));
            if (c == null) return StubServer.text(404, "error");
            likes = c.likes;
            dislikes = c.dislikes;
        }
        if (u == null || u.blocked == 1) return StubServer.text(403, "error");
        String email = u.email;
        switch (tag) {
            case "like":
            case "dislike": {
                List<String> to = tag.equals("like") ? likes : dislikes;
                if (likes.contains(email) || dislikes.contains(email)) return StubServer.text(200, "voted");
                to.add(email);
                return StubServer.text(200, "done");
            }
            case "rlike":
            case "rdislike":
                return StubServer.text(200, (tag.equals("rlike") ? likes : dislikes).remove(email) ? "done" : "error");
            default: {
                List<String> from = tag.equals("liketodislike") ? likes : dislikes;
                List<String> to = tag.equals("liketodislike") ? dislikes : likes;
                if (!from.remove(email)) return StubServer.text(200, "error");
                to.add(email);
                return StubServer.text(200, "done");
            }
        }
    }

    /** report, info={"userid","reportEmail","commentID","type"}: {"msg": "success"|"reported"|"error"}. */
    StubServer.Resp report(String info) {
        JsonObject out = new JsonObject();
        try {
            JsonObject o = new com.google.gson.Gson().fromJson(info, JsonObject.class);
            String email = o.get("reportEmail").getAsString();
            String key = o.get("commentID").getAsString();
            if (store.userByEmail(email) == null) throw new IllegalArgumentException("unknown user");
            String msg = "success";
            for (Store.Report r : store.reports) {
                if (r.kind.equals("comment") && r.key.equals(key) && r.email.equalsIgnoreCase(email)) msg = "reported";
            }
            if (msg.equals("success")) {
                Store.Report r = new Store.Report();
                r.kind = "comment";
                r.key = key;
                r.email = email;
                r.info = info;
                store.reports.add(r);
            }
            out.addProperty("msg", msg);
        } catch (Exception e) {
            out.addProperty("msg", "error");
        }
        return StubServer.json(out);
    }

    // ---- votes on an episode (name = its title) -------------------------------------------

    StubServer.Resp vote(StubServer.Req req, boolean insert) {
        String name = req.p("name");
        JsonObject out = new JsonObject();
        if (name == null) {
            out.addProperty("msg", "error");
            return StubServer.json(out);
        }
        if (insert) {
            Store.User u = store.userByEmail(req.p("email"));
            float value;
            try {
                value = Float.parseFloat(req.p("vote"));
            } catch (Exception e) {
                value = -1;
            }
            if (u == null || value < 0 || value > 5) {
                out.addProperty("msg", "error");
                return StubServer.json(out);
            }
            store.votes.removeIf(v -> v.name.equals(name) && v.email.equalsIgnoreCase(u.email));
            Store.Vote v = new Store.Vote();
            v.name = name;
            v.email = u.email;
            v.vote = value;
            store.votes.add(v);
        }
        List<String> emails = new ArrayList<>();
        float sum = 0;
        for (Store.Vote v : store.votes) {
            if (v.name.equals(name)) {
                emails.add(v.email);
                sum += v.vote;
            }
        }
        out.addProperty("msg", "done");
        out.addProperty("vote_email", String.join(",", emails));
        out.addProperty("rate_bg", emails.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / emails.size()));
        out.addProperty("users_num", String.valueOf(emails.size()));
        return StubServer.json(out);
    }

    // ---- reply notifications -------------------------------------------------------------

    StubServer.Resp notifications(StubServer.Req req, String tag) {
        Store.User u = store.userByEmail(req.p("email"));
        List<Store.Notification> mine = new ArrayList<>();
        for (Store.Notification n : store.notifications) if (u != null && n.toUser == u.id) mine.add(n);
        mine.sort(Comparator.comparingInt((Store.Notification n) -> n.id).reversed());
        JsonObject out = new JsonObject();
        if (tag.equals("getnotfectionCount")) {
            int unseen = 0;
            for (Store.Notification n : mine) if (n.seen.equals("0")) unseen++;
            out.addProperty("counts", unseen);
            return StubServer.json(out);
        }
        if (tag.equals("notfSeen")) {
            boolean all = "1".equals(req.p("SeenAll"));
            int marked = 0;
            for (Store.Notification n : mine) {
                if (all || String.valueOf(n.id).equals(req.p("id"))) {
                    n.seen = "1";
                    marked++;
                }
            }
            out.addProperty("msg", u == null ? "error" : marked > 0 || all ? "done" : "not found");
            return StubServer.json(out);
        }
        JsonArray list = new JsonArray();
        for (Store.Notification n : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(n.id));
            o.addProperty("commentId", String.valueOf(n.commentId));
            o.addProperty("commtitle", n.title);
            o.addProperty("ToUser", String.valueOf(n.toUser));
            o.addProperty("create_date", n.date);
            o.addProperty("seen", n.seen);
            addUser(o, n.fromUser);
            list.add(o);
        }
        return StubServer.json(list);
    }
}
