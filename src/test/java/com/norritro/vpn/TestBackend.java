package com.norritro.vpn;

import backend.BackendServer;
import java.io.IOException;
import java.nio.file.Path;

/** The backend stand-in (stubs/backend) as the Kotlin tests start it. */
public final class TestBackend {
    private final BackendServer server;

    public TestBackend(int port, Path dataFile, Path workDir, String aesKeyBase64) throws IOException {
        server = BackendServer.start(port, dataFile, workDir, aesKeyBase64);
    }

    public void stop() {
        server.stop();
    }

    public void setExpireAt(String uid, long epochSeconds) {
        server.setExpireAt(uid, epochSeconds);
    }

    public void setTokenTtlSeconds(long seconds) {
        server.setTokenTtlSeconds(seconds);
    }

    public String lastEmailCode(String email) {
        return server.lastEmailCode(email);
    }

    public String captchaAnswer(String captchaId) {
        return server.captchaAnswer(captchaId);
    }
}
