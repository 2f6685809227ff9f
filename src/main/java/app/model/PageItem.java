/*
 * Pairs a title with the list it belongs to, the setting it came from and its index in that list.
 * The label and up/down button views are left null by the constructor.
 */
package app.model;

import android.widget.ImageButton;
import android.widget.TextView;

import remote.ui.SettingItem;

import java.util.ArrayList;

public class PageItem {
    public String title;
    public ArrayList items;
    public SettingItem source;
    public int position;
    public TextView label;
    public ImageButton upButton;
    public ImageButton downButton;


    public PageItem(String title, ArrayList items,SettingItem source, int position) {
        this.title = title;
        // Stored as passed; ChoiceDialogFragment passes its shared values list here.
        this.items = items;
        this.source = source;
        this.position = position;
    }
}
