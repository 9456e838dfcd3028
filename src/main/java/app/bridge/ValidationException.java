package app.bridge;

/**
 * kode is also the exception message. pesan stays null unless the two-argument constructor is
 * used.
 */
public final class ValidationException extends Exception {
    public final String kode;
    public final String pesan;

    public ValidationException(String str) {
        super(str);
        this.kode = str;
        this.pesan = null;
    }

    public ValidationException(String str, String str2) {
        super(str);
        this.kode = str;
        this.pesan = str2;
    }
}
