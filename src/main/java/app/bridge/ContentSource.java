/*
 * Describes where content is read from: kind 1 wraps a File root and uses its canonical path plus
 * a trailing separator as basePath, while kind 0 wraps an AssetManager and keeps the given
 * basePath unchanged.
 */
package app.bridge;

import android.content.res.AssetManager;

import java.io.File;

public final class ContentSource {
    public final int kind;
    public final Object source;
    public final String basePath;

    public ContentSource(File akar) {
        try {
            this.kind = 1;
            this.source = akar;
            // getCanonicalPath can throw IOException, which sneakyThrow rethrows unchecked.
            this.basePath = akar.getCanonicalPath() + File.separator;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ContentSource(AssetManager assetManager, String basePath) {
        this.kind = 0;
        this.source = assetManager;
        this.basePath = basePath;
    }

    // Melempar ulang pengecualian terperiksa tanpa deklarasi throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
