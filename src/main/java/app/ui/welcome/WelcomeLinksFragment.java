/*
 * Welcome step that shows help links. It picks a sectioned or a simple layout depending on
 * Features.isEnabled and makes the title, summary and getburn text views follow embedded links.
 * The links button advances to the trouble-skip step. Back disconnects the ConnectionManager
 * instance and then pops the step.
 */
package app.ui.welcome;

import features.Features;

import connection.ConnectionManager;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.R;

import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

public class WelcomeLinksFragment extends Fragment implements View.OnClickListener
{
    WelcomeActivity activity;
    ViewGroup rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (WelcomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain back and links, because their click listeners are set without
        // null checks.
        this.rootView = (ViewGroup) inflater.inflate(
                Features.isEnabled(inflater.getContext())
                        ? R.layout.fragment_welcome_links_sections
                        : R.layout.fragment_welcome_links_simple, container, false);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.links).setOnClickListener(this);

        enableLinkMovement(rootView, R.id.titleView);
        enableLinkMovement(rootView, R.id.summaryView);
        enableLinkMovement(rootView, R.id.getburn);

        return rootView;
    }

    private void enableLinkMovement(ViewGroup rootView, int id) {
        View view = rootView.findViewById(id);
        // The null check lets either layout omit any of these text views. A view found under one
        // of these ids must be a TextView, or the cast throws.
        if (view != null) {
            TextView textView = (TextView) view;
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.links: {
                activity.showTroubleSkipStep();
                break;
            }
            case R.id.back: {
                ConnectionManager.getInstance(activity).disconnect();
                activity.popStep();
                break;
            }
        }
    }
}
