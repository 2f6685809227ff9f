/*
 * Lets the user pick an IR module, learn a code from it, and then save or share that code. The
 * IrManager from ConnectionManager holds the selected provider and the saved codes, and updateView
 * sets the buttons and status from it and from currentCode. startLearning begins learning with
 * this fragment as callback and posts a 10-second timeout. onResult, called by the manager or by
 * the timeout, cancels the timeout, updates the view on the handler's thread and forwards the raw
 * result to the optional listener. A provider callback keeps the view current between onCreateView
 * and onDestroyView.
 */
package com.dorronex.v3.frontend.views.infrared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import ir.ConnectionManager;
import ir.IrCode;
import ir.IrManager;

import discovery.IrResult;

import com.dorronex.v3.R;

import irevents.ProviderCallback;
import irevents.ResultCallback;

public class IRFragment extends Fragment implements ResultCallback {

    private static final String TAG = IRActivity.class.getSimpleName();

    private IrManager irManager;

    /**
     * The last learned code, or one restored from saved state. It is null until learning succeeds
     * and is saved as its string form.
     */
    private IrCode currentCode;

    private android.app.Activity activity;
    private View rootView;
    private Button learnButton, saveButton, shareButton, selectButton;
    private TextView statusText, emptyText;

    private Handler handler;
    /**
     * Optional outside receiver of every raw result, set through setListener.
     */
    private ResultCallback listener;

    /**
     * Non-null only while the picker built by showDevicePicker is in use, so provider changes can
     * refresh its rows.
     */
    private ArrayAdapter itemAdapter;

    private ProviderCallback providerCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity captured here serves as the context for every later call.
        activity = getActivity();
        activity.setTitle(R.string.string_v2_ir);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any existing children of the container before inflating. The inflated view is not
        // attached, because the fragment returns it.
        if (container != null) container.removeAllViews();

        rootView = inflater.inflate(R.layout.layout_ir, container, false);
        selectButton = (Button) rootView.findViewById(R.id.id_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                showDevicePicker();
            }
        });

        learnButton = (Button) rootView.findViewById(R.id.id_learn);
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                startLearning();
            }
        });

        saveButton = (Button) rootView.findViewById(R.id.id_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                saveCode();
            }
        });

        shareButton = (Button) rootView.findViewById(R.id.id_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                shareCode();
            }
        });

        statusText = (TextView) rootView.findViewById(R.id.id_status);
        emptyText = (TextView) rootView.findViewById(R.id.id_empty);

        // irManager has to be set before updateView, which reads the selected provider from it.
        irManager = ConnectionManager.getInstance(activity);

        handler = new Handler();

        if (savedInstanceState != null) {
            // Restore current code
            try {
                // Any parse failure, including a missing key, leaves currentCode null.
                currentCode = IrCode.parse(savedInstanceState.getString("code"), null);
            } catch (Exception ignored) {
            }
        }

        updateView();

        providerCallback = new ProviderCallback() {
            @Override
            public void onProvidersChanged(IrResult item) {
                updateView();

                if (itemAdapter != null)
                    itemAdapter.notifyDataSetChanged();
            }
        };
        // Registered once per view creation. onDestroyView removes it and nulls the field, so a
        // second pass does not remove it again.
        irManager.addProviderCallback(providerCallback);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (irManager != null && providerCallback != null) {
            irManager.removeProviderCallback(providerCallback);
            providerCallback = null;
        }
        super.onDestroyView();
    }

    /**
     * Reports "Timeout" as an error through the same onResult path, which also forwards it to the
     * listener.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onResult(null, "Timeout");
        }
    };

    /**
     * Clears the old code first so save and share are disabled during learning. The timeout is
     * posted only when beginLearning accepts the request, and learnButton stays disabled until
     * onResult enables it again.
     */
    private void startLearning() {
        currentCode = null;
        updateView();
        Analytics.trackEvent(activity, AnalyticsEvent.IR_LEARN);
        if (irManager.beginLearning(this)) {
            statusText.setText(R.string.string_v2_reading_ir);
            learnButton.setEnabled(false);
            handler.postDelayed(timeoutTask, 10000);
        }
    }

    private void showDevicePicker() {
        // The dialog's click index maps into this same list that the adapter shows.
        final List<IrResult> codes = irManager.getSavedCodes();
        final IrResult selected = ConnectionManager.getInstance(activity).getSelected();

        // The layout resource 0 is never inflated, because getView inflates simple_list_item_2
        // itself.
        itemAdapter = new ArrayAdapter(activity, 0, (List) codes) {
            @androidx.annotation.NonNull
            public View getView(int i, View view, @androidx.annotation.NonNull ViewGroup parent) {
                android.app.Activity ctx = activity;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(ctx);
                    view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
                }

                TextView l1 = view.findViewById(android.R.id.text1);
                TextView l2 = view.findViewById(android.R.id.text2);

                IrResult item = (IrResult) getItem(i);

                l1.setText(item.getTitle(ctx));
                l2.setText(item.getSubtitle(ctx));

                // The currently selected entry is shown in bold, matched with equals.
                int style = item.equals(selected) ? Typeface.BOLD : Typeface.NORMAL;

                l1.setTypeface(null, style);
                l2.setTypeface(null, style);

                return view;
            }
        };

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IrResult result = codes.get(which);
                irManager.select(result);
                updateView();

                HashMap params = new HashMap<>();

                params.put(AnalyticsParam.IR_MODULE, result.module.name());

                Analytics.logEventWithParams(activity, AnalyticsEvent.IR_SELECTED, params);

                // Dropping the adapter stops provider changes from notifying a dialog that has
                // closed.
                itemAdapter = null;
            }
        };

        new AlertDialog.Builder(activity).setAdapter(itemAdapter, listener).setTitle(R.string.string_v2_select_ir).show();
    }

    private void shareCode() {
        // Does nothing when no code has been learned.
        if (currentCode != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "IR");
            sendIntent.putExtra(Intent.EXTRA_TEXT, currentCode.toString());

            startActivity(Intent.createChooser(sendIntent, null));
        }
    }

    private void saveCode() {
        // saveButton is enabled only when currentCode is non-null, as set by updateView.
        irManager.save(currentCode);
    }

    @Override
    public void onResume() {
        Analytics.trackEvent(activity, AnalyticsEvent.IR_SETTINGS);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written only when a code exists. The restore path in onCreateView tolerates the missing
        // key.
        if (currentCode != null) {
            outState.putString("code", currentCode.toString());
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Derives all button and text state from the selected provider and currentCode. With no
     * provider it shows the empty text and returns early, leaving the buttons as they were.
     */
    private void updateView() {
        IrResult current = irManager.getSelected();
        boolean enabled;

        emptyText.setVisibility(current == null ? View.VISIBLE : View.GONE);

        if (current == null)
            return;

        selectButton.setText(String.format("%s%n%s", current.getTitle(activity), current.getSubtitle(activity)));

        enabled = irManager.isReady();
        learnButton.setEnabled(enabled);

        if (currentCode == null) {
            statusText.setText(enabled ? R.string.string_v2_ir_instructions : R.string.string_v2_ir_unsupported);
        } else {
            statusText.setText(currentCode.toString());
        }

        saveButton.setEnabled(currentCode != null);

        shareButton.setEnabled(currentCode != null);
    }

    public void setProgressVisible(boolean visible) {
        rootView.findViewById(R.id.id_share).setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void onResult(final IrCode code, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(timeoutTask);
                if (learnButton != null && statusText != null) {
                    learnButton.setEnabled(true);

                    if (error == null) {
                        try {
                            // Prefers the "unified" form of the code.
                            // UnsupportedOperationException keeps the raw code, and any other
                            // exception clears the code and shows its message.
                            currentCode = code.get("unified");
                            updateView();
                            statusText.setText(currentCode.toString());
                        } catch (UnsupportedOperationException ex) {
                            currentCode = code;
                            updateView();
                            statusText.setText(currentCode.toString());
                        } catch (Exception ex) {
                            currentCode = null;
                            updateView();
                            statusText.setText(ex.getMessage());
                        }
                    } else {
                        // An error such as the "Timeout" from timeoutTask clears the code and is
                        // shown as the status.
                        currentCode = null;
                        updateView();
                        statusText.setText(error);
                    }
                }
            }
        });

        // The listener is told straight away on the calling thread, before the posted UI update
        // runs.
        if (listener != null)
            listener.onResult(code, error);
    }
}
