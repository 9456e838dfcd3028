/*
 * Thread factory whose threads all share one fixed name and run as daemons, so they never keep the
 * process alive on their own.
 */
package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public DaemonThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "dg-pencatat");
        thread.setDaemon(true);
        return thread;
    }
}
