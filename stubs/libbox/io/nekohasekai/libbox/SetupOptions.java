// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

/** Paths and settings given to {@link Libbox#setup}. */
public final class SetupOptions {
    private String basePath;
    private String workingPath;
    private String tempPath;
    private boolean fixAndroidStack;
    private int commandServerListenPort;
    private int logMaxLines;
    private boolean debug;
    private String crashReportSource;

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getWorkingPath() {
        return workingPath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public boolean getFixAndroidStack() {
        return fixAndroidStack;
    }

    public void setFixAndroidStack(boolean fixAndroidStack) {
        this.fixAndroidStack = fixAndroidStack;
    }

    public int getCommandServerListenPort() {
        return commandServerListenPort;
    }

    public void setCommandServerListenPort(int commandServerListenPort) {
        this.commandServerListenPort = commandServerListenPort;
    }

    public int getLogMaxLines() {
        return logMaxLines;
    }

    public void setLogMaxLines(int logMaxLines) {
        this.logMaxLines = logMaxLines;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getCrashReportSource() {
        return crashReportSource;
    }

    public void setCrashReportSource(String crashReportSource) {
        this.crashReportSource = crashReportSource;
    }
}
