/*
 * An immutable holder of three strings that serialize as fields 1, 2 and 3 of one
 * FieldParcelWriter object. StringTripleCreator reads them back by those ids.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.FieldParcelWriter;
import parceling.FieldParcelable;

public final class StringTriple extends FieldParcelable {

    public static final Parcelable.Creator<StringTriple> CREATOR = new StringTripleCreator();

    public final String first;
    public final String second;
    public final String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned by beginObject is handed to finishObject after the last field, so
        // the object is closed around all three fields.
        int start = FieldParcelWriter.beginObject(parcel);
        FieldParcelWriter.writeString(parcel, 1, this.first, false);
        FieldParcelWriter.writeString(parcel, 2, this.second, false);
        FieldParcelWriter.writeString(parcel, 3, this.third, false);
        FieldParcelWriter.finishObject(parcel, start);
    }
}
