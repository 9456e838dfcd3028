package app.bridge;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        // Accepts only regular files whose name matches LogWriter.FILE_NAME_PATTERN; directories
        // never pass.
        if (file.isFile()) {
            b1.e_2 pattern = LogWriter.FILE_NAME_PATTERN;
            String name = file.getName();
            u0.g_2.d(name, "getName(...)");
            if (pattern.c(name)) {
                return true;
            }
        }
        return false;
    }
}
