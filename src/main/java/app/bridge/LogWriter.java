/*
 * Holds the state of a daily .jsonl log writer and removes surplus log files from a directory.
 */
package app.bridge;

import kotlin.text.Regex;
import java.io.BufferedWriter;
import java.io.File;
import java.util.Arrays;
import kotlin.jvm.functions.Function0;

/**
 * Status penulis log berkas harian "YYYY-MM-DD.jsonl" beserta pembersih
 * berkas log lama.
 */
public final class LogWriter {
    /**
     * Accepts names made of four, two and two digits joined by hyphens, followed by .jsonl.
     */
    public static final Regex FILE_NAME_PATTERN = new Regex("^\\d{4}-\\d{2}-\\d{2}\\.jsonl$");
    public String fileName;
    public BufferedWriter writer;
    public long size;
    public boolean pruneNeeded;
    public boolean full;
    public final ContextDirProvider dirProvider;
    public final Function0 zoneProvider;

    public LogWriter(ContextDirProvider dirProvider) {
        this.dirProvider = dirProvider;
        // ConstantProvider kind 2 returns the current ZoneId.systemDefault() each time it is
        // invoked.
        this.zoneProvider = new ConstantProvider(2);
    }

    // Urutkan berkas log, sisakan tiga yang pertama, hapus sisanya.
    public static void prune(File dir) {
        // A null listing, for example when the directory is missing, deletes nothing.
        File[] logs = dir.listFiles(new LogFileFilter());
        if (logs != null) {
            if (logs.length > 1) {
                Arrays.sort(logs, new FileNameComparator());
            }
            // Files from index 3 onward in the sorted order are deleted, and failed deletes are
            // ignored.
            for (int i = 3; i < logs.length; i++) {
                logs[i].delete();
            }
        }
    }
}
