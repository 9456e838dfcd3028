/*
 * Immutable news item whose equality, hash and text form cover all four fields; tautan is the only
 * field the hash treats as possibly null.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

/** Satu butir kabar: id, judul, isi, dan tautan opsional. */
public final class FeedItem {
    public final String id;
    public final String judul;
    public final String isi;
    public final String tautan;

    public FeedItem(String id, String judul, String isi, String tautan) {
        this.id = id;
        this.judul = judul;
        this.isi = isi;
        this.tautan = tautan;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FeedItem)) {
            return false;
        }
        FeedItem feedItem = (FeedItem) object;
        // Intrinsics.areEqual treats two nulls as equal, so two otherwise equal items that both
        // lack a tautan compare equal.
        return Intrinsics.areEqual(this.id, feedItem.id) && Intrinsics.areEqual(this.judul, feedItem.judul) && Intrinsics.areEqual(this.isi, feedItem.isi) && Intrinsics.areEqual(this.tautan, feedItem.tautan);
    }

    @Override
    public final int hashCode() {
        // Folds id, judul and isi with multiplier 31, then multiplies once more to make room for
        // the tautan term added below.
        int hash = ((((id.hashCode() * 31) + this.judul.hashCode()) * 31) + this.isi.hashCode()) * 31;
        String tautan = this.tautan;
        // A null tautan adds 0 instead of being dereferenced.
        return hash + (tautan == null ? 0 : tautan.hashCode());
    }

    @Override
    public final String toString() {
        return "Item(id=" + this.id + ", judul=" + this.judul + ", isi=" + this.isi + ", tautan=" + this.tautan + ")";
    }
}
