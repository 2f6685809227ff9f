/*
 * A non-selectable header row of view type 1 that shows a single title in the view with id title.
 */
package app.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.R;

public class TitleItem
        implements ListItem {

    protected String text;
    protected int textResId;
    protected int layoutResId;

    public TitleItem(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View getView(Context context, View convertView) {
        // Recycled views are reused as they are and only the text is rebound. A String title takes
        // precedence over textResId, and the title view is looked up again on every bind.
        if (convertView == null)
            convertView = (LayoutInflater.from(context)).inflate(this.layoutResId, null);
        TextView viewText = convertView.findViewById(R.id.title);
        if (this.text != null) {
            viewText.setText(this.text);
        } else {
            viewText.setText(this.textResId);
        }
        return convertView;
    }

    public TitleItem setTextResId(int resid) {
        this.textResId = resid;
        return this;
    }
}
