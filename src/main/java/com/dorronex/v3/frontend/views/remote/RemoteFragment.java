/*
 * Shows one remote control inside a host activity: it binds to a backend session, asks the session
 * to load the remote, builds the layout's views with LayoutBuilder, and turns keys, gestures,
 * panel input and sensor readings into actions sent back through the session. The lifecycle drives
 * it. onAttach and onCreate capture the host and the remote id, onCreateView inflates the panels,
 * and onResume resets loadState and rebinds the backend, after which onBackendAttached and the
 * session callbacks (OnStatusChanged, OnLayout, OnState) load and refresh the layout. loadState is
 * the shared gate: ensureLoaded and releaseLayout move it, and runAction only forwards remote
 * actions while it is Loaded. The mouse and screen panels release the layout while they are shown
 * and reload it when hidden. onPause undoes what onResume set up: it unloads the remote, unbinds
 * the backend, stops the sensors and stops the phone-state listener.
 */
package com.dorronex.v3.frontend.views.remote;

import com.dorronex.v3.R;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.session.SessionListener;

import app.ui.BuilderHost;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.ui.TouchInterceptLayout;
import app.ui.welcome.WelcomeInputListener;

import app.uri.ActionRunner;
import app.uri.InputController;
import app.uri.UriRouter;

import app.util.AppUtil;
import app.util.Bundler;

import app.util2.AppLog;
import app.util2.Prefs;

import app.utils.DialogHelper;
import app.utils.WakeLockHolder;

import features.Features;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityWatcher;
import sensors.SensorMonitor;
import voice.VoiceInput;
import gestures.GestureHandler;
import gestures.VisibilityAnimationListener;
import theme.ActivityTheme;
import host.RemoteHost;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.InhouseActivity;
import com.dorronex.v3.frontend.views.MainActivity;
import com.dorronex.v3.remoteheads.RemoteHeadService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements every callback interface the remote screen needs, so backend, session,
 * layout-builder, gesture, touch, key and sensor events all land on this one object and share its
 * fields. The RemoteHost activity is told which fragment is active in onResume and onPause.
 */
public class RemoteFragment extends Fragment implements BackendListener, SessionListener, BuilderHost, GestureHandler.Listener, WelcomeInputListener, TouchInterceptLayout.TouchProxyListener, SensorMonitor.Listener
{
    /**
     * NotLoaded means the session has not been asked for the remote, or it was unloaded or
     * disconnected. Loading means loadRemote was sent and no layout or state has arrived yet.
     * Loaded means remote actions may be sent. onResume always starts from NotLoaded.
     */
    private enum LoadState
    {
        NotLoaded, Loading, Loaded
    };

    /**
     * View references found in onCreateView; contentLayout holds the built layout and errorText
     * replaces it when showError is called.
     */
    private View rootView;
    private LinearLayout contentLayout;
    private TextView errorText;
    private View statusOverlay;
    private TextView statusText;

    /**
     * session stays null until onBackendAttached runs, so code reached before that, such as
     * releaseLayout from onPause, must not assume it.
     */
    private BackendConnection backendConnection;
    private RemoteSession session;
    private RemoteHost host;
    private Activity activity;
    private Menu menu;

    private LayoutBuilder layoutBuilder;
    private String remoteId;
    private Remote remote;
    /**
     * Hash of the last shown layout, passed back to session.loadRemote; it is cleared in onResume
     * so every resume asks without a known hash.
     */
    private Integer layoutHash;
    /**
     * Layout taken from the session by loadLayout; its OnLaunch, OnPause, OnResume, OnVolume*,
     * OnOrientation and OnGravity actions are read from here, each guarded by a null check.
     */
    private Layout layout;
    /**
     * Both are fixed in onCreate from the remote id. basicInput makes the mouse panel the whole
     * remote, and screenMode makes the screen panel the whole remote.
     */
    private boolean basicInput, screenMode;
    /**
     * Read from the SET_TITLE argument; when false onBackendAttached leaves the activity title
     * alone.
     */
    private boolean setTitle = true;
    private InputController inputController;
    private RemoteInputView inputView;
    private RemoteMediaView mediaView;
    private RemoteMouseView mouseView;
    private RemoteScreenView screenView;

    private GestureHandler gestureHandler;
    /**
     * Limits the in-house activity check in onResume to once per fragment instance, on top of the
     * one-hour limit kept in Prefs.
     */
    private boolean inhouseShown;
    private ProgressDialog progressDialog;
    /**
     * Progress dialog for OnProgress; kept so showProgress can update it in place instead of
     * opening a new one per file chunk.
     */
    private LoadState loadState;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private Dialog dialog;
    /**
     * True between an auto-pause on a ringing call and the auto-resume on idle, so repeated
     * call-state callbacks do not send the same action twice.
     */
    private boolean autoPaused;
    private WakeLockHolder wakeLockHolder;
    /**
     * Only used on Android S and later; older versions use phoneStateListener instead.
     */
    private TelephonyCallback telephonyCallback;

    private SensorMonitor sensorMonitor;
    private ConnectivityWatcher connectivityWatcher;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created; the result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    /**
     * Requests the remote from the session only when nothing is loaded, so repeated calls from
     * OnStatusChanged, toggleMouse or onBackPressed do not send loadRemote twice. Expects session
     * to be set by onBackendAttached.
     */
    private void ensureLoaded()
    {
        // Check if it was actually released
        if (loadState == LoadState.NotLoaded)
        {
           // A session that supports loading answers later through OnLayout or OnState, which set
           // Loaded. Any other session counts as loaded at once, so runAction can send straight
           // away.
           if (session.supportsLoading())
               loadState = LoadState.Loading;
           else
               loadState = LoadState.Loaded;

            // layoutHash and the remote's source go with the request; both may be null, right
            // after onResume or before the remote is found.
            session.loadRemote(remoteId, layoutHash, getSource());
        }

        // In screen mode the screen panel's throttle is reset each time loading is requested.
        if (screenMode)
            screenView.resetThrottle();
    }

    /**
     * Unloads the remote from the session, but only from Loaded; a request still Loading is left
     * to finish, and its later OnLayout or OnState sets Loaded again.
     */
    private void releaseLayout()
    {
        if (loadState == LoadState.Loaded)
        {
            // The state is lowered before the session call, so runAction stops forwarding actions
            // even when session is null and nothing is unloaded.
            loadState = LoadState.NotLoaded;

            if (session != null)
                session.unloadRemote(remoteId, getSource());
        }

        if (screenMode)
            screenView.onResume();
    }

    /**
     * Nulls the field after dismissing so the next showProgress builds a fresh dialog instead of
     * reusing a dismissed one.
     */
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Puts a layout on screen, or an error when it carries one or has no default. In the error
     * cases errorText is shown again by showError after this method hides it. The launch action's
     * visibility is updated on every path.
     */
    private void showLayout(Layout layout)
    {
        errorText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Remembered so the next loadRemote can pass the hash of what is already shown.
        layoutHash = layout.Hash;

        if (layout.Error != null)
            showError(layout.Error);
        else if (layout.Default == null)
            showErrorRes(R.string.remote_no_default);
        else
        {
            // A new builder replaces any earlier one; OnState refreshes through this builder, and
            // hasLayoutBuilder gates gestures on it.
            layoutBuilder = new LayoutBuilder(this, remoteId);
            View layoutView = layoutBuilder.buildLayout(layout);

            // Sensors run only when the layout asks for orientation or gravity events. The screen
            // orientation is locked at the same time so rotating the phone does not rotate the
            // layout.
            if (layout.OnOrientation != null || layout.OnGravity != null)
            {
                sensorMonitor.start();
                host.lockOrientation();
            }

            // The wrapper forwards raw touches to onTouch, which passes them to the gesture
            // handler; removeAllViews first keeps only the latest layout.
            TouchInterceptLayout container = new TouchInterceptLayout(activity);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(layoutView);
            container.setTouchProxyListener(this);

            contentLayout.removeAllViews();
            contentLayout.addView(container);
        }

        // The launch entry is shown only when the layout defines an OnLaunch action, which
        // triggerLaunch sends.
        boolean onLaunch = layout.OnLaunch != null;

        // Tablets show the launch action as an options-menu item, and phones as a button in the
        // fragment's own bar. menu can still be null if the options menu has not been created yet.
        if (ActivityTheme.isTablet(activity))
        {
            if (menu != null) {
                MenuItem launch = menu.findItem(R.id.menu_launch);
                if (launch != null)
                    launch.setVisible(onLaunch);
            }
        }
        else
        {
            View action = rootView.findViewById(R.id.menu_launch);
            if (action != null)
                action.setVisibility(onLaunch ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows file progress, building a new dialog when none exists or the total changes. Example: 2
     * of 5 for file A opens a dialog titled A; then 1 of 8 for file B replaces it with a dialog
     * titled B, but 1 of 5 for file B would reuse the dialog still titled A.
     */
    private void showProgress(String title, int progress, int total)
    {
        if (progressDialog == null || total != progressDialog.getMax())
        {
            if (progressDialog != null)
                progressDialog.dismiss();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(title);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        // setMax runs again even for a reused dialog, so the value set here always matches the
        // total of the current call.
        progressDialog.setMax(total);
        progressDialog.setProgress(progress);
    }

    /**
     * Builds the fragment with its arguments; onCreate reads "ID" and onCreateView reads
     * "SET_TITLE", so both keys must keep these names.
     */
    public static RemoteFragment newInstance(String remoteId, boolean setTitle)
    {
        RemoteFragment fragment = new RemoteFragment();

        Bundle args = Bundler.create()
                .putString("ID", remoteId)
                .putBoolean("SET_TITLE", setTitle)
                .build();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Source of the remote found in onBackendAttached, or null before a session is attached or
     * when the id was not found.
     */
    private String getSource()
    {
        if (remote != null)
            return remote.Source;

        return null;
    }

    /**
     * False when no layout has been built, so gestures are not blocked before a layout exists.
     */
    private boolean isLayoutScrollable()
    {
        if (layoutBuilder != null)
            return layoutBuilder.isScrollable();

        return false;
    }

    /**
     * Shared by the options menu and the action-bar buttons: each known id logs its analytics
     * event and then acts, and any other id is ignored. Voice uses request code 0, which
     * onActivityResult checks.
     */
    private void handleMenuItem(int id)
    {
        switch (id)
        {
            case R.id.menu_switch:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_SWITCH);
                host.switchRemote();
                break;

            case R.id.menu_mouse:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_MOUSE);
                toggleMouse();
                break;

            case R.id.menu_keyboard:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_KEYBOARD);
                showKeyboard();
                break;

            case R.id.menu_voice:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_VOICE);
                VoiceInput.startListening(this, 0);
                break;

            case R.id.menu_media:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_MEDIA);
                toggleMedia();
                break;

            case R.id.menu_share:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_SHARE);
                host.share();
                break;

            case R.id.menu_launch:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_LAUNCH);
                triggerLaunch();
                break;

            case R.id.menu_head:
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BAR_FLOAT);
                startHeadService();
                break;
        }
    }

    /**
     * Only a VISIBLE view is hidden; a GONE or INVISIBLE one, such as a panel still animating in,
     * is left as it is. With animation, the listener sets GONE when the panel-out animation ends.
     */
    private void hideView(final View view, boolean animate)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            if (animate)
            {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.remote_panel_out);
                animation.setAnimationListener(new VisibilityAnimationListener(view, View.GONE));
                view.startAnimation(animation);
            }
            else
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Routes phone call-state changes to onCallState, using TelephonyCallback on Android S and
     * later (and only with READ_PHONE_STATE granted) and PhoneStateListener before that.
     */
    private void registerPhoneListener()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                // TelephonyCallback receives call state only through a subclass that also
                // implements CallStateListener, hence this local class.
                class CallStateCallback extends android.telephony.TelephonyCallback implements android.telephony.TelephonyCallback.CallStateListener
                {
                    @Override
                    public void onCallStateChanged(int callState)
                    {
                        RemoteFragment.this.onCallState(callState);
                    }
                }

                // An earlier callback is unregistered first, so repeated onResume calls keep a
                // single registration.
                if (telephonyCallback != null)
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);

                telephonyCallback = new CallStateCallback();
                // The main executor delivers callbacks on the UI thread, where onCallState touches
                // views and Toasts.
                telephonyManager.registerTelephonyCallback(requireActivity().getMainExecutor(), telephonyCallback);
            }
        }
        else
        {
            phoneStateListener = new PhoneStateListener()
            {
                @Override
                public void onCallStateChanged(int state, String incomingNumber)
                {
                    RemoteFragment.this.onCallState(state);
                }
            };

            // onPause stops this listener with LISTEN_NONE and clears the field.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private boolean hasLayoutBuilder()
    {
        return layoutBuilder != null;
    }

    /**
     * Registration is tried whatever the answer; registerPhoneListener checks the permission
     * itself on S and later, so a denial simply leaves no callback.
     */
    private void onPermissionResult(Boolean granted) {
        granted.booleanValue();
        registerPhoneListener();
    }

    /**
     * Positive button of the rationale dialog from onResume: it records the prompt in Prefs and
     * then asks for READ_PHONE_STATE through the launcher.
     */
    private void onRationaleConfirmed(DialogInterface dialog, int which) {
        Prefs.markTelephonyPrompted(activity);
        permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Sends the layout's OnLaunch action directly through the session, not through runAction, so
     * it is neither recorded nor gated by loadState.
     */
    private void triggerLaunch()
    {
        if (layout != null && layout.OnLaunch != null)
            session.performAction(remoteId, layout.OnLaunch, getSource());
    }

    /**
     * The mouse help is shown only when swipe is disabled for the mouse in Prefs.
     */
    private void maybeShowMouseHint()
    {
        if (Prefs.isMouseDisableSwipe(activity))
            host.showMouseHelp();
    }

    /**
     * Pauses on an incoming call and resumes when the phone is idle again, but only with a loaded
     * layout and the events preference on. Example: RINGING sends OnPause and sets autoPaused,
     * OFFHOOK does nothing, IDLE sends OnResume and clears it. autoPaused changes even when the
     * layout lacks the action, so a ringing call with no OnPause still lets the next idle clear
     * the flag without sending anything.
     */
    private void onCallState(int state)
    {
        if (loadState != LoadState.Loaded)
            return;

        if (!Prefs.isEvents(activity))
            return;

        if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            if (autoPaused)
            {
                if (layout != null && layout.OnResume != null)
                {
                    Toast.makeText(activity, "Auto-resuming...", Toast.LENGTH_SHORT).show();
                    session.performAction(remoteId, layout.OnResume, getSource());
                }

                autoPaused = false;
            }
        }
        else if (state == TelephonyManager.CALL_STATE_RINGING)
        {
            if (!autoPaused)
            {
                if (layout != null && layout.OnPause != null)
                {
                    Toast.makeText(activity, "Auto-pausing...", Toast.LENGTH_SHORT).show();
                    session.performAction(remoteId, layout.OnPause, getSource());
                }

                autoPaused = true;
            }
        }
    }

    /**
     * Turns a released hardware key into a named key press or into text. Volume keys only act when
     * the volume preference is on: basic input sends them as keys, and other remotes send the
     * layout's OnVolumeUp or OnVolumeDown.
     */
    private void handleKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_TAB:
                inputController.sendKeyPress("TAB");
                break;

            case KeyEvent.KEYCODE_DEL:
                inputController.sendKeyPress("BACK");
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                inputController.sendKeyPress("RETURN");
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                inputController.sendKeyPress("LEFT");
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                inputController.sendKeyPress("RIGHT");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                inputController.sendKeyPress("UP");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                inputController.sendKeyPress("DOWN");
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (Prefs.isVolume(activity))
                {
                    if (basicInput)
                        inputController.sendKeyPress("VOLUME_UP");
                    else if (layout != null && layout.OnVolumeUp != null)
                        session.performAction(remoteId, layout.OnVolumeUp, getSource());
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (Prefs.isVolume(activity))
                {
                    if (basicInput)
                        inputController.sendKeyPress("VOLUME_DOWN");
                    else if (layout != null && layout.OnVolumeDown != null)
                        session.performAction(remoteId, layout.OnVolumeDown, getSource());
                }
                break;

            // Media play and pause keys reuse the layout's OnResume and OnPause actions, the same
            // ones the call-state handling sends.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (layout != null && layout.OnResume != null)
                    session.performAction(remoteId, layout.OnResume, getSource());
                break;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (layout != null && layout.OnPause != null)
                    session.performAction(remoteId, layout.OnPause, getSource());
                break;

            default:

                // getUnicodeChar is 0 for keys with no printable character, such as a lone shift,
                // and those are dropped here.
                char key = (char)event.getUnicodeChar();
                if (key > 0)
                    inputController.sendText(Character.toString((char)event.getUnicodeChar()));
                break;
        }
    }

    /**
     * Wires the phone action-bar buttons to handleMenuItem and sets their first visibility. Launch
     * starts visible for full remotes, but showLayout later hides it when the layout has no
     * OnLaunch. The bar panel is hidden on tablets and for pro users.
     */
    private void bindActionButtons(View view)
    {
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleMenuItem(v.getId());
            }
        };

        View btn;

        btn = view.findViewById(R.id.menu_keyboard);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_mouse);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_media);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_voice);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_share);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_launch);
        btn.setOnClickListener(clickListener);

        btn = view.findViewById(R.id.menu_voice);
        btn.setVisibility(Prefs.isVoice(activity) ? View.VISIBLE : View.GONE);

        btn = view.findViewById(R.id.menu_mouse);
        btn.setVisibility(basicInput ? View.GONE : View.VISIBLE);

        btn = view.findViewById(R.id.menu_share);
        btn.setVisibility(basicInput ? View.GONE : View.VISIBLE);

        btn = view.findViewById(R.id.menu_launch);
        btn.setVisibility(basicInput ? View.GONE : View.VISIBLE);

        btn = view.findViewById(R.id.actionbar_panel_ad);
        boolean visible = ActivityTheme.isTablet(activity) || Features.isPro(activity);
        btn.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up the four panels and hooks their listeners. The mouse and screen panels get their
     * input sender only in onBackendAttached, once a session exists.
     */
    private void bindViews(View view)
    {
        inputView = (RemoteInputView)view.findViewById(R.id.panel_input);
        inputView.setListener(inputListener);

        mediaView = (RemoteMediaView)view.findViewById(R.id.panel_media);
        mediaView.setListener(mediaListener);

        mouseView = (RemoteMouseView)view.findViewById(R.id.panel_mouse);

        screenView = (RemoteScreenView)view.findViewById(R.id.panel_screen);
        screenView.setListener(screenListener);
    }

    /**
     * Only a GONE view is shown. With animation it first becomes INVISIBLE, so it is laid out but
     * not yet drawn, and the listener makes it VISIBLE when the panel-in animation ends. A second
     * call during the animation finds it INVISIBLE and does nothing.
     */
    private void showView(final View view, boolean animate)
    {
        if (view.getVisibility() == View.GONE)
        {
            if (animate)
            {
                view.setVisibility(View.INVISIBLE);

                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.remote_panel_in);
                animation.setAnimationListener(new VisibilityAnimationListener(view, View.VISIBLE));
                view.startAnimation(animation);
            }
            else
                view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the floating remote service for this remote once overlay drawing is allowed; without
     * the overlay feature it opens the subscription screen instead.
     */
    private void startHeadService()
    {
        if (Features.canUseOverlay(requireActivity()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // On Android M and later a missing permission sends the user to the system overlay
                // settings and returns, so the service starts only on a later tap after the
                // permission is granted.
                if (!Settings.canDrawOverlays(requireActivity()))
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().getPackageName()));
                    startActivity(intent);
                    return;
                }
            }
            else
            {
                int permission = getActivity().checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW");

                if (permission == PackageManager.PERMISSION_DENIED)
                {
                    AppUtil.showMessage(requireActivity(), "You must manually grant the permission: Settings -> Apps -> Draw over other apps", true);
                    return;
                }
            }

            Intent intent = new Intent(activity, RemoteHeadService.class);
            intent.putExtra("remote", remoteId);
            activity.startService(intent);
        }
        else
            DialogHelper.startSubscriptionActivity(requireActivity());
    }

    /**
     * With the keyboard preference off, the separate "Calsanex.Keyboard" remote opens instead of
     * the input panel. Otherwise the input panel toggles, and opening it hides the media panel so
     * both are never opened together here.
     */
    private void showKeyboard()
    {
        if (!Prefs.isKeyboard(activity))
        {
            host.openRemote("Calsanex.Keyboard");
            return;
        }

        if (inputView.getVisibility() != View.VISIBLE)
        {
            hideView(mediaView, true);
            showView(inputView, true);
            inputView.open();
        }
        else
        {
            hideView(inputView, true);
            inputView.close();
        }
    }

    /**
     * Tests for GONE rather than for not VISIBLE, so a media panel still animating in (INVISIBLE)
     * takes the hide branch, where hideView does nothing.
     */
    private void toggleMedia()
    {
        if (mediaView.getVisibility() == View.GONE)
        {
            hideView(inputView, true);
            inputView.close();

            showView(mediaView, true);
        }
        else
            hideView(mediaView, true);
    }

    /**
     * While the mouse panel shows, the remote is unloaded so layout actions stop, and hiding the
     * panel reloads it through ensureLoaded. Basic input returns early because its mouse panel is
     * the whole remote and stays shown.
     */
    private void toggleMouse()
    {
        if (basicInput)
            return;

        if (mouseView.getVisibility() != View.VISIBLE)
        {
            releaseLayout();
            mouseView.setVisibility(View.VISIBLE);
            maybeShowMouseHint();
        }
        else
        {
            ensureLoaded();
            mouseView.setVisibility(View.GONE);
            notifyMouseHidden();
        }
    }

    /**
     * Same pattern as toggleMouse for the screen panel; a screen-mode remote returns early because
     * its screen panel is always shown.
     */
    private void toggleScreen()
    {
        if (screenMode)
            return;

        if (screenView.getVisibility() != View.VISIBLE)
        {
            releaseLayout();
            screenView.setVisibility(View.VISIBLE);
        }
        else
        {
            ensureLoaded();
            screenView.setVisibility(View.GONE);
        }
    }

    private void notifyMouseHidden()
    {
        host.onMouseHidden();
    }

    /**
     * Keeps up to 10 usage entries of the form "id;count;time". An existing entry gets count plus
     * one and the current time, for example "tv;3;100" becomes "tv;4;<now>". Matching on id + ";"
     * means "tv" does not match "tv2;1;50". A new id is appended with count 1.
     */
    private void recordRemoteOpen(String id)
    {
        List<String> tuples = Prefs.getMostUsedRemotes(activity);
        String found = null;
        Date date = new Date();

        // See if the remote is already found in the list
        for (int i = 0; i < tuples.size(); i++)
        {
            if (tuples.get(i).startsWith(id + ";"))
            {
                String[] array = tuples.get(i).split(";");
                if (array.length >= 2)
                {
                    int count = Integer.parseInt(array[1]);
                    tuples.set(i, String.format("%s;%d;%d", array[0], ++count, date.getTime()));

                    // Must save it on return
                    Prefs.setMostUsedRemotes(activity, tuples);
                    return;
                }
            }
        }

        // When the list is full, drop the entry with the oldest timestamp. An entry without one
        // ("id;count" or empty) counts as oldest.
        if (tuples.size() == 10)
        {
            String[] array = tuples.get(0).split(";");
            // Ties keep the earlier entry because the comparison is strict: with times 500, 300
            // and 300 at positions 0, 1 and 2, position 1 is removed.
            long time = array.length > 2 ? Long.parseLong(array[2]) : 0;

            found = tuples.get(0);

            for (int i = 1; i < 10; i++)
            {
                array = tuples.get(i).split(";");

                long nextTime = array.length > 2 ? Long.parseLong(array[2]) : 0;

                if (nextTime < time)
                {
                    time = nextTime;
                    found = tuples.get(i);
                }
            }
        }

        // found is only set when the list held exactly 10 entries, so smaller lists just grow by
        // one.
        if (found != null)
            tuples.remove(found);

        tuples.add(String.format("%s;%d;%d", id, 1, date.getTime()));
        Prefs.setMostUsedRemotes(activity, tuples);
    }

    /**
     * Keeps the 10 most recent actions as URIs built by UriRouter, newest first. Re-running an
     * action moves it to the front rather than duplicating it: with [a, b, c], running c gives [c,
     * a, b]. runAction calls this for every action, including sensor actions marked system.
     */
    private void recordAction(String id, Action action)
    {
        UriRouter.UriBuilder builder = new UriRouter.UriBuilder();
        builder.fromAction(id, action);
        String uri = builder.toString();

        List<String> recent = Prefs.getRecentActions(activity);

        // Remove previous occurrence
        if (recent.contains(uri))
            recent.remove(uri);

        // Add it to the top
        recent.add(0, uri);

        // Make sure the list is the right size
        while (recent.size() > 10)
            recent.remove(recent.size() - 1);

        Prefs.setRecentActions(activity, recent);
    }

    /**
     * Same most-recent-first rule as recordAction, applied to remote ids; onCreate calls it once
     * per created fragment.
     */
    private void recordRecentRemote(String id)
    {
        List<String> recent = Prefs.getRecentRemotes(activity);

        // Remove previous occurrence
        if (recent.contains(id))
            recent.remove(id);

        // Add it to the top
        recent.add(0, id);

        // Make sure the list is the right size
        while (recent.size() > 10)
            recent.remove(recent.size() - 1);

        Prefs.setRecentRemotes(activity, recent);
    }

    @Override
    public void applyControlColors(Control control, TabColors colors)
    {

    }

    @Override
    public void onDismiss()
    {

    }

    @Override
    public void onAccuracyChanged(int accuracy)
    {

    }

    /**
     * A server change reaches this fragment through the session (OnStatusChanged reloads the
     * layout), so there is nothing to refresh here.
     */
    @Override
    public void onStepChanged(int step)
    {

    }

    /**
     * Keys aimed at any EditText other than the input panel are left to that field. Volume keys
     * report handled when the volume preference is on, so the system volume does not change, and
     * the remote action itself is sent on key up by handleKeyEvent.
     */
    @Override
    public boolean onKeyDown(View v, KeyEvent event)
    {
        int keyCode = event.getKeyCode();

        if (v instanceof EditText && v.getId() != R.id.panel_input)
            return false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return Prefs.isVolume(activity);
        }

        return false;
    }

    /**
     * Gesture type 1 toggles the keyboard panel and type 2 the mouse panel; other types are
     * ignored.
     */
    @Override
    public void onGesture(int type, int fingerCount)
    {
        // Gestures are ignored while the layout can scroll
        if (type == 1)
        {
            if (isLayoutScrollable())
                return;

            showKeyboard();
        }
        else if (type == 2)
        {
            if (isLayoutScrollable())
                return;

            toggleMouse();
        }
    }

    protected void hideStatus()
    {
        statusOverlay.setVisibility(View.GONE);
    }

    /**
     * Shows the status overlay used for connection messages; OnStatusChanged hides it again on
     * reconnect.
     */
    protected void showStatus(String message)
    {
        statusText.setText(message);
        statusOverlay.setVisibility(View.VISIBLE);
    }

    protected void showErrorRes(int resource)
    {
        showError(getString(resource));
    }

    /**
     * Hides the layout area so the message replaces it; showLayout brings the layout back.
     */
    protected void showError(String message)
    {
        contentLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * With no layout in the session, the error message depends on whether the session is
     * connected. A locked remote shows nothing, on every path that loads it.
     */
    protected void loadLayout()
    {
        if (!Features.isRemoteUnlocked(activity, remoteId))
            return;

        // Basic input and screen remotes only show their panel
        if (basicInput)
            mouseView.setVisibility(View.VISIBLE);
        else if (screenMode)
            screenView.setVisibility(View.VISIBLE);
        else
        {
            // Stored in the field so key, call-state and sensor handlers can read the layout's
            // actions.
            layout = session.getLayout(remoteId);
            if (layout == null)
            {
                // A connected session without the layout yet shows a loading message, and a
                // disconnected one shows not connected.
                if (session.isConnected())
                    showErrorRes(R.string.loading_remotes);
                else
                    showErrorRes(R.string.not_connected);
            }
            else
                showLayout(layout);
        }
    }

    /**
     * Actions fired by the built layout's controls go through runAction as user actions, with
     * system false.
     */
    @Override
    public void OnAction(String remote, Action action)
    {
        runAction(remote, action, false);
    }

    @Override
    public void OnAuthenticate(boolean success)
    {
        if (!success)
            DialogHelper.showErrorDialog(activity);
    }

    @Override
    public void OnHandshake(boolean success)
    {
        if (!success)
            DialogHelper.showWarningDialog(activity);
    }

    /**
     * Only reacts to this fragment's remote, compared without case. loadLayout reads the layout
     * from the session rather than from the argument. state is then requested so OnState can fill
     * in the current values.
     */
    @Override
    public void OnLayout(String remote, Layout layout)
    {
        if (remote.equalsIgnoreCase(remoteId))
        {
            this.loadState = LoadState.Loaded;

            loadLayout();

            session.requestState(remote);
        }
    }

    /**
     * Example: 3 of 10 shows or updates the dialog, and 10 of 10 closes it; a total of 0 also
     * closes it because 0 is not below 0.
     */
    @Override
    public void OnProgress(String file, int count, int total)
    {
        // Ignore for screen stuff
        if (screenMode)
            return;

        if (count < total)
            showProgress(file, count, total);
        else
            dismissProgress();
    }

    @Override
    public void OnReceived(Packet packet)
    {

    }

    @Override
    public void OnRemotes(ArrayList remotes)
    {

    }

    /**
     * The first state for this remote also ends Loading, so a session that sends state before a
     * layout still unlocks runAction. State is then applied to the screen panel in screen mode, or
     * to the built layout when one exists.
     */
    @Override
    public void OnState(String remote, Layout layout)
    {
        if (remote.equalsIgnoreCase(remoteId))
        {
            if (loadState == LoadState.Loading)
                this.loadState = LoadState.Loaded;

            if (loadState == LoadState.Loaded)
            {
                if (screenMode)
                    screenView.applyLayout(layout);
                else if (layoutBuilder != null)
                    layoutBuilder.refreshLayout(layout);
            }
        }
    }

    /**
     * On connect the cached layout or an error shows at once, and ensureLoaded then asks for the
     * remote again. On disconnect loadState drops to NotLoaded, so the next connect's ensureLoaded
     * sends a fresh loadRemote.
     */
    @Override
    public void OnStatusChanged(boolean connected)
    {
        if (connected)
        {
            loadLayout();
            hideStatus();
            DialogHelper.dismissErrorModeDialog();

            if (session.needsServerUpdate())
                DialogHelper.showFancyModeDialog(activity);

            ensureLoaded();
        }
        else
        {
            dismissProgress();
            DialogHelper.dismissFancyModeDialog();
            DialogHelper.showErrorModeDialog(activity);

            loadState = LoadState.NotLoaded;

            if (Prefs.isErrors(activity))
            {
                // With the errors preference on, the status text is the host entry's name when it
                // is non-empty, then the last log line, then the reconnect hint.
                if (Prefs.getHostEntry(activity).name.length() > 0)
                    showStatus(Prefs.getHostEntry(activity).name + ": " + AppLog.lastLine() + " " + getString(R.string.tap_to_reconnect));
                else
                    showStatus(AppLog.lastLine() + " " + getString(R.string.tap_to_reconnect));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 matches the one passed to VoiceInput.startListening in handleMenuItem and
        // runAction.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
            VoiceInput.handleResult(activity, session, data, remoteId);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTouch(MotionEvent event)
    {
        // Touches reach the gesture handler only once a layout has been built, so error and
        // panel-only screens ignore gestures.
        if (hasLayoutBuilder())
            gestureHandler.handleEvent(event);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The context must be an Activity implementing RemoteHost, or these casts throw
        // ClassCastException.
        activity = (Activity)context;
        host = (RemoteHost)context;
        backendConnection = new BackendConnection(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        remoteId = getArguments().getString("ID");
        // Basic input covers exactly two remote ids and screen mode one, all compared without
        // case; the flags decide which panel stands in for the layout.
        basicInput = remoteId.equalsIgnoreCase("Calsanex.Basic Input") || remoteId.equalsIgnoreCase("Calsanex.Basic Input Multitouch");
        screenMode = remoteId.equalsIgnoreCase("Unified.Screen");
        gestureHandler = new GestureHandler(activity, this);
        // Gesture mode 0 is set once here and not changed elsewhere in this class.
        gestureHandler.setMode(0);
        telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        autoPaused = false;
        wakeLockHolder = new WakeLockHolder(activity);

        sensorMonitor = new SensorMonitor(activity);
        sensorMonitor.addListener(this);

        inhouseShown = false;

        // Usage is recorded when the fragment is created, not on each resume, so a retained
        // instance counts once.
        recordRecentRemote(remoteId);
        recordRemoteOpen(remoteId);

        // Only inside MainActivity is the fragment retained across configuration changes.
        if (activity instanceof MainActivity)
            setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Kept so showLayout can show or hide the launch item on tablets.
        this.menu = menu;

        if (!Features.isPro(activity))
            inflater.inflate(R.menu.remote, menu);
        else
            inflater.inflate(R.menu.remote_pro, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_remote, container, false);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.layout_wrapper);
        errorText = rootView.findViewById(R.id.errortext);
        statusOverlay = rootView.findViewById(R.id.status_overlay);
        statusText = rootView.findViewById(R.id.status_text);

        bindViews(rootView);
        bindActionButtons(rootView);

        // Panels open at save time are reopened 500 ms after the view is created through the
        // normal toggle methods, so the mouse and screen toggles also release the layout again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("show_input", false))
        {
            // Restore the panel after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.showKeyboard();
                    RemoteFragment.this.inputView.setPreview(savedInstanceState.getString("input_prev"));
                }
            }, 500);
        }

        if (savedInstanceState != null && savedInstanceState.getBoolean("show_media", false))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.toggleMedia();
                }
            }, 500);
        }

        if (savedInstanceState != null && savedInstanceState.getBoolean("show_mouse", false))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.toggleMouse();
                }
            }, 500);
        }

        if (savedInstanceState != null && savedInstanceState.getBoolean("show_screen", false))
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.toggleScreen();
                }
            }, 500);
        }

        Bundle args = getArguments();
        if (args != null)
            setTitle = args.getBoolean("SET_TITLE", true);

        // Losing network connectivity resets the input panel; the watcher is removed in
        // onDestroyView.
        connectivityWatcher = ConnectivityWatcher.watch(activity, new ConnectivityListener()
        {
            @Override
            public void onConnectivityChanged(boolean connected)
            {
                if (!connected)
                    inputView.reset();
            }
        });

        return rootView;
    }

    /**
     * Tears down what onCreateView and the callbacks left open: the connectivity watcher, the mode
     * dialogs, the coach dialog and the progress dialog.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        connectivityWatcher.unwatch();

        DialogHelper.dismissErrorModeDialog();
        DialogHelper.dismissFancyModeDialog();

        dismissDialog();
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled, including ids handleMenuItem ignores.
        handleMenuItem(item.getItemId());
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        wakeLockHolder.releaseLocks();

        // The remote is unloaded before unbind, while the session may still be attached to receive
        // unloadRemote.
        releaseLayout();

        backendConnection.unbind();
        sensorMonitor.stop();
        // The host is told the mouse is hidden on every pause, whether or not the mouse panel was
        // showing.
        notifyMouseHidden();

        if (inputView != null)
            inputView.close();

        host.setActiveFragment(null);
        host.unregisterFragment();

        if (phoneStateListener != null)
        {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

        if (telephonyCallback != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
    }

    /**
     * Only non-pro tablets adjust items here; phones use the bar buttons set up in
     * bindActionButtons, and the pro menu is left as inflated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (!Features.isPro(activity))
        {
            if (!ActivityTheme.isTablet(activity))
                return;

            // Only show the voice menu if available
            MenuItem voice = menu.findItem(R.id.menu_voice);
            voice.setVisible(Prefs.isVoice(activity));

            // If basic input, hide menu items
            voice = menu.findItem(R.id.menu_mouse);
            voice.setVisible(!basicInput);

            voice = menu.findItem(R.id.menu_launch);
            voice.setVisible(!basicInput);

            // If basic input, hide menu items
            voice = menu.findItem(R.id.menu_share);
            voice.setVisible(!basicInput);
        }
    }

    /**
     * Long presses on the volume keys are reported handled under the same preference as onKeyDown.
     */
    @Override
    public boolean onKeyLongPress(View v, KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return Prefs.isVolume(activity);
        }

        return false;
    }

    /**
     * Stores the session and builds the input controller for this remote. The controller and the
     * panel senders are set even when the remote is missing or locked, and then source is null.
     * loadLayout runs only for a found, unlocked remote.
     */
    @Override
    public void onBackendAttached(RemoteSession session)
    {
        this.session = session;
        remote = this.session.findRemote(remoteId);

        // This controller backs the input panel, the media panel, the mouse and screen panels,
        // hardware keys and generic motion.
        inputController = new InputController(activity, session, remoteId, getSource());

        // We must display error when remote id was not found
        if (remote != null)
        {
            if (setTitle)
                activity.setTitle(remote.Name);

            if (!Features.isRemoteUnlocked(activity, remote.ID))
                AppUtil.showMessageRes(activity, R.string.remote_locked, false);
            else
                loadLayout();
        }
        else
            AppUtil.showMessageRes(activity, R.string.remote_not_found, false);

        // Set the controllers after we have a session
        mouseView.setSender(inputController);
        screenView.setSender(inputController);

        inputView.setPlatform(this.session.getPlatform());
    }

    @Override
    public void onBackendDetached(RemoteSession session)
    {
    }

    /**
     * Shows the quick-switch coach full screen on a transparent background; it can be closed by a
     * tap outside or by its cancel button, and dismissDialog closes it when the view is destroyed.
     */
    public void showInfoDialog()
    {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remote_quick_switch_coach);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.findViewById(R.id.inapp_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RemoteFragment.this.dialog.cancel();
            }
        });
    }

    public void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Sends the sensor reading through runAction as a system action with pitch, roll and yaw as x,
     * y and z, so it reaches the session only while Loaded.
     */
    @Override
    public void onOrientationChanged(int pitch, int roll, int yaw)
    {
        // Send the orientation if the layout handles it
        if (layout != null && layout.OnOrientation != null)
            runAction(remoteId, layout.OnOrientation.put("x", pitch).put("y", roll).put("z", yaw), true);
    }

    /**
     * The gravity readings (m/s² per axis) are sent as x, y and z, like the orientation.
     */
    @Override
    public void onGravityChanged(float x, float y, float z)
    {
        // Send the gravity if the layout handles it
        if (layout != null && layout.OnGravity != null)
            runAction(remoteId, layout.OnGravity.put("x", x).put("y", y).put("z", z), true);
    }

    /**
     * The panel listeners check inputController because the panels can fire before
     * onBackendAttached creates it.
     */
    private final RemoteInputView.Listener inputListener = new RemoteInputView.Listener()
    {
        @Override
        public void onClose()
        {
            // Hide the panel after a short delay, then close the soft keyboard
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.hideView(RemoteFragment.this.inputView, true);
                }
            }, 100);

            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }

        @Override
        public void onKeyPress(String key)
        {
            if (inputController != null)
                inputController.sendKeyPress(key);
        }

        @Override
        public void onStroke(ArrayList points)
        {
            if (inputController == null)
                return;

            inputController.sendStroke(points);
        }

        @Override
        public void onText(String text)
        {
            if (inputController != null)
                inputController.sendText(text);
        }
    };

    private final RemoteMediaView.Listener mediaListener = new RemoteMediaView.Listener()
    {
        @Override
        public void onKeyPress(String key)
        {
            if (inputController != null)
                inputController.sendKeyPress(key);
        }
    };

    /**
     * Sends screen update requests straight to the "Unified.Screen" remote with
     * performActionInternal, so they skip runAction: they are not recorded in recent actions and
     * are not gated by loadState.
     */
    private final RemoteScreenView.UpdateListener screenListener = new RemoteScreenView.UpdateListener()
    {
        // A single Action is reused and reset on each request, and every call sets all six
        // parameters again.
        private Action action = new Action();

        @Override
        public void requestUpdate(int x, int y, int w, int h, boolean update, int monitor)
        {
            action.reset();

            action.Name = "update";
            action = action.put("x", x, false);
            action = action.put("y", y, false);
            action = action.put("w", w, false);
            action = action.put("h", h, false);
            action = action.put("update", update, false);
            action = action.put("monitor", monitor, false);

            session.performActionInternal("Unified.Screen", action, getSource(), false);
        }
    };

    /**
     * Relative pointer motion moves the remote mouse, scaled by 20: x 0.5 and y -0.25 give dx 10
     * and dy -5. A zero move sends nothing but is still reported handled, and a press sends a
     * click.
     */
    @Override
    public boolean onGenericMotion(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:

                float x = event.getX();
                float y = event.getY();

                if (x != 0 || y != 0)
                {
                    float dx = x * 20;
                    float dy = y * 20;
                    inputController.moveBy(dx, dy);
                }
                return true;

            case MotionEvent.ACTION_DOWN:
                inputController.sendClick();
                return true;
        }

        return false;
    }

    /**
     * Runs the in-house check, analytics and mouse hints, then resets loading and rebinds the
     * backend so the session callbacks reload the layout. The phone listener is set up last,
     * asking for permission on Android S and later.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        boolean inhouseStarted = false;

        // Should we display the in-house message?
        if (!Features.isInhouseBuild(activity) && !inhouseShown)
        {
            inhouseShown = true;

            long next = Prefs.getLastInhouse(activity);
            long now = System.currentTimeMillis();

            // Only show it at most once an hour
            if (now - next > 3600000)
            {
                Prefs.setLastInhouse(activity, now);
                startActivity(new Intent(activity, InhouseActivity.class));
                inhouseStarted = true;
            }
        }

        // Analytics and mouse hints are skipped on the resume that opened the in-house activity.
        if (!inhouseStarted)
        {
            if (basicInput)
            {
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE_BASIC_INPUT, AnalyticsParam.REMOTE_ID, remoteId);
                maybeShowMouseHint();
            }
            else
            {
                Analytics.trackEvent(activity, AnalyticsEvent.REMOTE, AnalyticsParam.REMOTE_ID, remoteId);

               if (mouseView.getVisibility() == View.VISIBLE)
                    maybeShowMouseHint();
               else
                    notifyMouseHidden();
            }
        }

        wakeLockHolder.acquireLocks();

        // Reset the state on each resume
        loadState = LoadState.NotLoaded;

        // Reset the layout hash each time
        layoutHash = null;
        // Cleared so key and sensor handlers send nothing until loadLayout stores a new layout.
        layout = null;

        // This fragment is both the backend listener and the session listener, and the resulting
        // session arrives in onBackendAttached.
        backendConnection.bindWithCallback(this, this);

        host.setActiveFragment(this);

        if (!Features.isPro(activity) && Prefs.consumeQuickSwitchCoach(activity))
            showInfoDialog();
        
        // An input panel left open is reopened 500 ms after resume.
        if (inputView != null && inputView.getVisibility() == View.VISIBLE)
        {
            // Reopen the keyboard after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    RemoteFragment.this.inputView.open();
                }
            }, 500);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // With the permission already granted the listener registers at once. Otherwise the
            // rationale dialog appears only while Prefs.isPromptTelephony is false, and its button
            // leads to onRationaleConfirmed.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                registerPhoneListener();
            }
            else if (!Prefs.isPromptTelephony(activity))
            {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.phone_state_rationale_title)
                        .setMessage(R.string.phone_state_rationale_message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> onRationaleConfirmed(dialog, which))
                        .show();
            }
        }
        else
        {
            registerPhoneListener();
        }
    }

    @Override
    public boolean onKeyUp(View v, KeyEvent event)
    {
        "RemoteFragment:onKeyEvent ".concat(Integer.toString(event.getKeyCode()));

        // Same EditText rule as onKeyDown. Only the ACTION_UP event is handled, and the method
        // always returns false.
        if (v instanceof EditText && v.getId() != R.id.panel_input)
            return false;

        if (event.getAction() == KeyEvent.ACTION_UP)
            handleKeyEvent(event);

        return false;
    }

    /**
     * Saves which panels are open under the keys onCreateView reads back; the input panel also
     * saves its preview text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (inputView != null && inputView.getVisibility() == View.VISIBLE)
        {
            outState.putBoolean("show_input", true);
            outState.putString("input_prev", inputView.getPreview());
            inputView.onStateSaved();
        }

        if (mediaView != null && mediaView.getVisibility() == View.VISIBLE)
            outState.putBoolean("show_media", true);

        if (mouseView != null && mouseView.getVisibility() == View.VISIBLE)
            outState.putBoolean("show_mouse", true);

        if (screenView != null && screenView.getVisibility() == View.VISIBLE)
            outState.putBoolean("show_screen", true);
    }

    /**
     * Every action is recorded first. Names starting with "@" run locally: listen, keyboard, mouse
     * and switch are handled here and any other goes to ActionRunner. Remote actions are sent only
     * while Loaded, so one fired during Loading is recorded but not sent.
     */
    @Override
    public void runAction(String remote, Action action, boolean system)
    {
        recordAction(remote, action);

        if (action.Name.startsWith("@"))
        {
            if (action.Name.equalsIgnoreCase("@listen"))
                VoiceInput.startListening(this, 0);
            else if (action.Name.equalsIgnoreCase("@keyboard"))
            {
                if (Prefs.isKeyboard(activity))
                    showKeyboard();
                else
                    ActionRunner.showRemoteQuiet(activity, "Calsanex.Keyboard");
            }
            else if (action.Name.equalsIgnoreCase("@mouse"))
                toggleMouse();
            else if (action.Name.equalsIgnoreCase("@switch"))
            {
                ActionRunner.showRemoteQuiet(activity, action.Extras.getStr("id"));
            }
            else
                ActionRunner.execute(activity, action.Name, action.Extras, system);
        }
        else if (loadState == LoadState.Loaded)
            session.performActionInternal(remote, action, getSource(), system);
    }

    /**
     * Closes one panel per back press, in this order: input, media, mouse, screen. The mouse and
     * screen panels reload the remote as they close. A basic-input mouse panel or a screen-mode
     * screen panel is the remote itself, so back passes on to the host.
     */
    @Override
    public boolean onBackPressed()
    {
        // Close an open panel first
        if (inputView.getVisibility() == View.VISIBLE)
        {
            hideView(inputView, true);
            return true;
        }
        else if (mediaView.getVisibility() == View.VISIBLE)
        {
            hideView(mediaView, true);
            return true;
        }
        else if (!basicInput && mouseView.getVisibility() == View.VISIBLE)
        {
            mouseView.setVisibility(View.GONE);
            ensureLoaded();
            return true;
        }
        else if (!screenMode && screenView.getVisibility() == View.VISIBLE)
        {
            screenView.setVisibility(View.GONE);
            ensureLoaded();
            return true;
        }

        return false;
    }

}
