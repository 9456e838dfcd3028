package app.bridge;

import java.io.File;
import java.util.Comparator;

/** Mengurutkan berkas menurut nama secara menurun. */
public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // The arguments are swapped so larger names sort first. Date-formatted names therefore
        // come newest first.
        Comparable name = ((File) obj2).getName();
        String name1 = ((File) obj).getName();
        if (name == name1) {
            return 0;
        }
        if (name == null) {
            return -1;
        }
        if (name1 == null) {
            return 1;
        }
        return name.compareTo(name1);
    }
}
