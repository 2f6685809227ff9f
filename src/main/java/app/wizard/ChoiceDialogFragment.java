/*
 * A wizard page that shows a setting's list of values and lets the user add entries through a
 * dialog whose editor depends on the choice type: single choice, string, or number for anything
 * else. onCreateView copies the setting's values into this fragment's list, builds one PageItem
 * per value for the adapter, and writes the list back to the setting. The add button opens
 * showEditDialog with the next index. On OK, the dialog updates the lists, writes and commits the
 * setting, refreshes the adapter and then calls replaceValues with a copy of getValueList taken
 * before the dialog opened.
 */
package app.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorronex.v3.frontend.editor2.wizard.ui.Views.NumberView;
import com.dorronex.v3.frontend.editor2.wizard.ui.Views.SingleChoiceView;
import com.dorronex.v3.frontend.editor2.wizard.ui.Views.StringView;
import com.dorronex.v3.R;

import app.model.PageItem;
import adapters.ChoiceAdapter;
import host.PageFragmentCallbacks;
import remote.ui.MultiValueItem;
import remote.ui.SettingItem;

import java.util.ArrayList;

public class ChoiceDialogFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private PageFragmentCallbacks callbacks;
    private SettingItem page;
    private String key;
    /**
     * Holds one PageItem per value. The adapter is built over this same list object, so it shows
     * later additions after notifyDataSetChanged.
     */
    ArrayList displayItems = new ArrayList();
    /**
     * Static, so showEditDialog reads the latest value. Each instance keeps its own type in the
     * arguments bundle and sets it here when its page resumes.
     */
    private static ChoiceType currentType;
    private ChoiceType type;
    /**
     * The value strings written back to the setting; each PageItem also holds a reference to this
     * list.
     */
    private ArrayList values = new ArrayList();
    private Button addButton;
    private ChoiceAdapter adapter;
    /**
     * The index handed to the editor for the next added value. After onCreateView loads three
     * values it is 3, so the first add uses index 3.
     */
    int nextIndex = 0;

    public static ChoiceDialogFragment newInstance(String key, ChoiceType type) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putSerializable("type", type);
        // Also sets the shared type at creation, so a dialog opened before this page resumes
        // already uses the newest type.
        currentType = type;
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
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
        type = (ChoiceType) args.getSerializable("type");

        // Requires onAttach to have set callbacks first.
        page = callbacks.getSetting(key);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentType = type;
    }


    /**
     * Static, so it has no fragment state of its own and works only on the lists, adapter and
     * setting it is given. index is the slot the editor binds to and is read back with getValueAt,
     * while pos chooses between appending and replacing.
     */
    public static void showEditDialog(SettingItem page, Context context, int index, ArrayList values, ArrayList displayItems, ChoiceAdapter adapter, int pos) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // Snapshot of the value list taken before editing, passed to replaceValues after the
        // commit.
        ArrayList copy = new ArrayList();
        copy.addAll(((MultiValueItem) page).getValueList());
        // Any type other than Single or String, including a null type, falls through to the number
        // editor.
        if (currentType == ChoiceType.Single) {
            view = inflater.inflate(R.layout.wizard_choice_page, null);
            ((SingleChoiceView) view.findViewById(R.id.view)).bind(((MultiValueItem) page).getValueList(), page, index, true);
        } else if (currentType == ChoiceType.String) {
            view = inflater.inflate(R.layout.wizard_string_page, null);
            ((StringView) view.findViewById(R.id.view)).bind(page, index);

        } else {
            view = inflater.inflate(R.layout.wizard_number_page, null);
            ((NumberView) view.findViewById(R.id.view)).bind(page, index);

        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(view);

        alertDialogBuilder
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // pos == -1 adds a new value, otherwise the value at pos is replaced
                    if (pos == -1) {
                        // Appends the value the setting now holds at index, together with a
                        // PageItem that shares the values list.
                        values.add(page.getValueAt(index));
                        displayItems.add(new PageItem(page.getValueAt(index), values, page, index));

                    } else {
                        // Replaces the value in place and renames the existing PageItem, so the
                        // list keeps its length.
                        values.set(pos, page.getValueAt(index));
                        ((PageItem) displayItems.get(pos)).title = page.getValueAt(index);
                    }

                    // The whole list is written to the setting and committed before the adapter is
                    // refreshed.
                    page.setValues(values);

                    page.toString();

                    page.commit();

                    adapter.notifyDataSetChanged();

                    ((MultiValueItem) page).replaceValues(copy);

                });
        alertDialogBuilder.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wizard_values_page, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        ((TextView) rootView.findViewById(R.id.wizard_values_hint)).setText(page.getHint() != null ? page.getHint() : "");

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        ArrayList values = page.getValues();
        // Built over displayItems before that list is filled, so the items added below appear in
        // it.
        adapter = new ChoiceAdapter(getActivity().getBaseContext(), R.layout.wizard_value_item, displayItems, getActivity());
        listView.setAdapter(adapter);


        if (values != null) {
            // The source is copied first, so clearing this.values cannot empty it when the setting
            // returns the same list this fragment gave it earlier.
            ArrayList source = new ArrayList(values);
            this.values.clear();
            displayItems.clear();
            // Indices restart at 0 so each loaded value gets its position in the list.
            nextIndex = 0;
            for (Object val : source) {
                // Every stored value must be a String, or the cast throws ClassCastException.
                this.values.add((String) val);
                displayItems.add(new PageItem((String) val, this.values, page, nextIndex++));
            }

            page.setValues(this.values);
            page.commit();
        }


        addButton = rootView.findViewById(R.id.wizard_add_value);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // pos -1 means append. nextIndex advances on every click, whether
                                // or not OK is then pressed.
                                showEditDialog(page, getActivity(), nextIndex++, ChoiceDialogFragment.this.values, displayItems, adapter, -1);

            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Stored in the arguments with putSerializable and read back in onCreate.
     */
    public enum ChoiceType {
        Number, Single, String
    }


}
