// Test code only: gives a user of the backend stand-in paid time. It lies in the stand-in's package to reach its
// store; the stand-in itself has no member, path, setting or data field that does this.
package backend;

public final class PaidTime {
    private PaidTime() {}

    /** Sets a user's membership expiry (epoch seconds). */
    public static void setExpireAt(BackendServer server, String uid, long epochSeconds) {
        synchronized (server.api) {
            Store.User u = server.store.byUid(uid);
            if (u == null) throw new IllegalArgumentException("no user " + uid);
            u.expireAt = epochSeconds;
        }
    }
}
