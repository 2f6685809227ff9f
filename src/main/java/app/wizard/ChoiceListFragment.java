/*
 * A wizard page that lists a ListSection's ChoiceItems in a SingleChoiceView. onCreate reads the
 * key, start-cleared flag, selected index and selectable flag from the arguments, falling back to
 * the field values, then resolves the setting and fills items once. onCreateView binds the view to
 * that list and shows the loading state when startCleared is set. reloadItems refills the same
 * list from the section, toggles the empty view and refreshes. clearSelection and
 * notifyChoicesChanged show and hide the loading state.
 */
package app.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.frontend.editor2.wizard.ui.Views.SingleChoiceView;
import com.dorronex.v3.R;

import host.PageFragmentCallbacks;
import remote.ui.ListSection;
import remote.ui.SettingItem;
import app.model.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListFragment extends Fragment {
    protected boolean startCleared;

    protected SingleChoiceView choiceView;

    /**
     * Created in onCreate and passed to choiceView.bind, so it must be filled in place rather than
     * replaced.
     */
    protected List items;
    protected boolean selectable;

    protected String key;
    /**
     * -1 is what newInstanceWithoutIndex passes when no index is given.
     */
    protected int selectedIndex = -1;
    protected PageFragmentCallbacks callbacks;
    protected SettingItem page;

    /**
     * Supplies the defaults that onCreate falls back to when an arguments key is absent; the
     * framework uses this constructor when it recreates the fragment.
     */
    public ChoiceListFragment() {
        startCleared = false;
        selectable = true;
    }

    /**
     * These settings are stored in fields; newInstance also stores them in the arguments bundle.
     */
    public ChoiceListFragment(boolean startCleared, int selectedIndex, boolean selectable) {
        this.startCleared = startCleared;
        this.selectable = selectable;
        this.selectedIndex = selectedIndex;

    }

    /**
     * Does nothing before onCreateView has set choiceView.
     */
    public void clearSelection() {
        if (choiceView != null)
            choiceView.showLoading();

    }

    /**
     * Single pages start with startCleared false, multiple pages with it true, and neither sets an
     * index.
     */
    public static ChoiceListFragment newSingleInstance(String key, boolean selectable) {
        return newInstanceWithoutIndex(key, false, selectable);
    }

    public static ChoiceListFragment newMultipleInstance(String key, boolean selectable) {
        return newInstanceWithoutIndex(key, true, selectable);
    }

    public static ChoiceListFragment newInstanceWithoutIndex(String key, boolean startCleared, boolean selectable) {
        return newInstance(key, startCleared, -1, selectable);
    }

    public static ChoiceListFragment newInstance(String key, boolean startCleared, int selectedIndex, boolean selectable) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putBoolean("startCleared", startCleared);
        args.putInt("selectedIndex", selectedIndex);
        args.putBoolean("selectable", selectable);
        // The values go into both the fields and the arguments, so they match before and after
        // onCreate reads the arguments.
        ChoiceListFragment fragment = new ChoiceListFragment(startCleared, selectedIndex, selectable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the view, because choiceView is set in onCreateView.
     */
    public void notifyChoicesChanged() {
        choiceView.hideLoading();
    }

    public void reloadItems() {
        // The setting for this key must be a ListSection, or the cast throws ClassCastException.
        ListSection section = (ListSection) page;
        // Cleared and refilled in place so the list object passed to choiceView.bind is the one
        // that changes; this also requires onCreateView to have run.
        items.clear();
        for (int index = 0; index < section.getItemCount(); index++) {
            ChoiceItem item = section.getItem(index);
            items.add(item);
        }
        // the error view shows only when there are no items
        choiceView.findViewById(R.id.view_single_choice_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Refresh runs after the list is rebuilt, so the view draws the new items.
        choiceView.refresh();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        callbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        key = args.getString("key");
        // Each read uses the current field as the default, so values set by the constructor
        // survive when the arguments lack a key.
        startCleared = args.getBoolean("startCleared", startCleared);
        selectedIndex = args.getInt("selectedIndex", selectedIndex);
        selectable = args.getBoolean("selectable", selectable);

        // Requires onAttach to have set callbacks.
        page = callbacks.getSetting(key);
        ListSection section = (ListSection) page;
        // Created once here. onCreateView binds the view to this same list.
        items = new ArrayList();
        for (int index = 0; index < section.getItemCount(); index++) {
            ChoiceItem item = section.getItem(index);
            items.add(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wizard_choice_page, container, false);

        choiceView = rootView.findViewById(R.id.view);
        choiceView.bind(items, page, selectedIndex, selectable);

        if (startCleared) {
            // With startCleared, the page opens in the loading state until notifyChoicesChanged
            // hides it.
            choiceView.showLoading();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

}
