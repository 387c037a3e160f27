// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// Its crypto: HS256 JWTs, salted PBKDF2 password hashes, AES-GCM for the config payload, random ids.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder URL = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder URL_DEC = Base64.getUrlDecoder();
    private static final String HEADER = URL.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final byte[] jwtSecret;

    Crypto(byte[] jwtSecret) {
        this.jwtSecret = jwtSecret;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String sha256Hex(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JWT (HS256): payload {"uid", "iat", "exp"} ----

    String issueToken(String uid, long ttlSeconds) {
        long now = System.currentTimeMillis() / 1000;
        String payload = URL.encodeToString(Json.write(Json.obj("uid", uid, "iat", now, "exp", now + ttlSeconds))
            .getBytes(StandardCharsets.UTF_8));
        return HEADER + "." + payload + "." + sign(HEADER + "." + payload);
    }

    /** Returns the token's uid when the signature is valid (and, if asked, it has not expired); else null. */
    String verifyToken(String token, boolean checkExpiry) {
        if (token == null) return null;
        String[] p = token.split("\\.");
        if (p.length != 3) return null;
        if (!MessageDigest.isEqual(sign(p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII),
            p[2].getBytes(StandardCharsets.US_ASCII))) return null;
        Map<String, Object> payload = payload(token);
        if (payload == null) return null;
        if (checkExpiry && Json.num(payload, "exp") <= System.currentTimeMillis() / 1000) return null;
        String uid = Json.str(payload, "uid");
        return uid.isEmpty() ? null : uid;
    }

    /** Payload of a JWT-shaped string, without any signature check (also used for the Google ID token). */
    static Map<String, Object> payload(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length < 2) return null;
            return Json.parseObject(new String(URL_DEC.decode(p[1]), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return URL.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- passwords: "pbkdf2$<iterations>$<salt b64>$<hash b64>" ----

    static String hashPassword(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return "pbkdf2$20000$" + Base64.getEncoder().encodeToString(salt) + "$"
            + Base64.getEncoder().encodeToString(pbkdf2(password, salt, 20000));
    }

    static boolean checkPassword(String password, String stored) {
        if (stored == null || password == null) return false;
        String[] p = stored.split("\\$");
        if (p.length != 4) return false;
        byte[] expected = Base64.getDecoder().decode(p[3]);
        return MessageDigest.isEqual(expected, pbkdf2(password, Base64.getDecoder().decode(p[2]), Integer.parseInt(p[1])));
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- AES-GCM: Base64(IV(12) || ciphertext+tag(16)), AES-256, UTF-8 plaintext ----

    static String encryptConfig(String plaintext, byte[] key) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
