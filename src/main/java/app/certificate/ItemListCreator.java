/*
 * Rebuilds an ItemList from a parcel by reading tagged fields until the end position read up
 * front, so the order of fields in the parcel does not matter.
 */
package app.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import java.util.ArrayList;

public final class ItemListCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel input) {
    int size = ParcelReader.readEnd(input);
    int _list = 0;
    ArrayList<ClientIdentity> list = null;
    while (input.dataPosition() < size) {
      int temp = ParcelReader.readHeader(input);
      switch (ParcelReader.fieldId(temp)) {
        case 1:
          _list = ParcelReader.readInt(input, temp);
          break;
        case 2:
          list = ParcelReader.readParcelableList(input, temp, ClientIdentity.CREATOR);
          break;
        default:
          // Unknown field ids are skipped, and absent fields keep their defaults: 0 for the count
          // and a null list.
          ParcelReader.skipField(input, temp);
      }
    }

    ParcelReader.finish(input, size);
    return new ItemList(_list, list);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ItemList[size];
  }
}
