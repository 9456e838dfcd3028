package app.bridge;

/**
 * kode is the same string as the exception message.
 */
public final class BridgeException extends Exception {
    public final String kode;

    public BridgeException(String str) {
        super(str);
        this.kode = str;
    }
}
