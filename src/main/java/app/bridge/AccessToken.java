package app.bridge;

public final class AccessToken {
    public final String access;
    public final long timestamp;

    /**
     * access must be non-null. The timestamp comes first in the constructor.
     */
    public AccessToken(long j, String str) {
        u0.g_2.e(str, "access");
        this.access = str;
        this.timestamp = j;
    }
}
