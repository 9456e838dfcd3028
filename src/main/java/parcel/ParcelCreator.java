package parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import internal.Intrinsics;

import result.IntentResult;
import result.ParcelRequest;

/**
 * One creator serves three types chosen by kind: 0 is ParcelImpl, 1 is IntentResult, and any other
 * value is ParcelRequest. createFromParcel and newArray must keep the same mapping.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                return new ParcelImpl(parcel);
            case 1:
                {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    // Read order must match how the result was written: the result code, then a
                    // presence marker, then the intent.
                    int resultCode = parcel.readInt();
                    // A zero marker means no intent was written
                    Intent intent = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
                    return new IntentResult(intent, resultCode);
                }
            default:
                Intrinsics.checkNotNullParameter(parcel, "inParcel");
                return new ParcelRequest(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new ParcelImpl[size];
            case 1:
                return new IntentResult[size];
            default:
                return new ParcelRequest[size];
        }
    }
}
