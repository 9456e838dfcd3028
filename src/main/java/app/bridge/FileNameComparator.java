/*
 * Orders File objects by name, highest first, by comparing the second name to the first.
 */
package app.bridge;

import java.io.File;
import java.util.Comparator;

/** Mengurutkan berkas menurut nama secara menurun. */
public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        String secondName = ((File) second).getName();
        String firstName = ((File) first).getName();
        if (secondName == firstName) {
            return 0;
        }
        if (secondName == null) {
            return -1;
        }
        if (firstName == null) {
            return 1;
        }
        // Example: compare("a.jsonl", "b.jsonl") is positive, so "b.jsonl" sorts before "a.jsonl".
        return secondName.compareTo(firstName);
    }
}
