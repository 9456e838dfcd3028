package app.bridge;

public final class InspectionScreens {
    // Himpunan dibuat saat inisialisasi kelas tetapi tidak disimpan.
    static {
        l1.b_2.s(new String[]{"inspeksi", "tampilanPc", "tampilanServer"});
    }
}
