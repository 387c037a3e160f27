// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// Image captchas: random text drawn into a PNG; each answer is checked once (case-insensitive) and expires.
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Captchas {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long LIFETIME_MS = 5 * 60 * 1000;

    private static final class Entry {
        final String answer;
        final long expiresAt;

        Entry(String answer, long expiresAt) {
            this.answer = answer;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Entry> pending = new ConcurrentHashMap<>();

    /** Returns {captchaId, base64Image} with a "data:image/png;base64," URI. */
    Map<String, Object> create() {
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < 4; k++) text.append(ALPHABET.charAt(Crypto.RANDOM.nextInt(ALPHABET.length())));
        String id = Crypto.randomHex(12);
        long now = System.currentTimeMillis();
        pending.values().removeIf(e -> e.expiresAt < now);
        pending.put(id, new Entry(text.toString(), now + LIFETIME_MS));
        return Json.obj("captchaId", id, "base64Image", "data:image/png;base64," + draw(text.toString()));
    }

    /** Consumes the captcha: a second check of the same id fails. */
    boolean check(String id, String answer) {
        Entry e = id == null ? null : pending.remove(id);
        return e != null && e.expiresAt >= System.currentTimeMillis() && answer != null
            && e.answer.equalsIgnoreCase(answer.trim());
    }

    /** Test helper: the answer of a still pending captcha, or null. */
    String answer(String id) {
        Entry e = pending.get(id);
        return e == null ? null : e.answer;
    }

    private static String draw(String text) {
        int w = 120, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 245, 240));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1.2f));
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(150 + Crypto.RANDOM.nextInt(80), 150 + Crypto.RANDOM.nextInt(80), 150 + Crypto.RANDOM.nextInt(80)));
            g.drawLine(Crypto.RANDOM.nextInt(w), Crypto.RANDOM.nextInt(h), Crypto.RANDOM.nextInt(w), Crypto.RANDOM.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int k = 0; k < text.length(); k++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(12 + k * 26, 30);
            c.rotate((Crypto.RANDOM.nextDouble() - 0.5) * 0.6);
            c.setColor(new Color(Crypto.RANDOM.nextInt(100), Crypto.RANDOM.nextInt(100), Crypto.RANDOM.nextInt(120)));
            c.drawString(String.valueOf(text.charAt(k)), 0, 0);
            c.dispose();
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
