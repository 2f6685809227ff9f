/*
 * A row of view type 2 that is never enabled and shows an empty LinearLayout, reusing any view the
 * list offers for that type.
 */
package app.listitems;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class EmptyItem
        implements ListItem {
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View getView(Context context, View convertView) {
        if (convertView == null) convertView =
                new LinearLayout(context);
        return convertView;
    }
}
