/*
 * Appends one event as a JSON line to a per-day file, running on the logger's background thread.
 * It builds the line, then picks the file name from the event time's local date. On a day change
 * it closes the old writer and loads the new file's current size. A file stops taking lines once
 * its size would pass 32 MiB, and the first successful write to a newly chosen file triggers one
 * prune of the directory. All file state lives in the shared LogWriter, so tasks must run one at a
 * time.
 */
package app.bridge;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LogWriteTask implements Runnable {
    public final LogWriter logWriter;
    public final long time;
    public final String source;
    public final String key;
    public final JSONObject data;

    public LogWriteTask(LogWriter logWriter, long time, String source, String key, JSONObject data) {
        this.logWriter = logWriter;
        this.time = time;
        this.source = source;
        this.key = key;
        this.data = data;
    }

    @Override
    public final void run() {
        JSONObject data = this.data;
        String key = this.key;
        Intrinsics.checkNotNullParameter(key, "k");
        String quotedSource = JSONObject.quote(this.source);
        String quotedKey = JSONObject.quote(key);
        long time = this.time;
        // Line layout is {"t":time,"s":source,"k":key,"d":data}. Source and key are escaped with
        // JSONObject.quote, and data is written through its toString.
        String baris = "{\"t\":" + time + ",\"s\":" + quotedSource + ",\"k\":" + quotedKey + ",\"d\":" + data + "}";
        LogWriter logWriter = this.logWriter;
        logWriter.getClass();
        Intrinsics.checkNotNullParameter(baris, "baris");
        File dir = (File) logWriter.dirProvider.invoke();
        // With no directory, as when external storage is unavailable, the line is dropped and the
        // writer state is left as it was.
        if (dir != null) {
            // The name is the event time's local date, in the zone supplied by zoneProvider and in
            // ISO form, plus ".jsonl".
            String fileName = Instant.ofEpochMilli(time).atZone((ZoneId) logWriter.zoneProvider.invoke()).toLocalDate().toString() + ".jsonl";
            // A different name means a new day. The old writer is closed, ignoring close failures,
            // before any other state changes.
            if (!Intrinsics.areEqual(fileName, logWriter.fileName)) {

                try {
                    BufferedWriter bufferedWriter = logWriter.writer;
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException unused) {
                }
                logWriter.writer = null;

                // The name is kept only once the folder exists, so a failed mkdirs is retried
                // on the next line.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }
                logWriter.fileName = fileName;
                File file = new File(dir, fileName);
                // Counting resumes from the existing file size, so restarting within a day keeps
                // the cap in force.
                long length = file.isFile() ? file.length() : 0L;
                logWriter.size = length;
                // 33554432 bytes is 32 MiB; a file already at the cap takes no more lines.
                logWriter.full = length >= 33554432L;
                // Pruning waits for the first successful write to the new file.
                logWriter.pruneNeeded = true;
            }

            if (!logWriter.full) {
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = baris.concat("\n").getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Size counts UTF-8 bytes including the newline. A line that would cross the cap
                // sets full and is dropped, and every later line for the same file is dropped too.
                // Example: at 33554400 bytes, a 40-byte line would reach 33554440 and is refused.
                if (logWriter.size + bytes.length > 33554432L) {
                    logWriter.full = true;
                    return;
                }
                try {
                    BufferedWriter bufferedWriter = logWriter.writer;
                    if (bufferedWriter == null) {
                        // Opened in append mode, so lines written earlier to the same day's file
                        // are kept.
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true),
                                charset));
                        logWriter.writer = bufferedWriter;
                    }
                    bufferedWriter.write(baris);
                    bufferedWriter.write("\n");
                    // Flushed after each line, so every event reaches the file before the next is
                    // handled.
                    bufferedWriter.flush();
                    logWriter.size += (long) bytes.length;
                    if (logWriter.pruneNeeded) {
                        logWriter.pruneNeeded = false;
                        LogWriter.prune(dir);
                    }
                } catch (IOException unused) {

                    // On a write failure, the writer is closed and cleared so the next line
                    // reopens the file. This line is lost, and size is not advanced.
                    try {
                        BufferedWriter bufferedWriter2 = logWriter.writer;
                        if (bufferedWriter2 != null) {
                            bufferedWriter2.close();
                        }
                    } catch (IOException unused2) {
                    }

                    logWriter.writer = null;
                    return;
                }
            }
        }
    }
}
