/*
 * Welcome step with buttons that lead to the activity's network install step or to the system
 * Bluetooth, Wi-Fi and date settings. Each time it resumes while marked visible, it schedules a
 * single check one second later. That check moves the activity to the install step if Bluetooth is
 * available, and pausing cancels it.
 */
package app.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.R;

import com.dorronex.v3.frontend.views.welcome.WelcomeActivity;

public class WelcomeActionFragment extends Fragment implements View.OnClickListener {

    WelcomeActivity activity;
    Handler handler;
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The check does not repost itself, so Bluetooth turned on later is noticed only after
            // the next resume.
            if (activity.isBluetoothAvailable())
            {
                activity.showInstallStep();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast activity and the Handler are used by every later method. new Handler() binds to
        // the calling thread's looper, here the main thread where onAttach runs.
        this.activity = (WelcomeActivity) getActivity();
        this.handler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_welcome_actions, container, false);

        rootView.findViewById(R.id.eventGhost).setOnClickListener(this);
        rootView.findViewById(R.id.bluetooth).setOnClickListener(this);
        rootView.findViewById(R.id.wifi).setOnClickListener(this);
        rootView.findViewById(R.id.date).setOnClickListener(this);

        if (activity.isMobileDataEnabled()) {
            rootView.findViewById(R.id.date).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.eventGhost: {
                activity.showNetworkInstallStep();
                break;
            }

            case R.id.bluetooth: {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
            }
            case R.id.wifi: {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            }
            case R.id.date: {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without this gate, a fragment that is resumed but not marked visible could still advance
        // the flow.
        if (getUserVisibleHint()) {
            handler.postDelayed(refreshRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        // Removing the callback before super.onPause keeps a pending check from firing once the
        // fragment has paused.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }
}
