package app.bridge;

import kotlin.collections.SetsKt;

public final class InspectionScreens {
    // Himpunan dibuat saat inisialisasi kelas tetapi tidak disimpan.
    static {
        SetsKt.setOf(new String[]{"inspeksi", "tampilanPc", "tampilanServer"});
    }
}
