/*
 * The contract every row follows: its view type, whether it is selectable, and its bound view.
 */
package app.listitems;

import android.content.Context;
import android.view.View;

public interface ListItem {
    int getType();

    boolean isEnabled();

    View getView(Context context, View convertView);
}
