// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// The /api/ endpoints. Paths, field names and units follow the app's request classes and coroutines.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Api {
    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z0-9_]{3,32}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private static final Set<String> AUTH_ROUTES = Set.of("GET /api/user/disconnect-signal", "POST /api/user/google/bind",
        "POST /api/user/google/unbind", "GET /api/user/google/status", "POST /api/user/set-password",
        "POST /api/user/change-password", "POST /api/user/activate", "GET /api/user/status", "GET /api/user/config",
        "GET /api/user/unbind-status", "POST /api/user/unbind-device");

    private final BackendServer s;

    Api(BackendServer s) {
        this.s = s;
    }

    /** Returns a Map (sent as JSON) or a String (sent as text/plain); errors are thrown as ApiError. */
    synchronized Object handle(String method, String path, Map<String, String> q, Map<String, Object> b, HttpExchange ex) {
        String route = method + " " + path;
        switch (route) {
            case "GET /api/captcha": return s.captchas.create();
            case "POST /api/user/account-register/email-code": return emailCode(b);
            case "POST /api/user/account-register": return accountRegister(b);
            case "POST /api/user/account-login": return accountLogin(b);
            case "POST /api/user/register": return deviceRegister(b);
            case "POST /api/user/token/refresh": return refresh(b);
            case "POST /api/user/google-login": return googleLogin(b);
            case "POST /api/user/forgot-password":
                return b.containsKey("resetCode") || b.containsKey("newPassword") ? resetPassword(b) : requestReset(b);
            case "POST /api/user/forgot-password/request": return requestReset(b);
            case "GET /api/app-version/latest": return versionInfo(ex);
            case "GET /api/hosts": return s.data.hostsText();
            default:
        }
        if (!AUTH_ROUTES.contains(route)) throw new ApiError(404, "NOT_FOUND", "No such endpoint: " + route);
        Store.User u = auth(ex);
        if (route.equals("GET /api/user/disconnect-signal")) return disconnectSignal(u, q);
        checkBan(u);
        switch (route) {
            case "POST /api/user/google/bind": return googleBind(u, b);
            case "POST /api/user/google/unbind": return googleUnbind(u, b);
            case "GET /api/user/google/status":
                return Json.obj("bound", u.googleSub != null, "email_masked", mask(u.googleEmail),
                    "bound_at", u.googleBoundAt, "has_password", u.hasPassword());
            case "POST /api/user/set-password": return setPassword(u, b);
            case "POST /api/user/change-password": return changePassword(u, b);
            case "POST /api/user/activate":
                throw new ApiError(400, "INVALID_CODE", "Invalid activation code");
            case "GET /api/user/status": return status(u, q);
            case "GET /api/user/config": return config(ex);
            case "GET /api/user/unbind-status": return unbindStatus(u);
            default: return unbindDevice(u, b);
        }
    }

    // ---- helpers ----

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    private static String required(Map<String, Object> b, String key) {
        String v = Json.str(b, key);
        if (v.isEmpty()) throw new ApiError(400, "INVALID_REQUEST", "Missing field: " + key);
        return v;
    }

    private static void checkNewPassword(String password) {
        if (password.length() < 6) throw new ApiError(400, "INVALID_PASSWORD", "The password must have at least 6 characters");
    }

    /** Checks the captcha when the request carries one (captchaId or captchaCode). */
    private void captcha(Map<String, Object> b) {
        String id = Json.str(b, "captchaId");
        String code = Json.str(b, "captchaCode");
        if (id.isEmpty() && code.isEmpty()) return;
        if (!s.captchas.check(id, code)) throw new ApiError(400, "CAPTCHA_INVALID", "Wrong or expired captcha");
    }

    /** Checks the account password when the account has one. */
    private static void checkPassword(Store.User u, Map<String, Object> b) {
        if (!u.hasPassword()) return;
        String pw = Json.str(b, "password");
        if (pw.isEmpty()) throw new ApiError(400, "PASSWORD_REQUIRED", "Password required");
        if (!Crypto.checkPassword(pw, u.passwordHash)) throw new ApiError(400, "INVALID_PASSWORD", "Wrong password");
    }

    static String mask(String email) {
        if (email == null || email.indexOf('@') < 0) return "";
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, Math.max(1, at - 1))) + "***" + email.substring(at);
    }

    private Store.User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
        Store.User u = s.store.byUid(s.crypto.verifyToken(token, true));
        if (u == null) throw new ApiError(401, "UNAUTHORIZED", "Token expired or invalid, please log in again");
        return u;
    }

    private boolean banned(Store.User u) {
        Map<String, Object> f = s.data.userFlags(u.uid, u.username);
        long until = Json.num(f, "bannedUntil");
        return Json.bool(f, "banned") && (until == 0 || until > nowSec());
    }

    private void checkBan(Store.User u) {
        if (!banned(u)) return;
        Map<String, Object> f = s.data.userFlags(u.uid, u.username);
        String reason = Json.str(f, "banReason");
        throw new ApiError(403, "BANNED", reason.isEmpty() ? "Account banned" : "Account banned: " + reason)
            .with("banned", true).with("bannedUntil", Json.num(f, "bannedUntil")).with("banReason", reason);
    }

    private boolean trafficExceeded(Store.User u) {
        Map<String, Object> f = s.data.userFlags(u.uid, u.username);
        long limit = Json.num(f, "totalBytesLimit");
        return limit > 0 && Json.num(f, "uploadBytes") + Json.num(f, "downloadBytes") >= limit;
    }

    /** One account per device, one device per account (anonymous device accounts aside). */
    private void checkDeviceFree(String deviceId, Store.User self) {
        Store.User other = s.store.boundAccount(deviceId);
        if (other != null && other != self) {
            throw new ApiError(409, "DEVICE_ALREADY_REGISTERED", "This device is already bound to another account");
        }
    }

    private void bindDevice(Store.User u, String deviceId, String deviceName) {
        if (u.deviceId != null && !u.deviceId.equals(deviceId)) {
            throw new ApiError(409, "DEVICE_BOUND_ELSEWHERE", "This account is bound to another device; unbind that device first");
        }
        checkDeviceFree(deviceId, u);
        if (u.deviceId == null) {
            u.deviceId = deviceId;
            u.deviceToken = Crypto.randomHex(24);
            s.mailer.log("DEVICE bound uid=" + u.uid + " deviceId=" + deviceId);
        }
        if (!deviceName.isEmpty()) u.deviceName = deviceName;
    }

    private Map<String, Object> session(Store.User u) {
        s.store.save();
        return Json.obj("uid", u.uid, "expireAt", u.expireAt, "token", s.crypto.issueToken(u.uid, s.tokenTtlSeconds()),
            "deviceToken", u.deviceToken);
    }

    private static String baseOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host;
    }

    // ---- accounts ----

    private Map<String, Object> emailCode(Map<String, Object> b) {
        String email = required(b, "email");
        if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "INVALID_EMAIL", "Invalid e-mail address");
        captcha(b);
        if (s.store.byEmail(email) != null) {
            throw new ApiError(409, "EMAIL_ALREADY_REGISTERED", "This e-mail address is already registered");
        }
        s.mailer.send("register", email);
        return Json.obj("sent", true, "message", "A code was sent to " + mask(email));
    }

    private Map<String, Object> accountRegister(Map<String, Object> b) {
        String username = required(b, "username");
        String password = required(b, "password");
        String email = required(b, "email");
        String emailCode = required(b, "emailCode");
        String deviceId = required(b, "deviceId");
        if (!USERNAME.matcher(username).matches()) {
            throw new ApiError(400, "INVALID_USERNAME", "The username must be 3-32 letters, digits or '_'");
        }
        checkNewPassword(password);
        if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "INVALID_EMAIL", "Invalid e-mail address");
        captcha(b);
        if (s.store.byEmail(email) != null) {
            throw new ApiError(409, "EMAIL_ALREADY_REGISTERED", "This e-mail address is already registered");
        }
        if (s.store.byLogin(username) != null) {
            throw new ApiError(409, "USERNAME_TAKEN", "This username is taken");
        }
        checkDeviceFree(deviceId, null);
        if (!s.mailer.consume("register", email, emailCode)) {
            throw new ApiError(400, "INVALID_EMAIL_CODE", "Wrong or expired e-mail code");
        }
        Store.User u = s.store.create(Store.ACCOUNT);
        u.username = username;
        u.email = email;
        u.passwordHash = Crypto.hashPassword(password);
        bindDevice(u, deviceId, "");
        s.mailer.log("ACCOUNT registered uid=" + u.uid + " username=" + username);
        return session(u);
    }

    private Map<String, Object> accountLogin(Map<String, Object> b) {
        String username = required(b, "username");
        String password = required(b, "password");
        String deviceId = required(b, "deviceId");
        captcha(b);
        Store.User u = s.store.byLogin(username);
        if (u == null || !Crypto.checkPassword(password, u.passwordHash)) {
            throw new ApiError(400, "INVALID_CREDENTIALS", "Wrong username or password");
        }
        bindDevice(u, deviceId, "");
        return session(u);
    }

    /** Anonymous device account, keyed by deviceId; an existing one is returned for its deviceToken or password. */
    private Map<String, Object> deviceRegister(Map<String, Object> b) {
        String deviceId = required(b, "deviceId");
        String password = Json.str(b, "password");
        String deviceToken = Json.str(b, "deviceToken");
        Store.User u = s.store.deviceAccount(deviceId);
        if (u != null) {
            boolean tokenOk = !deviceToken.isEmpty() && deviceToken.equals(u.deviceToken);
            boolean passwordOk = u.hasPassword() && Crypto.checkPassword(password, u.passwordHash);
            if (!tokenOk && !passwordOk) {
                throw new ApiError(409, "DEVICE_ALREADY_REGISTERED", "This device is already registered");
            }
            return session(u);
        }
        u = s.store.create(Store.DEVICE);
        if (!password.isEmpty()) u.passwordHash = Crypto.hashPassword(password);
        u.deviceId = deviceId;
        u.deviceToken = Crypto.randomHex(24);
        u.deviceName = Store.blankToNull(Json.str(b, "deviceName"));
        s.mailer.log("DEVICE registered uid=" + u.uid + " deviceId=" + deviceId);
        return session(u);
    }

    private Map<String, Object> refresh(Map<String, Object> b) {
        String uid = Json.str(b, "uid");
        String tokenUid = s.crypto.verifyToken(Json.str(b, "token"), false);
        Store.User u = s.store.byUid(uid);
        String deviceId = Json.str(b, "deviceId");
        if (u == null || !uid.equals(tokenUid) || u.deviceToken == null || !u.deviceToken.equals(Json.str(b, "deviceToken"))
            || (!deviceId.isEmpty() && !deviceId.equals(u.deviceId))) {
            throw new ApiError(401, "UNAUTHORIZED", "Token refresh refused, please log in again");
        }
        return Json.obj("token", s.crypto.issueToken(u.uid, s.tokenTtlSeconds()), "expireAt", u.expireAt);
    }

    private Map<String, Object> requestReset(Map<String, Object> b) {
        String username = required(b, "username");
        captcha(b);
        Store.User u = s.store.byLogin(username);
        if (u == null || u.email == null) throw new ApiError(404, "USER_NOT_FOUND", "No account with an e-mail address for this name");
        s.mailer.send("reset", u.email);
        return Json.obj("sent", true, "message", "A reset code was sent to " + mask(u.email));
    }

    private Map<String, Object> resetPassword(Map<String, Object> b) {
        String username = required(b, "username");
        String code = required(b, "resetCode");
        String newPassword = required(b, "newPassword");
        checkNewPassword(newPassword);
        captcha(b);
        Store.User u = s.store.byLogin(username);
        if (u == null || u.email == null || !s.mailer.consume("reset", u.email, code)) {
            throw new ApiError(400, "INVALID_RESET_CODE", "Wrong or expired reset code");
        }
        u.passwordHash = Crypto.hashPassword(newPassword);
        s.store.save();
        s.mailer.log("PASSWORD reset uid=" + u.uid);
        return Json.obj("success", true);
    }

    private Map<String, Object> setPassword(Store.User u, Map<String, Object> b) {
        String pw = Json.str(b, "password").isEmpty() ? required(b, "newPassword") : Json.str(b, "password");
        if (u.hasPassword()) throw new ApiError(400, "PASSWORD_ALREADY_SET", "A password is already set; use change password");
        checkNewPassword(pw);
        u.passwordHash = Crypto.hashPassword(pw);
        s.store.save();
        return Json.obj("success", true);
    }

    private Map<String, Object> changePassword(Store.User u, Map<String, Object> b) {
        String oldPassword = required(b, "oldPassword");
        String newPassword = required(b, "newPassword");
        if (!Crypto.checkPassword(oldPassword, u.passwordHash)) {
            throw new ApiError(400, "INVALID_PASSWORD", "The old password is wrong").with("success", false);
        }
        try {
            checkNewPassword(newPassword);
        } catch (ApiError e) {
            throw e.with("success", false);
        }
        u.passwordHash = Crypto.hashPassword(newPassword);
        s.store.save();
        return Json.obj("success", true);
    }

    // ---- Google (the ID token's payload is trusted: Google's signature check can't be had here) ----

    private static Map<String, Object> idToken(Map<String, Object> b) {
        Map<String, Object> p = Crypto.payload(required(b, "idToken"));
        if (p == null || Json.str(p, "sub").isEmpty()) throw new ApiError(400, "INVALID_ID_TOKEN", "Invalid Google ID token");
        return p;
    }

    private Map<String, Object> googleLogin(Map<String, Object> b) {
        Map<String, Object> p = idToken(b);
        String deviceId = required(b, "deviceId");
        String sub = Json.str(p, "sub");
        Store.User u = s.store.byGoogleSub(sub);
        boolean isNew = u == null;
        if (isNew) {
            checkDeviceFree(deviceId, null);
            u = s.store.create(Store.GOOGLE);
            u.googleSub = sub;
            u.googleEmail = Store.blankToNull(Json.str(p, "email"));
            u.googleBoundAt = System.currentTimeMillis();
            s.mailer.log("GOOGLE account created uid=" + u.uid + " sub=" + sub);
        }
        bindDevice(u, deviceId, Json.str(b, "deviceName"));
        Map<String, Object> r = session(u);
        return Json.obj("uid", u.uid, "token", r.get("token"), "expire_at", u.expireAt, "device_token", u.deviceToken,
            "is_new_user", isNew, "google", Json.obj("email_masked", mask(u.googleEmail)));
    }

    private Map<String, Object> googleBind(Store.User u, Map<String, Object> b) {
        Map<String, Object> p = idToken(b);
        String sub = Json.str(p, "sub");
        Store.User other = s.store.byGoogleSub(sub);
        if (other == u) throw new ApiError(409, "ALREADY_BOUND_SAME", "This Google account is already bound to you");
        if (other != null) throw new ApiError(409, "ALREADY_BOUND_OTHER", "This Google account is bound to another user");
        if (u.googleSub != null) throw new ApiError(409, "GOOGLE_ALREADY_BOUND", "Unbind your current Google account first");
        checkPassword(u, b);
        u.googleSub = sub;
        u.googleEmail = Store.blankToNull(Json.str(p, "email"));
        u.googleBoundAt = System.currentTimeMillis();
        s.store.save();
        return Json.obj("success", true, "bound", true, "google", Json.obj("email_masked", mask(u.googleEmail)));
    }

    private Map<String, Object> googleUnbind(Store.User u, Map<String, Object> b) {
        if (u.googleSub == null) throw new ApiError(400, "NOT_BOUND", "No Google account is bound");
        if (!u.hasPassword()) {
            throw new ApiError(400, "UNBIND_RESTRICTED", "Set a password first: Google is this account's only sign-in");
        }
        checkPassword(u, b);
        u.googleSub = null;
        u.googleEmail = null;
        u.googleBoundAt = 0;
        s.store.save();
        return Json.obj("success", true);
    }

    // ---- status, config, signals ----

    private static void checkUid(Store.User u, Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        if (!uid.isEmpty() && !uid.equals(u.uid)) throw new ApiError(400, "UID_MISMATCH", "uid does not match the token");
    }

    private Map<String, Object> status(Store.User u, Map<String, String> q) {
        checkUid(u, q);
        Map<String, Object> f = s.data.userFlags(u.uid, u.username);
        long up = Json.num(f, "uploadBytes");
        long down = Json.num(f, "downloadBytes");
        boolean banned = banned(u);
        return Json.obj("uid", u.uid, "expireAt", u.expireAt, "expired", u.expireAt * 1000 <= System.currentTimeMillis(),
            "enabled", !banned, "banned", banned, "bannedUntil", Json.num(f, "bannedUntil"), "banReason", Json.str(f, "banReason"),
            "uploadBytes", up, "downloadBytes", down, "totalBytesLimit", Json.num(f, "totalBytesLimit"),
            "trafficExceeded", trafficExceeded(u), "totalUsed", up + down);
    }

    private Map<String, Object> versionInfo(HttpExchange ex) {
        Map<String, Object> v = s.data.latestVersion();
        String name = s.data.downloadName();
        return Json.obj("version", Json.str(v, "version"), "downloadUrl", name.isEmpty() ? "" : baseOf(ex) + "/download/" + name,
            "forceUpdate", Json.bool(v, "forceUpdate"), "updateMessage", Json.str(v, "updateMessage"),
            "sha256Hash", s.data.downloadSha256());
    }

    private Map<String, Object> config(HttpExchange ex) {
        Map<String, Object> v = versionInfo(ex);
        Map<String, Object> app = Json.obj("latestVersion", v.get("version"), "downloadUrl", v.get("downloadUrl"),
            "forceUpdate", v.get("forceUpdate"), "updateMessage", v.get("updateMessage"), "sha256Hash", v.get("sha256Hash"));
        Map<String, Object> plain = Json.obj("version", s.data.configVersion(), "app", app, "servers", s.data.nodes(),
            "notifications", s.data.notifications());
        return Json.obj("data", Crypto.encryptConfig(Json.write(plain), s.aesKey));
    }

    private Map<String, Object> disconnectSignal(Store.User u, Map<String, String> q) {
        checkUid(u, q);
        long lastCheck;
        try {
            lastCheck = Long.parseLong(q.getOrDefault("lastCheck", "0"));
        } catch (NumberFormatException e) {
            lastCheck = 0;
        }
        // The kick flag is about too many devices on one account; paid time that ran out since the last check
        // ends the session too.
        String reason = "";
        if (banned(u)) reason = "banned";
        else if (trafficExceeded(u)) reason = "traffic_exceeded";
        else if (s.data.kickAt(u.uid, u.username) > lastCheck) reason = "max_devices";
        else if (u.expireAt > lastCheck / 1000 && u.expireAt <= nowSec()) reason = "membership_expired";
        return Json.obj("disconnect", !reason.isEmpty(), "reason", reason);
    }

    // ---- device unbinding with a cooldown (times in epoch seconds) ----

    private Map<String, Object> unbindStatus(Store.User u) {
        long next = u.lastUnbindAt > 0 ? u.lastUnbindAt + s.unbindCooldownSeconds() : 0;
        long remaining = Math.max(0, next - nowSec());
        return Json.obj("canUnbind", u.deviceId != null && remaining == 0, "lastUnbindAt", u.lastUnbindAt,
            "nextUnbindAt", next, "remainingSeconds", remaining);
    }

    private Map<String, Object> unbindDevice(Store.User u, Map<String, Object> b) {
        String deviceId = required(b, "deviceId");
        if (u.deviceId == null) throw new ApiError(400, "NOT_BOUND", "No device is bound to this account");
        if (!u.deviceId.equals(deviceId)) throw new ApiError(400, "DEVICE_MISMATCH", "This is not the account's bound device");
        Map<String, Object> st = unbindStatus(u);
        long remaining = Json.num(st, "remainingSeconds");
        if (remaining > 0) {
            long next = Json.num(st, "nextUnbindAt");
            throw new ApiError(400, "UNBIND_COOLDOWN", "Unbinding is possible again at " + Instant.ofEpochSecond(next)
                + " (in " + remaining + " s)").with("nextUnbindAt", next).with("remainingSeconds", remaining);
        }
        checkPassword(u, b);
        u.deviceId = null;
        u.deviceToken = null;
        u.lastUnbindAt = nowSec();
        s.store.save();
        s.mailer.log("DEVICE unbound uid=" + u.uid + " deviceId=" + deviceId);
        return Json.obj("success", true, "message", "Device unbound");
    }
}
