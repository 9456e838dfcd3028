/*
 * Accepts only regular files whose whole name matches LogWriter's file-name pattern; directories
 * and other names are rejected.
 */
package app.bridge;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class LogFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        if (file.isFile()) {
            Regex pattern = LogWriter.FILE_NAME_PATTERN;
            String name = file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // matches requires the entire name to fit the pattern, not just part of it.
            if (pattern.matches(name)) {
                return true;
            }
        }
        return false;
    }
}
