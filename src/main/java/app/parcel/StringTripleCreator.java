/*
 * A Parcelable creator that rebuilds a StringTriple from the fields written by
 * StringTriple.writeToParcel, matching them by id.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.FieldParcelReader;

public final class StringTripleCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = FieldParcelReader.readObjectHeader(parcel);
        String first = null;
        String second = null;
        String third = null;
        // Fields are read by id until the object's end position, so their order does not matter.
        // Unknown ids are skipped, and an absent field leaves its string null.
        while (parcel.dataPosition() < end) {
            int start = FieldParcelReader.readFieldHeader(parcel);
            int fieldId = FieldParcelReader.getFieldId(start);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        FieldParcelReader.skipField(parcel, start);
                    } else {
                        third = FieldParcelReader.readString(parcel, start);
                    }
                } else {
                    second = FieldParcelReader.readString(parcel, start);
                }
            } else {
                first = FieldParcelReader.readString(parcel, start);
            }
        }
        // Called once every field has been consumed, using the end position taken from the object
        // header.
        FieldParcelReader.ensureAtEnd(parcel, end);
        return new StringTriple(first, second, third);
    }

    @Override
    public Object[] newArray(int i) {
        return new StringTriple[i];
    }
}
