/*
 * Shows a setting's choices in a single-choice list, optionally with a search box, and writes the
 * clicked item back to the SettingItem. bind wires everything: items is the live list the
 * ChoiceAdapter displays, and allItems holds a copy that filtering searches and restores from.
 * Both bind and refresh match the stored value to a row in a Runnable posted to the thread's
 * Handler. showLoading and hideLoading toggle the progress indicator, and refresh redraws the list
 * after items has changed. selectedIndex -1 addresses the single value, and any other index
 * addresses one slot.
 */
package com.dorronex.v3.frontend.editor2.wizard.ui.Views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calsanex.Remote.R;

import app.model.ChoiceItem;

import adapters.ChoiceAdapter;

import features.Features;

import remote.ui.ActionSettings;
import remote.ui.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceView extends LinearLayout implements AdapterView.OnItemClickListener {

    private SettingItem source;
    private ListView listView;
    /**
     * This is the same list object that is passed to bind and to the adapter. Filtering clears and
     * refills it in place, so the caller's list changes too.
     */
    private List items;
    private EditText filterText;
    private ChoiceAdapter adapter;
    private TextView descriptionView;
    private TextView titleView;
    private TextView loadingLabel;
    private ProgressBar progressBar;
    private TextView emptyView;

    View view;
    Context context;
    private int selectedIndex;
    /**
     * Holds the full set of choices that filtering searches, while items may hold only the
     * matches.
     */
    private List allItems = new ArrayList();

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.view_single_choice_editor, null);

        addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


    }


    /**
     * filterable decides whether the search box is shown and whether SearchTextWatcher is
     * attached. This method only turns the empty label on, never off, so a list that is empty at
     * bind keeps the label visible until refresh.
     */
    public void bind(List items, SettingItem source, final int selectedIndex, boolean filterable) {

        this.source = source;

        this.selectedIndex = selectedIndex;
        this.progressBar = view.findViewById(R.id.view_single_choice_progress);
        this.loadingLabel = view.findViewById(R.id.view_single_choice_label);
        this.emptyView = view.findViewById(R.id.view_single_choice_empty);

        this.titleView = view.findViewById(android.R.id.title);
        this.descriptionView = view.findViewById(R.id.description);

        titleView.setText(this.source.getTitle());
        descriptionView.setText(this.source.getHint() != null ? this.source.getHint() : "");
        if( items.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.single_choice_search_root).setVisibility(filterable ? View.VISIBLE : View.GONE);

        if (filterable) {
            filterText = view.findViewById(R.id.filter_text);
            filterText.addTextChangedListener(new SearchTextWatcher());
        }


        this.items = items;

        allItems.addAll(items);

        adapter = new ChoiceAdapter(getContext(), this.items, this);

        listView = view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        int choiceMode = ListView.CHOICE_MODE_SINGLE;

        listView.setChoiceMode(choiceMode);
        listView.setOnItemClickListener(this);

        adapter.notifyDataSetChanged();


        Handler handler = new Handler();
        // The Runnable is posted rather than run inline, so it executes after bind returns on this
        // thread's looper. It selects the first row equal to the stored value. When the stored
        // value is null or empty, it selects the first row whose selected flag is set instead:
        // with stored "" and rows B and C flagged, B is selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String value;

                if (selectedIndex != -1) {
                    value = SingleChoiceView.this.source.getValueAt(selectedIndex);
                } else {
                    value = SingleChoiceView.this.source.getValue();
                }
                for (int i = 0; i < SingleChoiceView.this.items.size(); i++) {
                    if (((ChoiceItem) SingleChoiceView.this.items.get(i)).equals(value)) {
                        adapter.select(i);
                        break;
                    } else if (TextUtils.isEmpty(value) && ((ChoiceItem) SingleChoiceView.this.items.get(i)).selected) {
                        adapter.select(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The null checks let this run before bind has looked the views up. The empty label is hidden
     * while the progress indicator shows.
     */
    public void showLoading() {
        if( adapter != null) {
            adapter.clearSelection();
        }
        if( progressBar != null )
            progressBar.setVisibility(View.VISIBLE);
        if( loadingLabel != null )
            loadingLabel.setVisibility(View.VISIBLE);
        if( emptyView != null )
            emptyView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        if( progressBar != null )
            progressBar.setVisibility(View.GONE);
        if( loadingLabel != null )
            loadingLabel.setVisibility(View.GONE);
    }

    /**
     * Requires a prior bind, because listView, adapter and emptyView are used without null checks.
     * It rebuilds allItems from the current items, sets the empty label either way, and reselects
     * the stored value with the same posted matching that bind uses.
     */
    public void refresh() {
        listView.clearChoices();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        allItems.clear();
        allItems.addAll(items);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String value;

                if (selectedIndex != -1) {
                    value = source.getValueAt(selectedIndex);
                } else {
                    value = source.getValue();
                }
                for (int i = 0; i < items.size(); i++) {
                    if (((ChoiceItem) items.get(i)).equals(value)) {
                        adapter.select(i);
                        break;
                    } else if (TextUtils.isEmpty(value) && ((ChoiceItem) items.get(i)).selected) {
                        adapter.select(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Position i indexes the adapter's current rows, which may be filtered. With an ActionSettings
     * source and advanced features enabled, the item's description is stored as the single value
     * and selectedIndex is ignored. Otherwise the item's key goes to the slot or to the single
     * value.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // A click on the item already stored in the edited slot, or as the single value when no
        // slot is addressed, does nothing.
        String current = this.selectedIndex > -1 ? this.source.getValueAt(this.selectedIndex) : this.source.getValue();
        if (current != null) {
            if (current.equals(adapter.getItem(i).key)) {
                return;
            }
        }
        if (this.source instanceof ActionSettings && Features.isAdvancedEnabled(context)) {
            this.source.setValue(adapter.getItem(i).description);
        } else {
            if (this.selectedIndex > -1)
                this.source.putValueAt(this.selectedIndex, adapter.getItem(i).key);
            else
                this.source.setValue(adapter.getItem(i).key);
        }
        // ActionSettings rebuilds its items from the new value before the commit.
        if( this.source instanceof ActionSettings ) {
            ((ActionSettings)this.source).buildItems();
        }
        this.source.commit();
    }

    class SearchTextWatcher implements TextWatcher {

        /**
         * Set once any search text has been entered and never reset, so clearing the box restores
         * the full list only if a search has happened.
         */
        boolean filtering = false;

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matching is a case-insensitive substring test on the label: "vol" keeps a row
            // labelled "Volume Up". The selection is cleared first because row positions change.
            if (!s.toString().equals("")) {
                filtering = true;

                adapter.clearSelection();

                items.clear();
                ArrayList found = new ArrayList();

                for(ChoiceItem item : (List<ChoiceItem>)allItems) {
                    if( item.label.toLowerCase().contains(s.toString().toLowerCase()) ) {
                        found.add(item);
                    }
                }
                items.addAll(found);

                adapter.notifyDataSetChanged();
            } else {
                if( filtering ) {
                    adapter.clearSelection();
                    items.clear();
                    items.addAll(allItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
