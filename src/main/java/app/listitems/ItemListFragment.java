/*
 * An abstract fragment that inflates its layout, finds the ListView with id list and backs it with
 * an ArrayAdapter over a list of ListItem rows. The adapter delegates view type, enabled state and
 * view creation to each row. Subclasses fill the list in populateItems or loadItems, and
 * refreshItems reloads the list and notifies the adapter. refreshItems needs onCreateView to have
 * run first, because the list and the adapter are created there.
 */
package app.listitems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.R;

public abstract class ItemListFragment
        extends Fragment {
    private int layoutResId;
    private View rootView;
    private ListView listView;
    private ArrayList items;
    private ArrayAdapter itemAdapter;

    private Activity activity;

    public ItemListFragment(int layoutResId) {
        super();
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    public ListView getListView() {
        return this.listView;
    }

    public void populateItems(ArrayList items) {
    }

    public void refreshItems() {
        // The same list object is passed again without being cleared, so whatever populateItems
        // does with it decides whether rows are replaced or appended.
        this.loadItems(this.items);
        this.itemAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the list through populateItems; subclasses that rebuild their rows override this.
     */
    public void loadItems(ArrayList items) {
        this.populateItems(items);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity cached here becomes the adapter's context in onCreateView, so onAttach must
        // run first.
        this.activity = (Activity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) container.removeAllViews();
        this.rootView = inflater.inflate(this.layoutResId, container, false);
        this.items = new ArrayList();
        this.itemAdapter = new ArrayAdapter(this.activity, R.layout.item_playlist, this.items) {
            @Override
            public int getViewTypeCount() {
                // Four types cover the values 0 to 3 returned by SelectableItem, TitleItem,
                // EmptyItem and spacer rows; getItemViewType must stay below this count.
                return 4;
            }

            @Override
            public int getItemViewType(int position) {
                ListItem listItem = (ListItem) this.getItem(position);
                return listItem.getType();
            }

            @Override
            public boolean isEnabled(int position) {
                ListItem listItem = (ListItem) this.getItem(position);
                return listItem.isEnabled();
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ListItem listItem = (ListItem) this.getItem(position);
                View view = listItem.getView(this.getContext(), convertView);
                // This runs after the row's own getView, whose setOnClickListener call makes the
                // view clickable, so a disabled row still ends up non-clickable.
                view.setClickable(listItem.isEnabled());
                view.setFocusable(listItem.isEnabled());
                return view;
            }
        };
        this.listView = this.rootView.findViewById(R.id.list);
        this.listView.setAdapter(this.itemAdapter);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
