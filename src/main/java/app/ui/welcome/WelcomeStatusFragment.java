/*
 * Welcome step that reports status with an icon, a title, a summary and one button, which finishes
 * the flow through activity.onDone. Features.isEnabled decides the source: live ConnectionManager
 * state, or only whether the selected device has an address. The layout's button text is saved in
 * onCreateView so success states can restore it after a failure state shows skip.
 */
package app.ui.welcome;

import app.session.ConnectionInfo;

import features.Features;

import connection.ConnectionManager;
import connection.ConnectionService;

import discovery.IrResult;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.R;

import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

public class WelcomeStatusFragment extends Fragment implements View.OnClickListener{

    WelcomeActivity activity;
    TextView titleView;
    TextView summaryView;
    ImageView iconView;
    Button actionButton;
    CharSequence actionText;

    Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if getActivity() returns anything but a WelcomeActivity. Every
        // later method depends on this field.
        this.activity = (WelcomeActivity) getActivity();
        this.handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_status, container, false);
        rootView.findViewById(R.id.actionButton).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.titleView);
        summaryView = (TextView) rootView.findViewById(R.id.summaryView);
        iconView = (ImageView) rootView.findViewById(R.id.iconView);
        actionButton = (Button) rootView.findViewById(R.id.actionButton);
        // The label is saved once per view creation, before any refresh can replace it.
        actionText = actionButton.getText();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume and setUserVisibleHint cover both orders in which the fragment can become
        // resumed and visible, so status refreshes when the second of these happens.
        if (getUserVisibleHint()) {
            refreshStatus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The view fields are null before onCreateView, so refreshing is limited to resumed
        // fragments, which already have their views.
        if (isResumed() && isVisibleToUser)
            refreshStatus();
    }

    private void refreshStatus()
    {
        if (Features.isEnabled(activity)) {
            updateSignedInStatus();
        }
        else {
            updateSignedOutStatus();
        }
    }

    private void updateSignedOutStatus() {
        // getSelectedDevice may return null, which hasAccount treats as no account.
        ConnectionInfo connectionInfo = activity.getSelectedDevice();

        // Only the failure branches set the button text to skip. Success branches restore the
        // button text from the layout.
        if (hasAccount(connectionInfo)) {
            iconView.setImageResource(R.drawable.ic_done_black_24dp_mirror);
            titleView.setText(R.string.auto_login_found);
            summaryView.setText(connectionInfo.name);
            actionButton.setText(actionText);
        }
        else {
            iconView.setImageResource(R.drawable.ic_error_outline_black_24dp_mirror);
            titleView.setText(R.string.auto_login_missing);
            summaryView.setText(R.string.auto_login_manual);
            actionButton.setText(R.string.skip);
        }
    }

    private void updateSignedInStatus() {
        ConnectionService connectionState = ConnectionManager.getInstance(activity);

        if (connectionState.isConnected()) {
            // When connected, getRemote must return non-null, since getTitle is called on it in
            // both branches below.
            IrResult remoteState = connectionState.getRemote();
            iconView.setImageResource(R.drawable.ic_done_black_24dp_mirror);
            actionButton.setText(actionText);

            ConnectionInfo connectionInfo = activity.getSelectedDevice();

            titleView.setText(R.string.connect_signin_summary);

            if (hasAccount(connectionInfo)) {
                // A remote titled Living Room with a device named Laptop yields "Living Room
                // (Laptop)".
                String signInSummary = String.format("%s (%s)", remoteState.getTitle(activity), connectionInfo.name);
                summaryView.setText(signInSummary);
            }
            else {
                summaryView.setText(remoteState.getTitle(activity));
            }
        }
        else {
            iconView.setImageResource(R.drawable.ic_error_outline_black_24dp_mirror);
            titleView.setText(R.string.no_connection);
            summaryView.setText(R.string.no_connection_summary);
            actionButton.setText(R.string.skip);
        }
    }

    private boolean hasAccount(ConnectionInfo connectionInfo) {
        // An account needs a non-null ConnectionInfo with a non-empty address. A null address
        // would throw here.
        return connectionInfo != null && connectionInfo.address.length() > 0;
    }



    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.actionButton: {
                // Success and skip states share this button and this onDone call; only the label
                // differs.
                activity.onDone();
                break;
            }
        }
    }
}
