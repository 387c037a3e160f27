/*
 * Runs each submitted task at once on the calling thread, without queuing.
 */
package app.session;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute(Runnable runnable) {
        // Any exception thrown by the task reaches the caller of execute directly.
        runnable.run();
    }
}
