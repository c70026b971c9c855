package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (stubs/server): the product's sign-in service (the User/... and Sms/...
 * endpoints). It keeps the accounts registered through it while it runs, logs in a known account
 * with its password, answers an unknown one as unregistered, and sends no SMS: the code is
 * printed on the console with its number. The program sends the number to Sms/send and
 * Sms/verify encrypted with the key its call passes (AES-GCM keyed by the key's SHA-256, as
 * CryptoUtils makes it, with a new IV each time), so the server reads it back with those keys;
 * the other endpoints get it plain. User/vip always answers "not a member".
 */
final class Accounts {
    /** The keys the program's SMS calls encrypt the number with (LoginScreenUtil, LoginActivity). */
    private static final String[] PHONE_KEYS = {"YOUR_16_BYTE_KEY", "<ENCRYPTION_KEY>"};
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
                String to = phone(p.getOrDefault("phone", ""));
                codes.put(code, to);
                System.out.println("SMS code for " + to + ": " + code + " (not sent)");
                Site.reply(exchange, 200, "text/plain", "发送成功: the code is on the stand-in's console");
                return true;
            case "Sms/verify":
                String sign = "-1";
                String checked = phone(p.getOrDefault("phone", ""));
                if (checked.equals(codes.get(p.getOrDefault("code", "")))) {
                    codes.remove(p.get("code"));
                    sign = UUID.randomUUID().toString();
                    signs.put(sign, checked);
                }
                Site.json(exchange, "{\"sign\":\"" + sign + "\"}");
                return true;
            case "User/phonelogin":
                // the code is the sign Sms/verify handed out for this number
                String who = p.getOrDefault("phone", "").trim();
                if (!who.equals(signs.remove(p.getOrDefault("code", "")))) {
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
                if (user == null || !p.getOrDefault("phone", "").trim().equals(codes.remove(p.getOrDefault("code", "")))) {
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

    /** Binds an e-mail address to the account of that key (the binding page); null for an unknown key. */
    JsonObject bindEmail(String key, String email) {
        JsonObject user = account(key);
        if (user != null) {
            user.addProperty("email", email);
        }
        return user;
    }

    /** The number an SMS call sent: decrypted with the first of the program's keys that opens it, else as sent. */
    private static String phone(String sent) {
        for (String key : PHONE_KEYS) {
            try {
                byte[] data = Base64.getDecoder().decode(sent);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                        .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
                return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException | GeneralSecurityException e) {
                // not this key, or not encrypted
            }
        }
        return sent.trim();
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
