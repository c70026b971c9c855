package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (stubs/server): the product's sign-in service (the User/... and Sms/...
 * endpoints). It keeps the accounts registered through it while it runs, logs in a known account
 * with its password, answers an unknown one as unregistered, and sends no SMS: the code is
 * printed on the console. Account names and phone numbers are ids as they arrive (the program
 * encrypts some of them): nothing is decoded. User/vip always answers "not a member".
 */
final class Accounts {
    /** An account's profile, as the program stores it (its login cookie), by its key. */
    private final Map<String, JsonObject> byKey = new ConcurrentHashMap<>();
    private final Map<String, String> keyByName = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** SMS codes sent, to the id they were sent to; signs handed out for a checked code. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> signs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    boolean knows(String key) {
        return byKey.containsKey(key);
    }

    /** Answers the account endpoints; false for any other action. */
    boolean handle(String action, Map<String, String> p, HttpExchange exchange) throws IOException {
        switch (action) {
            case "User/captcha":
                JsonObject known = account(keyByName.get(p.getOrDefault("ac", "")));
                if (known == null) {
                    Site.json(exchange, "{\"status\":1,\"detail\":\"not registered\"}");
                } else {
                    Site.json(exchange, "{\"validity\":1,\"img\":\"" + known.get("avatar").getAsString() + "\"}");
                }
                return true;
            case "User/register":
                String name = p.getOrDefault("tel", "");
                if (name.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    status(exchange, -1, "a phone and a password are needed", null);
                } else if (keyByName.containsKey(name)) {
                    status(exchange, 1, "already registered", null);
                } else {
                    JsonObject user = create(p.getOrDefault("nickname", name), "phone", name);
                    passwords.put(name, p.get("password"));
                    status(exchange, 0, "registered", user);
                }
                return true;
            case "User/login":
                String phone = p.getOrDefault("phone", "");
                if (!keyByName.containsKey(phone)) {
                    status(exchange, 1, "not registered", null);
                } else if (!p.getOrDefault("password", "").equals(passwords.get(phone))) {
                    status(exchange, 2, "wrong password", null);
                } else {
                    status(exchange, 0, "logged in", account(keyByName.get(phone)));
                }
                return true;
            case "Sms/send":
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(code, p.getOrDefault("phone", ""));
                System.out.println("SMS code for " + p.get("phone") + ": " + code + " (not sent)");
                Site.reply(exchange, 200, "text/plain", "发送成功: the code is on the stand-in's console");
                return true;
            case "Sms/verify":
                String sign = "-1";
                if (p.getOrDefault("phone", "").equals(codes.get(p.getOrDefault("code", "")))) {
                    codes.remove(p.get("code"));
                    sign = UUID.randomUUID().toString();
                    signs.put(sign, p.get("phone"));
                }
                Site.json(exchange, "{\"sign\":\"" + sign + "\"}");
                return true;
            case "User/phonelogin":
                // the code is the sign Sms/verify handed out
                String who = p.getOrDefault("phone", "");
                if (signs.remove(p.getOrDefault("code", "")) == null) {
                    status(exchange, 2, "code not checked", null);
                } else if (!keyByName.containsKey(who)) {
                    status(exchange, 1, "not registered", null);
                } else {
                    status(exchange, 0, "logged in", account(keyByName.get(who)));
                }
                return true;
            case "User/verifyphone":
                JsonObject user = account(p.get("key"));
                String bound = keyByName.get(p.getOrDefault("phone", ""));
                if (user == null || codes.remove(p.getOrDefault("code", "")) == null) {
                    status(exchange, 2, "wrong code", null);
                } else if (bound != null && !bound.equals(p.get("key"))) {
                    status(exchange, 1, "bound to another account", null);
                } else {
                    user.addProperty("phone", p.get("phone"));
                    keyByName.put(p.get("phone"), p.get("key"));
                    status(exchange, 0, "bound", user);
                }
                return true;
            case "User/qqlogin":
                String qq = "qq:" + p.getOrDefault("qqkey", "");
                JsonObject qqUser = account(keyByName.get(qq));
                if (qqUser == null) {
                    qqUser = create("QQ user", "qq", qq);
                    qqUser.addProperty("avatar", p.getOrDefault("img", ""));
                }
                status(exchange, 0, "logged in", qqUser);
                return true;
            case "User/qqbind":
            case "User/editimg":
            case "User/editname":
                JsonObject self = account(p.get("cookie"));
                if (self == null) {
                    status(exchange, -1, "login invalid", null);
                    return true;
                }
                if (action.equals("User/qqbind")) {
                    self.addProperty("qq", p.getOrDefault("qqkey", ""));
                    keyByName.put("qq:" + p.get("qqkey"), p.get("cookie"));
                } else if (action.equals("User/editimg")) {
                    self.addProperty("avatar", p.getOrDefault("img", ""));
                } else {
                    self.addProperty("nickname", p.getOrDefault("nickname", ""));
                }
                status(exchange, 0, "saved", self);
                return true;
            case "User/wxlogin":
            case "User/wxbind":
                // confirmed only by scanning the code with WeChat, which nothing here does
                Site.json(exchange, "{\"state\":\"wait\"}");
                return true;
            case "User/vip":
                JsonObject member = account(p.get("cookie"));
                if (member == null) {
                    status(exchange, -1, "login invalid", null);
                } else {
                    JsonObject vip = new JsonObject();
                    vip.addProperty("validity", 0);
                    vip.addProperty("overdue", "0");
                    vip.addProperty("detail", "not a member");
                    vip.addProperty("cookie", member.toString());
                    Site.json(exchange, vip.toString());
                }
                return true;
            default:
                return false;
        }
    }

    private JsonObject account(String key) {
        return key == null ? null : byKey.get(key);
    }

    private JsonObject create(String nickname, String field, String name) {
        String key = UUID.randomUUID().toString().replace("-", "");
        JsonObject user = new JsonObject();
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", "https://api.browser.example/static/images/avatar_" + key + ".png");
        user.addProperty(field, name);
        user.addProperty("key", key);
        user.addProperty("mkey", key);
        user.addProperty("cookie", key);
        byKey.put(key, user);
        keyByName.put(name, key);
        return user;
    }

    /** {"status":…,"detail":…,"cookie":"<the profile>"}: the program stores the profile. */
    private static void status(HttpExchange exchange, int status, String detail, JsonObject user) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("detail", detail);
        if (user != null) {
            reply.addProperty("cookie", user.toString());
        }
        Site.json(exchange, reply.toString());
    }
}
