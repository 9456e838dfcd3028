/*
 * Checked exception carrying an error code, which is also its message, and an optional detail
 * text.
 */
package app.bridge;

public final class ValidationException extends Exception {
    public final String kode;
    public final String pesan;

    public ValidationException(String kode) {
        super(kode);
        this.kode = kode;
        // The one-argument form leaves the detail null.
        this.pesan = null;
    }

    public ValidationException(String kode, String pesan) {
        super(kode);
        this.kode = kode;
        this.pesan = pesan;
    }
}
