/*
 * Stand-in for the app's login server (LoginApi/indexNew.php): login, register, forgotten
 * password, account check, and sign-in through a provider (try_*, check_user, store_*). The
 * mails the real server sends (activation link, new password) are printed to standard output;
 * the activation link is LoginApi/activate.php?email=...&code=... on this server.
 */
package server;

import com.google.gson.JsonObject;

import java.util.UUID;

class Accounts {

    final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    StubServer.Resp handle(StubServer.Req req) {
        String tag = String.valueOf(req.p("tag"));
        JsonObject out = new JsonObject();
        if (tag.equals("login")) {
            Store.User u = store.userByEmail(req.p("email"));
            if (u == null) u = store.userByName(req.p("email"));
            if (u == null || !u.password.equals(req.p("password"))) return json(result(0, 1));
            out = result(1, 0, u);
        } else if (tag.equals("register")) {
            String email = trim(req.p("email")), uname = trim(req.p("uname")), password = req.p("password");
            if (email.isEmpty() || uname.isEmpty() || password == null || password.isEmpty()) return json(result(0, 1));
            if (store.userByName(uname) != null) return json(result(0, 5));
            if (store.userByEmail(email) != null) return json(result(0, 6));
            Store.User u = newUser(email, uname, password);
            u.active = 0;
            u.activationCode = UUID.randomUUID().toString().substring(0, 8);
            System.out.println("mail to " + email + ": activate your account at http://"
                    + req.header("Host") + "/LoginApi/activate.php?email=" + email + "&code=" + u.activationCode);
            out = result(1, 0);
        } else if (tag.equals("forpass")) {
            Store.User u = store.userByEmail(req.p("forgotpassword"));
            if (u == null) return json(result(0, 2));
            u.password = UUID.randomUUID().toString().substring(0, 8);
            System.out.println("mail to " + u.email + ": your new password is " + u.password);
            out = result(1, 0);
        } else if (tag.equals("checkingAndroid")) {
            Store.User u = store.userByEmail(req.p("email"));
            if (u == null) return json(result(0, 1));
            u.androidId = req.p("android_id");
            out = result(1, 0, u);
        } else if (tag.equals("check_user")) {
            String uname = trim(req.p("uname"));
            out = result(!uname.isEmpty() && store.userByName(uname) == null ? 1 : 0, 0);
        } else if (tag.startsWith("try")) {
            String provider = tag.substring(3) + ":" + req.p("id");
            Store.User u = null;
            for (Store.User x : store.users) if (x.providers.contains(provider)) u = x;
            if (u == null) u = store.userByEmail(req.p("email"));
            if (u == null) return json(result(2, 0));
            if (!u.providers.contains(provider)) u.providers.add(provider);
            out = result(1, 0, u);
        } else if (tag.startsWith("store")) {
            String email = trim(req.p("email")), uname = trim(req.p("uname"));
            if (uname.isEmpty()) return json(result(0, 1));
            Store.User u = store.userByEmail(email);
            if (u == null) {
                if (store.userByName(uname) != null) return json(result(0, 5));
                u = newUser(email, uname, req.p("password") == null ? "" : req.p("password"));
            }
            u.providers.add(tag.substring(5) + ":" + req.p("id"));
            out = result(1, 0, u);
        } else {
            return StubServer.text(400, "unknown tag");
        }
        return json(out);
    }

    StubServer.Resp activate(StubServer.Req req) {
        Store.User u = store.userByEmail(req.p("email"));
        if (u == null || u.activationCode == null || !u.activationCode.equals(req.p("code"))) {
            return StubServer.text(400, "رابط التفعيل غير صالح");
        }
        u.active = 1;
        u.activationCode = null;
        return StubServer.text(200, "تم تفعيل الحساب");
    }

    Store.User newUser(String email, String uname, String password) {
        Store.User u = new Store.User();
        u.id = store.nextId(store.users);
        u.email = email;
        u.uname = uname;
        u.password = password;
        u.img = "http://203.0.113.10/img/user/" + u.id + ".png";
        u.active = 1;
        u.acctype = "0";
        u.account = "0";
        u.AllowWatch = "1";
        u.Active_at = Store.now();
        u.Active_Until = Store.now();
        store.users.add(u);
        return u;
    }

    /** The "user" object: account data, and user_data1/2 = the user's comments and replies. */
    JsonObject userJson(Store.User u) {
        int comments = 0, replies = 0;
        for (Store.Comment c : store.comments) if (c.userid == u.id) comments++;
        for (Store.Reply r : store.replies) if (r.userid == u.id) replies++;
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("uname", u.uname);
        o.addProperty("email", u.email);
        o.addProperty("img", u.img);
        o.addProperty("active", String.valueOf(u.active));
        o.addProperty("blocked", String.valueOf(u.blocked));
        o.addProperty("account", u.account);
        o.addProperty("acctype", u.acctype);
        o.addProperty("user_data1", comments);
        o.addProperty("user_data2", replies);
        o.addProperty("Active_Until", u.Active_Until);
        return o;
    }

    JsonObject result(int success, int error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("error", error);
        return o;
    }

    JsonObject result(int success, int error, Store.User u) {
        JsonObject o = result(success, error);
        o.add("user", userJson(u));
        return o;
    }

    static StubServer.Resp json(JsonObject o) {
        return StubServer.json(o);
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
