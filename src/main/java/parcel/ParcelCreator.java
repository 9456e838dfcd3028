package parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.Intrinsics;

/**
 * One creator serves two types chosen by kind: 1 is ActivityResult, and any other value is
 * IntentSenderRequest (kind 0, ParcelImpl, needs versionedparcelable, which the build lacks).
 * createFromParcel and newArray must keep the same mapping.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 1:
                {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    // Read order must match how the result was written: the result code, then a
                    // presence marker, then the intent.
                    int resultCode = parcel.readInt();
                    // A zero marker means no intent was written
                    Intent intent = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
                    return new ActivityResult(resultCode, intent);
                }
            default:
                Intrinsics.checkNotNullParameter(parcel, "inParcel");
                return new IntentSenderRequest(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new ActivityResult[size];
            default:
                return new IntentSenderRequest[size];
        }
    }
}
