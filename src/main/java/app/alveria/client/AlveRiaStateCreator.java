/*
 * Rebuilds an AlveRiaState from a parcel laid out as a header followed by id-tagged fields.
 * validateHeader yields the end position, the loop reads each field header and dispatches on its
 * id until that position, and ensureAtEnd is then called with it. Fields missing from the parcel
 * keep their defaults: zero for the int and null for both strings, the nested state and the
 * binder. Field 4 is read through AlveRiaState.CREATOR, which makes this same kind of read for the
 * nested state.
 */
package app.alveria.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class AlveRiaStateCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateHeader(parcel);
      String first = null;
      String second = null;
      AlveRiaState alveRiaState = null;
      IBinder iBinder = null;
      int i = 0;
      while (parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         // Fields are matched by id; unknown ones are skipped
         switch (ParcelReader.getFieldId(header)) {
            case 1:
               i = ParcelReader.readInt(parcel, header);
               break;
            case 2:
               first = ParcelReader.createString(parcel, header);
               break;
            case 3:
               second = ParcelReader.createString(parcel, header);
               break;
            case 4:
               alveRiaState = (AlveRiaState) ParcelReader.createParcelable(parcel, header, AlveRiaState.CREATOR);
               break;
            case 5:
               iBinder = ParcelReader.readBinder(parcel, header);
               break;
            default:
               ParcelReader.skipField(parcel, header);
               break;
         }
      }
      ParcelReader.ensureAtEnd(parcel, end);
      // Constructor arguments follow field ids 1 to 5 in order: int, first string, second string,
      // nested state, binder.
      return new AlveRiaState(i, first, second, alveRiaState, iBinder);
   }

   @Override
   public final Object[] newArray(int i) {
      // Returns an array of the requested length with every slot null, as Parcelable.Creator
      // requires for typed array reads.
      return new AlveRiaState[i];
   }
}
