/*
 * Records named events to logcat and, once init has run, to daily files through a single
 * background thread. log stamps and sanitizes the data on the caller's thread. It then hands a
 * LogWriteTask to the one-thread executor, so file lines are written in call order, one at a time.
 * logWriter is shared state set by init; until then events reach only logcat.
 */
package app.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import theme.store.ThemeStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class EventLogger {
    public static final EventLogger INSTANCE;
    public static volatile LogWriter logWriter;
    public static final ScheduledExecutorService executor;
    public static final ThemeStore rateLimiter;

    public static void log(String source, String k, JSONObject v) {
        Intrinsics.checkNotNullParameter(k, "k");
        // Taken before queuing, so the stored time and the chosen day file reflect when the event
        // was logged, not when the background thread runs.
        long timestamp = System.currentTimeMillis();
        // A null payload is written as an empty object, so each line has an object under "d".
        JSONObject data = v == null ? new JSONObject() : JsonSanitizer.sanitizeObject(v, 0);
        LogWriter writer;
        LogWriteTask task;
        ScheduledExecutorService scheduledExecutorService;
        Log.i("DGHP", source + " " + k);
        // Read once into a local, so the null check and the queued task see the same writer even
        // if init runs concurrently.
        writer = logWriter;
        if (writer != null){
            try {
                // Penulisan berkas dilakukan di thread latar.
                scheduledExecutorService = executor;
                task = new LogWriteTask(writer, timestamp, source, k, data);
                // A failure to queue, such as a rejected task, is swallowed. Logging never throws
                // to the caller, and that line is simply lost.
                scheduledExecutorService.execute(task);
            } catch (RuntimeException unused) {}
        }
    }

    public static void logNative(String k, JSONObject v) {
        Intrinsics.checkNotNullParameter(k, "k");
        log("native", k, v);
    }

    /**
     * Synchronized, and returns early once a writer exists, so repeated calls create only one
     * writer. The writer's directory comes from the application context's external "ukur" folder,
     * looked up again on each write.
     */
    public final synchronized void init(ContextWrapper contextWrapper) {
        LogWriter logWriterCreate;
        if (logWriter != null) return;
        Context applicationContext = contextWrapper.getApplicationContext();
        logWriterCreate = new LogWriter(new ContextDirProvider(applicationContext, 0));
        logWriter = logWriterCreate;
    }

    static {
        INSTANCE = new EventLogger();
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        Intrinsics.checkNotNullExpressionValue(service, "newSingleThreadScheduledExecutor(...)");
        executor = service;
        rateLimiter = new ThemeStore(2);
    }
}
