/*
 * Rebuilds a StringPair from a parcel of id-tagged fields, reading until the end position from
 * validateHeader. Id 1 fills the first string, id 2 the second, and any other id is skipped. A
 * string absent from the parcel stays null, and a repeated id overwrites the earlier value.
 */
package app.alveria.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateHeader(parcel);
      String first = null;
      String second = null;
      while (parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         int fieldId = ParcelReader.getFieldId(header);
         if (fieldId == 1) {
            first = ParcelReader.createString(parcel, header);
         } else if (fieldId != 2) {
            ParcelReader.skipField(parcel, header);
         } else {
            second = ParcelReader.createString(parcel, header);
         }
      }
      ParcelReader.ensureAtEnd(parcel, end);
      return new StringPair(first, second);
   }

   @Override
   public final Object[] newArray(int i) {
      // Returns an array of the requested length with every slot null.
      return new StringPair[i];
   }
}
