/*
 * Reads and writes a parcel as a run of keyed fields, each laid out as an int size, an int key and
 * then the field's data, where the size is counted from the size slot itself. Writers call
 * writeField before each field's data, and a field's size is patched in only when the next field
 * begins. Readers call seekKey to scan forward one header at a time, and createSubReader to get a
 * nested reader bounded to the field just found, which shares all three caches with its parent.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import android.util.ArrayMap;

public final class ParcelStreamReader {
    public final ArrayMap readCache;
    public final ArrayMap writeCache;
    public final ArrayMap sharedCache;
    public final Parcel parcel;
    /**
     * Maps each written key to the offset of its size slot, so writeField can go back and patch
     * that slot later.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public final int start;
    public final int end;
    public final String indent;
    public int position;
    public int currentKey = -1;
    public int lastKey = -1;

    public ParcelStreamReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    public ParcelStreamReader(Parcel parcel, int start, int end, String indent,
                               ArrayMap readCache,
                               ArrayMap writeCache, ArrayMap sharedCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.sharedCache = sharedCache;
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.indent = indent;
    }

    public final ParcelStreamReader createSubReader() {
        final Parcel parcel = this.parcel;
        final int position = this.parcel.dataPosition();
        // Before any seek the sub-reader gets the whole range; after one, position is the start of
        // the following field, so the sub-reader ends where the found field's data ends.
        final int end = this.position == this.start ? this.end : this.position;
        final String indent = this.indent + "  ";
        final ArrayMap readCache = this.readCache;
        final ArrayMap writeCache = this.writeCache;
        final ArrayMap sharedCache = this.sharedCache;
        return new ParcelStreamReader(parcel, position, end, indent, readCache, writeCache, sharedCache);
    }

    public final boolean seekKey(final int key) {
        while (this.position < this.end) {
            final int lastKey = this.lastKey;
            if (lastKey == key) {
                return true;
            }
            if (String.valueOf(lastKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            final int fieldSize = this.parcel.readInt();
            // On a match, the parcel is left just past this header, at the start of the matched
            // field's data.
            this.lastKey = this.parcel.readInt();
            this.position += fieldSize;
        }
        return this.lastKey == key;
    }

    public final void writeField(final int key) {
        if (this.currentKey >= 0) {
            final int fieldStart = this.positions.get(this.currentKey);
            final int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(fieldStart);
            this.parcel.writeInt(dataPosition - fieldStart);
            this.parcel.setDataPosition(dataPosition);
        }
        this.currentKey = key;
        this.positions.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }
}
