package com.dorronex.v3.frontend.views.infrared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import discovery.IrResult;

import java.util.ArrayList;

/**
 * Rows of {@link IRSelectActivity}: each found IR device by its title, in the given one-line
 * layout.
 */
class DeviceListAdapter extends ArrayAdapter {
    private final IRSelectActivity activity;
    private final int resource;

    DeviceListAdapter(Context context, IRSelectActivity activity, int resource, ArrayList devices) {
        super(context, resource, devices);
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(resource, parent, false));
        row.setText(((IrResult) getItem(position)).getTitle(getContext()));
        return row;
    }
}
