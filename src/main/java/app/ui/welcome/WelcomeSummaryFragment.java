/*
 * Welcome step that shows the stored email as its summary when the activity reports a network
 * connection and the email is non-empty. Otherwise it hides both the title and the summary. The
 * next button moves the activity to the scan step, and the links button moves it to the skip-all
 * step.
 */
package app.ui.welcome;

import app.util2.Prefs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.R;

import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

public class WelcomeSummaryFragment extends Fragment
{
    WelcomeActivity activity;

    TextView titleView;
    TextView summaryView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if getActivity() returns anything but a WelcomeActivity.
        // onCreateView dereferences this field.
        this.activity = (WelcomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_summary, container, false);

        this.titleView = (TextView) rootView.findViewById(R.id.titleView);
        this.summaryView = (TextView) rootView.findViewById(R.id.summaryView);

        // The check runs once per view creation, so the shown email only changes when the view is
        // recreated. Without a network, && skips the email lookup entirely. Otherwise
        // Prefs.getEmail must not return null, since length is called on it.
        if (activity.isNetworkConnected() && Prefs.getEmail(activity).length() != 0) {
            this.summaryView.setText(Prefs.getEmail(activity));
        }
        else {
            this.titleView.setVisibility(View.GONE);
            this.summaryView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                activity.showScanStep();
            }
        });

        rootView.findViewById(R.id.links).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                activity.showSkipAllStep();
            }
        });

        return rootView;
    }

}
