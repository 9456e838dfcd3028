/*
 * Immutable result of WebViewChecker.check, with value equality over all four fields. mayor, paket
 * and versiPaket may be null; hasil must not be, because hashCode calls hasil.hashCode().
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewStatus {
    public final AvailabilityLevel hasil;
    public final Integer mayor;
    public final String paket;
    public final String versiPaket;

    public WebViewStatus(AvailabilityLevel hasil, Integer mayor, String paket, String versiPaket) {
        this.hasil = hasil;
        this.mayor = mayor;
        this.paket = paket;
        this.versiPaket = versiPaket;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WebViewStatus)) {
            return false;
        }
        WebViewStatus webViewStatus = (WebViewStatus) other;
        // hasil is compared with ==, while the nullable fields use null-safe equality.
        return this.hasil == webViewStatus.hasil && Intrinsics.areEqual(this.mayor, webViewStatus.mayor) && Intrinsics.areEqual(this.paket, webViewStatus.paket) && Intrinsics.areEqual(this.versiPaket, webViewStatus.versiPaket);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with multiplier 31, and a null field contributes 0, so equal
        // objects hash equally.
        int hashHasil = this.hasil.hashCode() * 31;
        Integer mayor = this.mayor;
        int hashMayor = (hashHasil + (mayor == null ? 0 : mayor.hashCode())) * 31;
        String paket = this.paket;
        int hashPaket = (hashMayor + (paket == null ? 0 : paket.hashCode())) * 31;
        String versiPaket = this.versiPaket;
        return hashPaket + (versiPaket != null ? versiPaket.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Periksa(hasil=" + this.hasil + ", mayor=" + this.mayor + ", paket=" + this.paket + ", versiPaket=" + this.versiPaket + ")";
    }
}
