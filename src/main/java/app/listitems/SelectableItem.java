/*
 * A configurable list row with optional icons, a subtitle, and a checkbox or radio button on the
 * left or right, set up by chained setters and drawn by getView. getView inflates the layout once
 * per recycled view and caches its children in a ViewHolder. It then resets every optional part
 * and shows only what this item's fields ask for. Clicks update the control and the checked field,
 * keep radio rows exclusive through a shared RadioGroupManager, and then call the item's
 * listeners.
 */
package app.listitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.R;
import app.util.IconUtils;

public class SelectableItem
        implements ListItem {

    protected ControlType controlType;
    protected Object tag;
    protected CheckPosition checkPosition;
    protected OnCheckedChangeListener checkedListener;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;
    /**
     * The checked state is kept on the item rather than the view, so a recycled view shows the
     * right state when getView binds it again.
     */
    protected boolean checked;
    protected boolean enabled;
    protected int textResId;
    protected String text;
    protected int subtextResId;
    protected String subtext;
    protected int layoutResId;
    protected int iconBitmapResId;
    protected int iconPaddingPx;
    protected int iconBackgroundResId;
    protected int iconResId;
    protected Drawable iconDrawable;
    protected int backgroundColor;
    protected int subIconResId;
    protected boolean singleLine;

    /**
     * Shared with every other radio item that was given the same group through setGroup; a radio
     * row needs it before it is clicked.
     */
    protected RadioGroupManager group;

    public SelectableItem(int layoutResId) {
        this.layoutResId = layoutResId;
        this.checkPosition = CheckPosition.Left;
        this.controlType = ControlType.None;
        this.enabled = true;


        this.iconResId = -1;
        this.iconBackgroundResId = 0;
        this.iconDrawable = null;
        this.subIconResId = 0;
        this.iconBitmapResId = 0;
        // Defaults to true, which in getView lets the subtitle run up to 10 lines; false limits it
        // to one line.
        this.singleLine = true;
        this.tag = null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public View getView(Context context, View convertView)

    {
        if (convertView == null) {
            convertView = (LayoutInflater.from(context)).inflate(this.layoutResId, null);
            // Создаём и размечаем заготовку
            ViewHolder holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.subIcon = convertView.findViewById(R.id.sub_icon);
            holder.title = convertView.findViewById(R.id.remote_name);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.leftCheckBox = convertView.findViewById(R.id.left_checkbox);
            holder.rightCheckBox = convertView.findViewById(R.id.right_checkbox);
            holder.leftRadio = convertView.findViewById(R.id.left_radiobutton);
            holder.rightRadio = convertView.findViewById(R.id.right_radiobutton);
            // The layout's own background is kept so a reused view can get it back after showing a
            // row that set backgroundColor.
            holder.background = convertView.getBackground();
            // Сохраняем заготовку
            convertView.setTag(holder);
        }

        // Достаём заготовку
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final ImageView itemIcon = holder.icon;
        final ImageView subIcon = holder.subIcon;
        final TextView itemTitle = holder.title;
        final TextView itemSubTitle = holder.subtitle;
        final CheckBox leftCheckBox = holder.leftCheckBox;
        final CheckBox rightCheckBox = holder.rightCheckBox;
        final RadioButton leftRadio = holder.leftRadio;
        final RadioButton rightRadio = holder.rightRadio;


        // checkPosition chooses which of the paired controls this row uses, and the other one
        // stays hidden.
        final CheckBox checkBox = (checkPosition == CheckPosition.Left) ? leftCheckBox : rightCheckBox;
        final RadioButton radio = (checkPosition == CheckPosition.Left) ? leftRadio : rightRadio;

        // Она, как ни странно, обрабатывает нажатие
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (SelectableItem.this.controlType) {
                    case Radio:
                        // Other registered buttons are unchecked on screen, and other group items
                        // are unchecked in their checked fields. That way both the visible views
                        // and later binds agree that only this row is checked. Clicking an
                        // already-checked radio keeps it checked and still fires the listener with
                        // true.
                        SelectableItem.this.group.checkExclusively(radio);
                        SelectableItem.this.group.uncheckOthers(SelectableItem.this);
                        SelectableItem.this.checked = true;
                        if (SelectableItem.this.checkedListener != null) {
                            SelectableItem.this.checkedListener.onCheckedChanged(true);
                        }
                        break;
                    case Check:
                        // The checkbox itself is toggled first and its new state is copied into
                        // checked, so the view decides the state for this click.
                        checkBox.toggle();
                        SelectableItem.this.checked = checkBox.isChecked();
                        if (SelectableItem.this.checkedListener != null) {
                            SelectableItem.this.checkedListener.onCheckedChanged(checkBox.isChecked());
                        }
                        break;
                    default:
                        break;
                }
                // The click listener runs for every control type, after any checked change has
                // been reported.
                if (SelectableItem.this.clickListener != null) {
                    SelectableItem.this.clickListener.onItemClick(SelectableItem.this);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (SelectableItem.this.longClickListener != null) {
                    return SelectableItem.this.longClickListener.onLongClick(v);
                }
                // Without a listener, the long press is not consumed.
                return false;
            }
        });


        convertView.setEnabled(this.enabled);

        // Every optional part is hidden and cleared first, because the view may come from another
        // row. The steps below only turn on what this item sets.
        itemIcon.setVisibility(View.GONE);
        subIcon.setVisibility(View.GONE);
        leftRadio.setVisibility(View.GONE);
        rightRadio.setVisibility(View.GONE);
        leftCheckBox.setVisibility(View.GONE);
        rightCheckBox.setVisibility(View.GONE);
        itemSubTitle.setVisibility(View.GONE);
        itemIcon.setImageDrawable(null);
        itemIcon.setBackgroundResource(0);
        subIcon.setBackgroundResource(0);

        // Icon sources are exclusive, in this order: iconDrawable, then iconBackgroundResId, then
        // iconBitmapResId rendered by IconUtils.renderTextIcon with iconPaddingPx.
        if (this.iconDrawable != null) {
            itemIcon.setVisibility(View.VISIBLE);
            IconUtils.setBackgroundDrawable(itemIcon, this.iconDrawable);
        } else if (this.iconBackgroundResId != 0) {
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setBackgroundResource(this.iconBackgroundResId);
        } else if (this.iconBitmapResId != 0) {
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageBitmap(IconUtils.renderTextIcon(context, this.iconBitmapResId, this.iconPaddingPx, false));
            itemIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // A backgroundColor of 0 means none, so the saved layout background is restored.
        if (this.backgroundColor != 0) {
            convertView.setBackgroundColor(this.backgroundColor);
        } else {
            IconUtils.setBackgroundDrawable(convertView, holder.background);
        }
        if (this.subIconResId != 0) {
            subIcon.setVisibility(View.VISIBLE);
            subIcon.setBackgroundResource(this.subIconResId);
        }
        switch (controlType) {
            case Radio:
                radio.setVisibility(View.VISIBLE);
                radio.setChecked(this.checked);
                break;
            case Check:
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(this.checked);
                break;
            default:
                break;
        }
        itemTitle.setVisibility(View.VISIBLE);

        itemTitle.setEnabled(this.enabled);
        // A String title takes precedence over textResId.
        if (this.text != null) {
            itemTitle.setText(this.text);
        } else {
            itemTitle.setText(this.textResId);
        }


        // Trace: singleLine true gives setMaxLines(10) and setSingleLine(false), while false gives
        // setMaxLines(1) and setSingleLine(true).
        itemSubTitle.setMaxLines(singleLine ? 10 : 1);
        itemSubTitle.setSingleLine(!singleLine);

        // The subtitle shows only when a String or a nonzero resource id is set, and the String
        // takes precedence.
        if (this.subtext != null) {
            itemSubTitle.setVisibility(View.VISIBLE);
            itemSubTitle.setText(this.subtext);
        } else if (this.subtextResId != 0) {
            itemSubTitle.setVisibility(View.VISIBLE);
            itemSubTitle.setText(this.subtextResId);
        }

        if (this.group != null) {
            // The radio view is registered on every bind, so the group's button list can hold the
            // same view more than once; checkExclusively simply unchecks it again.
            this.group.addButton(radio);
        }

        return convertView;
    }

    /**
     * The builder methods from here on only change fields and return this, and their changes
     * appear on the next getView.
     */
    public SelectableItem alignRight() {
        this.checkPosition = CheckPosition.Right;
        return this;
    }

    public SelectableItem asCheckable(boolean checked) {
        this.controlType = ControlType.Check;
        this.checked = checked;
        return this;
    }

    public SelectableItem asRadio(boolean checked) {
        this.controlType = ControlType.Radio;
        this.checked = checked;
        return this;
    }

    public SelectableItem setCheckedListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;

        return this;
    }

    public SelectableItem setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public SelectableItem setLongClickListener(SelectableItem.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public SelectableItem setEnabledState(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Registers this item in the group so uncheckOthers can reach it. Call it once per item, since
     * each call adds another entry.
     */
    public SelectableItem setGroup(RadioGroupManager group) {
        this.group = group;
        group.addItem(this);
        return this;
    }

    public SelectableItem setIconBackground(int resId) {
        this.iconBackgroundResId = resId;
        return this;
    }

    public SelectableItem setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        return this;
    }

    /**
     * Stores size into iconBitmapResId. getView passes it, with the padding, to
     * IconUtils.renderTextIcon when no drawable or icon background is set.
     */
    public SelectableItem setIconSize(int size, int padding) {
        this.iconBitmapResId = size;
        this.iconPaddingPx = padding;
        return this;
    }

    public SelectableItem setTitle(String text) {
        this.text = text;
        return this;
    }

    public SelectableItem setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        return this;
    }

    public SelectableItem setTitleResId(int resid) {
        this.textResId = resid;
        return this;
    }

    public SelectableItem subtitle(String text) {
        this.subtext = text;
        return this;
    }

    public SelectableItem subtitleResId(int resId) {
        this.subtextResId = resId;
        return this;
    }

    /**
     * Holds the child views of one inflated row, stored as the view's tag so later binds skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView subIcon;
        TextView title;
        TextView subtitle;
        CheckBox leftCheckBox;
        CheckBox rightCheckBox;
        RadioButton leftRadio;
        RadioButton rightRadio;
        Drawable background;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public interface OnItemClickListener {
        void onItemClick(SelectableItem item);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View v);
    }

    protected enum CheckPosition {
        Left, Right;
    }

    protected enum ControlType {
        Check, Radio, None;
    }
}
