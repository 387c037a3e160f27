// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// E-mail codes (registration and password reset): 6 digits, written to the log instead of mailed,
// one code per address and purpose per 60 s, valid 10 minutes, single use.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Mailer {
    static final long RATE_LIMIT_MS = 60 * 1000;
    private static final long LIFETIME_MS = 10 * 60 * 1000;

    private static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final Path logFile;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();

    Mailer(Path logFile) {
        this.logFile = logFile;
    }

    synchronized void log(String line) {
        String text = Instant.now() + " " + line;
        System.out.println(text);
        try {
            Files.writeString(logFile, text + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("cannot write " + logFile + ": " + e);
        }
    }

    /** Makes and "sends" a code; throws RATE_LIMITED when one went to this address less than 60 s ago. */
    synchronized void send(String purpose, String email) {
        String key = purpose + ":" + email.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Code last = codes.get(key);
        if (last != null && now - last.sentAt < RATE_LIMIT_MS) {
            long wait = (RATE_LIMIT_MS - (now - last.sentAt) + 999) / 1000;
            throw new ApiError(429, "RATE_LIMITED", "Too many requests, try again in " + wait + " s");
        }
        String code = String.format("%06d", Crypto.RANDOM.nextInt(1_000_000));
        codes.put(key, new Code(code, now));
        log("MAIL to=" + email + " purpose=" + purpose + " code=" + code);
    }

    /** True when the code matches the last one sent and is still valid; a matching code is used up. */
    synchronized boolean consume(String purpose, String email, String code) {
        String key = purpose + ":" + email.toLowerCase(Locale.ROOT);
        Code c = codes.get(key);
        if (c == null || code == null || System.currentTimeMillis() - c.sentAt > LIFETIME_MS || !c.code.equals(code.trim())) {
            return false;
        }
        // The entry stays (code blanked) so the rate limit still counts from the send.
        codes.put(key, new Code("used", c.sentAt));
        return true;
    }

    /** Test helper: the last code sent to this address for this purpose, read from the log file. */
    String lastCode(String purpose, String email) {
        try {
            String tag = "MAIL to=" + email + " purpose=" + purpose + " code=";
            String found = null;
            for (String line : Files.readAllLines(logFile, StandardCharsets.UTF_8)) {
                int at = line.indexOf(tag);
                if (at >= 0) found = line.substring(at + tag.length()).trim();
            }
            return found;
        } catch (IOException e) {
            return null;
        }
    }
}
