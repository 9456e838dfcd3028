/*
 * Checked exception whose only state is an error code string, which also serves as its message.
 */
package app.bridge;

public final class BridgeException extends Exception {
    public final String kode;

    public BridgeException(String kode) {
        super(kode);
        this.kode = kode;
    }
}
