package com.dorronex.v3.frontend.views.select;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.session.RemoteSession;
import app.util.IconUtils;
import app.util2.Prefs;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The select wizard's one page: the server's non-hidden remotes, each with a checkbox. Done stores
 * the checked ones as the remotes the home list shows and closes the screen.
 */
public class SelectRemotesFragment extends SelectWizardBase {
    private final ArrayList<Remote> remotes = new ArrayList<>();
    private List<String> selected;
    private ArrayAdapter<Remote> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Row taps change this copy; it is written to the preferences only by Done.
        selected = Prefs.getSelectedRemotes(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_wizard, container, false);
        flipper = (ViewFlipper) findTypedView(view, R.id.flipper, ViewFlipper.class);
        loadAnimations(context);
        bindViews(view);
        bindSelectButtons(view);

        adapter = new RemoteAdapter(context, remotes);
        ListView list = (ListView) findTypedView(view, R.id.remoteList, ListView.class);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String remoteId = remotes.get(position).ID;
                if (selected.contains(remoteId)) {
                    selected.remove(remoteId);
                } else {
                    selected.add(remoteId);
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onBackendAttached(RemoteSession backend) {
        super.onBackendAttached(backend);
        refresh();
    }

    private void refresh() {
        remotes.clear();
        List<Remote> all = backend.getRemotes();
        if (all != null) {
            for (Remote r : all) {
                // Hidden remotes are left out, as select all / deselect all leave them alone.
                if (r.Hidden == null || !r.Hidden) {
                    remotes.add(r);
                }
            }
        }
        if (remotes.isEmpty()) {
            showMessage(R.string.no_remotes_found);
        } else {
            hideMessage();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onNext() {
        Prefs.setSelectedRemotes(context, selected);
        activity.finish();
    }

    @Override
    protected void onPageChanged(int lastSlide, int nextSlide) {
        // One page: the wizard never flips.
    }

    @Override
    protected void onStepChanged(int newStepIndex) {
    }

    private class RemoteAdapter extends ArrayAdapter<Remote> {
        RemoteAdapter(Context context, List<Remote> items) {
            super(context, R.layout.select_remote_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.select_remote_row, parent, false);
            Remote r = getItem(position);
            ImageView icon = (ImageView) row.findViewById(R.id.select_remote_icon);
            if (r.Icon != null) {
                icon.setImageDrawable(IconUtils.decodeDrawable(getContext(), r.Icon));
            } else {
                icon.setImageResource(R.drawable.select_remote_icon_placeholder);
            }
            ((TextView) row.findViewById(R.id.select_remote_name)).setText(r.Name);
            ((CheckBox) row.findViewById(R.id.select_remote_check)).setChecked(selected.contains(r.ID));
            return row;
        }
    }
}
