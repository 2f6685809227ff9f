/*
 * Shows one remote control as floating overlay windows: a draggable round head that opens into a
 * movable panel when tapped, and closes the service when dropped near the bottom of the screen.
 * onCreate binds a BackendConnection, and onStartCommand sets the remote name and rebinds.
 * onBackendAttached removes any old overlays, builds the shade, drop target, head, content, panel
 * and toolbar in a fixed order, and then shows the head. The head, the panel and the hide button
 * share savedPosition, so each window opens where the other one was. Load state moves from the
 * load request in ensureLoaded to OnLayout and then OnState, which pushes layout updates into the
 * shown content.
 */
package com.dorronex.v3.remoteheads;

import app.uri.ActionRunner;
import app.uri.InputController;

import app.session.BackendConnection;
import app.session.BackendListener;
import app.session.RemoteSession;
import app.session.SessionListener;

import app.ui.BuilderHost;
import app.ui.LayoutBuilder;
import app.ui.TabColors;

import app.util.IconUtils;
import app.util2.Prefs;

import theme.ActivityTheme;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Packet;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.frontend.views.remote.RemoteMouseView;
import com.dorronex.v3.frontend.views.remote.RemoteScreenView;
import com.dorronex.v3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the host for the LayoutBuilder and as the listener for both the backend connection and
 * session events.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class RemoteHeadService extends Service implements BuilderHost, BackendListener, SessionListener {

    /**
     * Set to remoteName in onBackendAttached and cleared in onDestroy before the remote is
     * unloaded.
     */
    public static String activeRemoteName;

    /**
     * True while the shade and drop target are attached during a drag; the release handler uses it
     * to decide whether to stop the service or remove them.
     */
    private boolean overlaysAdded = false;
    /**
     * Empty until an intent with a "remote" extra arrives; session events are matched against it
     * case-insensitively.
     */
    private String remoteName = "";
    private Display display;
    private Point screenSize = new Point();
    /**
     * Toggled by the flip button; createPanel and the flip handler swap width and height when it
     * is true.
     */
    private boolean landscape = false;
    /**
     * Set only in setupContent for the screen remote; it routes OnState to screenView and enables
     * the throttle reset in ensureLoaded.
     */
    private boolean usingScreenView = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams headParams;
    private WindowManager.LayoutParams shadeParams;
    private WindowManager.LayoutParams targetParams;
    private WindowManager.LayoutParams panelParams;
    private ImageView headView;
    private ImageView shadeView;
    private ImageView targetView;
    private GradientDrawable shadeDrawable;
    private LinearLayout panelLayout;
    private RelativeLayout toolbarLayout;
    private Button hideButton;
    private Button flipButton;
    private View contentView;
    private ValueAnimator targetAnimator;
    private ValueAnimator shadeAnimator;
    /**
     * Bound in onCreate and rebound on rotation and on a new remote intent; it is unbound in
     * onDestroy.
     */
    private BackendConnection rotationHelper;
    private RemoteSession backend;
    /**
     * Screen position shared by the head and the panel, so hiding the panel puts the head where
     * the panel was, and a tap opens the panel where the head was.
     */
    private SavedPosition savedPosition = new SavedPosition();
    /**
     * Compared against a squared distance, so 100 means the finger must move more than 10 pixels
     * before a touch stops counting as a tap.
     */
    private int touchSlop;
    /**
     * 25dp in pixels; used as toolbar height, button width and the extra panel height.
     */
    private int barSize;
    /**
     * Replaced by TYPE_APPLICATION_OVERLAY on Android O and later in onCreate; every LayoutParams
     * built later takes its value from here.
     */
    private int windowType = WindowManager.LayoutParams.TYPE_PHONE;
    private Remote remote;
    private Layout layout;
    /**
     * Null until onBackendAttached sets NotLoaded; ensureLoaded only requests a load from
     * NotLoaded.
     */
    private LoadState loadState;
    /**
     * Taken from layout.Hash in onBackendAttached and passed to loadRemote.
     */
    private Integer remoteHash;
    LayoutBuilder controller;
    private RemoteScreenView screenView;
    /**
     * Turns each update request from the screen view into an "update" action with the region,
     * width flag and monitor, sent to the screen remote.
     */
    private RemoteScreenView.UpdateListener screenListener = new RemoteScreenView.UpdateListener() {
        // One Action is reused for every request: it is reset first, and each put result replaces
        // it.
        private Action action = new Action();
        @Override
        public void requestUpdate(int x, int y, int w, int h, boolean widthFixed, int monitor) {
            action.reset();
            action.Name = "update";
            action = action.put("x", x, false);
            action = action.put("y", y, false);
            action = action.put("w", w, false);
            action = action.put("h", h, false);
            action = action.put("update", widthFixed, false);
            action = action.put("monitor", monitor, false);
            // The last argument is the long-click flag, which is always false for screen updates.
            backend.performActionInternal("Unified.Screen", action, getSource(), false);
        }
    };

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * NotLoaded becomes Loading when the backend supports loading and waits for OnLayout;
     * otherwise it becomes Loaded at once. Disconnects and unloads return it to NotLoaded.
     */
    private enum LoadState {
        NotLoaded,
        Loading,
        Loaded
    }

    /**
     * Holds a pair of float coordinates; used both for window positions and for touch positions
     * inside the head listener.
     */
    protected class SavedPosition {
        public float posX;
        public float posY;
    }

    /**
     * Each removal has its own try, so a view that was never attached does not stop the remaining
     * views from being removed.
     */
    private void removeOverlays() {
        try {
            if (panelLayout != null) { windowManager.removeView(panelLayout); }
        } catch (Exception ignored) {

        }

        try {
            if (headView != null) { windowManager.removeView(headView); }
        } catch (Exception ignored) {

        }

        try {
            if (shadeView != null) { windowManager.removeView(shadeView); }
        } catch (Exception ignored) {

        }
        try {
            if (targetView != null) { windowManager.removeView(targetView); }
        } catch (Exception ignored) {

        }
    }

    /**
     * Tells a tap from a drag on the head: a tap swaps the head for the panel, and a drag moves
     * the head, shows the shade and target, and stops the service when the head is released in the
     * bottom quarter.
     */
    private View.OnTouchListener createHeadTouchListener() {
        return new View.OnTouchListener() {
            protected long downTime = 0;

            private int startX;
            private int startY;
            private float rawDownX;
            private float rawDownY;

            protected boolean tapPending = false;

            // Key 0 holds the view-relative down position; when it is missing, a gesture is not in
            // progress and move events are ignored.
            protected Map pointers = new HashMap();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // View-relative position of this event, used only for the slop test; moving the
                // window uses raw screen coordinates instead.
                SavedPosition p = new SavedPosition();

                p.posX = event.getX();
                p.posY = event.getY();

                int width = screenSize.x;
                int height = screenSize.y;

                // Use the screen side that matches the device's preferred orientation as height
                if (!ActivityTheme.prefersLandscape(getContext())) {
                    // Example: a portrait-preferring device held sideways reports 1920x1080, which
                    // is swapped to 1080x1920, so the drop line stays at (1920/4)*3 = 1440.
                    if (width > height) {
                        width = screenSize.y;
                        height = screenSize.x;
                    }
                } else {
                    if (width < height) {
                        width = screenSize.y;
                        height = screenSize.x;
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        // Start position and raw touch are stored so that each move is computed as
                        // an absolute offset from the down event, not added up step by step.
                        startX = headParams.x;
                        startY = headParams.y;
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                        // Stays true until a move passes the slop; a release while it is still
                        // true is treated as a tap.
                        tapPending = true;
                        pointers.put(0, p);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        if (pointers.containsKey(0)) {
                            pointers.remove(0);
                        }

                        // Cancel never counts as a tap. The head window is removed and its
                        // position saved, so showPanel opens the panel at that spot.
                        if (event.getAction() != MotionEvent.ACTION_CANCEL && tapPending) {
                            overlaysAdded = false;

                            windowManager.removeView(headView);
                            savedPosition.posX = headParams.x;
                            savedPosition.posY = headParams.y;
                            tapPending = false;
                            showPanel();
                        }

                        // Example: height 1920 gives 1440, so releasing the head below y 1440
                        // stops the service, and onDestroy removes the overlays; otherwise the
                        // shade and target are removed.
                        if (headParams.y > (height / 4) * 3 && overlaysAdded) {
                            stopSelf();
                        } else if (overlaysAdded) {
                            windowManager.removeView(shadeView);
                            windowManager.removeView(targetView);
                            overlaysAdded = false;
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A move event without a recorded down is consumed and does nothing.
                        if (!pointers.containsKey(0)) {
                            return true;
                        }

                        if (tapPending) {
                            int offsetX = (int) (p.posX - ((SavedPosition) pointers.get(0)).posX);
                            int offsetY = (int) (p.posY - ((SavedPosition) pointers.get(0)).posY);

                            // Squared distance: moving 6 and 9 pixels gives 36 + 81 = 117, which
                            // is more than 100, so the drag starts.
                            int offset = (offsetX * offsetX) + (offsetY * offsetY);
                            if (offset > touchSlop) {
                                tapPending = false;


                                String s = "Tap Slop: ";
                                s += Integer.toString(offset);
                            }
                        }

                        // Example: a start of (0,100) and a finger moved by (40,-20) puts the head
                        // at (40,80).
                        headParams.x = startX + (int) (event.getRawX() - rawDownX);
                        headParams.y = startY + (int) (event.getRawY() - rawDownY);
                        windowManager.updateViewLayout(headView, headParams);

                        // The first move after the slop is passed adds the shade and target and
                        // starts their animations; the flag prevents them from being added twice.
                        if (!overlaysAdded && !tapPending) {
                            overlaysAdded = true;
                            windowManager.addView(shadeView, shadeParams);
                            windowManager.addView(targetView, targetParams);

                            shadeAnimator.start();
                            targetAnimator.start();
                        }

                        // Uses the same threshold as the release check, so the target is tinted
                        // exactly while a drop would stop the service.
                        if (headParams.y > (height / 4) * 3 && overlaysAdded) {
                            targetView.setColorFilter(Color.parseColor("#f65555"), PorterDuff.Mode.MULTIPLY);
                        } else {
                            if (overlaysAdded)
                                targetView.setColorFilter(0);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }

        };
    }

    /**
     * Returns null when onBackendAttached found no remote; the result is passed along as the
     * source on every backend call.
     */
    private String getSource() {
        if (remote != null) {
            return remote.Source;
        }

        return null;
    }

    /**
     * Hide saves the panel position before showing the head, so the head appears where the panel
     * was.
     */
    private void createHideButton() {
        hideButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(barSize, ViewGroup.LayoutParams.MATCH_PARENT);
        hideButton.setLayoutParams(buttonParams);
        hideButton.setBackgroundResource(R.drawable.head_hide_button);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(panelLayout);
                savedPosition.posX = panelParams.x;
                savedPosition.posY = panelParams.y;
                showHead();
            }
        });
    }

    /**
     * A gradient from dark at the bottom to transparent at the top, with height equal to half the
     * screen width; its animator fades the alpha from 0 to 255 over 300 ms whenever a drag begins.
     */
    private void createShade() {
        shadeView = new ImageView(this);

        int[] colors = new int[]{Color.parseColor("#aa000000"), 0};
        shadeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        shadeView.setBackgroundDrawable(shadeDrawable);

        shadeAnimator = ValueAnimator.ofInt(0, 255);
        shadeAnimator.setDuration(300);
        shadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shadeDrawable.setAlpha((Integer) animation.getAnimatedValue());
                shadeView.invalidate();
            }
        });

        shadeParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                screenSize.x / 2,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        shadeParams.x = 0;
        shadeParams.y = screenSize.y;
        shadeParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Builds the drop target and an animator that slides it up from the bottom edge. Example: h
     * 1920 gives quarter 480, so y moves 1920 → 1440 → 1488 over one second.
     */
    private void createTargetView() {
        targetView = new ImageView(this);
        targetView.setImageResource(R.drawable.head_drop_target);

        int w = screenSize.x;
        int h = screenSize.y;

        if (!ActivityTheme.prefersLandscape(getContext())) {
            if (w > h) {
                h = screenSize.x;
                w = screenSize.y;
            }
        } else {
            if (w < h) {
                h = screenSize.x;
                w = screenSize.y;
            }
        }

        int quarter = h / 4;

        targetAnimator = ValueAnimator.ofInt(h, quarter * 3, (int) (quarter * 3.1));
        targetAnimator.setDuration(1000);
        targetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                targetParams.y = (Integer) animation.getAnimatedValue();
                // The animation can still run after release has removed the target;
                // updateViewLayout throws for a view that is not attached.
                try {
                    windowManager.updateViewLayout(targetView, targetParams);
                }
                catch (Exception ex) {

                }
            }
        });

        // 60dp in pixels, for example 180 at density 3, used for both sides of the target.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        targetParams = new WindowManager.LayoutParams(
                width,
                width,
                windowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Centers the target horizontally: with w 1080 and width 180, x is 540 - 90 = 450.
        targetParams.x = (w / 2) - (width / 2);
        targetParams.y = h;
        targetParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Stacks a grey oval, a lighter oval and the remote icon, each inset by its padding; without a
     * found remote the head gets no background.
     */
    private void createHeadView() {
        headView = new ImageView(this);

        ShapeDrawable border = new ShapeDrawable(new OvalShape());
        ShapeDrawable shadowDrawable = new ShapeDrawable(new OvalShape());

        shadowDrawable.getPaint().setColor(Color.parseColor("#727272"));
        shadowDrawable.setPadding(5,5,5,5);

        border.getPaint().setColor(Color.parseColor("#ebebeb"));
        border.setPadding(20, 20, 20, 20);

        if (remote != null) {
            byte[] iconBytes = remote.Icon;
            // A remote without an icon gets the placeholder of the home list.
            Bitmap myBitmap = iconBytes != null ? BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length)
                    : IconUtils.renderTextIcon(this, R.string.placeholder_icon_text, R.color.remote_icon_color, true);
            BitmapDrawable d = new BitmapDrawable(getContext().getResources(), myBitmap);

            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shadowDrawable, border, d });
            IconUtils.setBackgroundDrawable(headView, layerDrawable);
        }

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        headParams = new WindowManager.LayoutParams(
                width,
                width,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        headParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Touch handling is the only way to open the panel from the head.
        headView.setOnTouchListener(createHeadTouchListener());
    }

    /**
     * The panel is half the screen in each direction, with the sides swapped in landscape, plus
     * barSize for the toolbar. Example: 1080x1920 in portrait gives 540 by 960 + 75 at density 3.
     * It reads the theme through controller, so controller must exist first.
     */
    private void createPanel() {
        int hY = screenSize.y / 2;
        int wX = screenSize.x / 2;

        panelLayout = new LinearLayout(this);
        panelLayout.setOrientation(LinearLayout.VERTICAL);

        if (Prefs.getTheme(controller.getHost().getContext()).equals("dark")) panelLayout.setBackgroundColor(Color.BLACK);
        else panelLayout.setBackgroundColor(Color.WHITE);

        int panelW = !landscape ? wX : hY;
        int panelH = !landscape ? hY : wX;

        panelParams = new WindowManager.LayoutParams(
                panelW,
                panelH + barSize,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        panelParams.gravity = Gravity.TOP | Gravity.LEFT;
        panelParams.x = (int) savedPosition.posX;
        panelParams.y = (int) savedPosition.posY;
    }

    /**
     * Flipping rebuilds the panel, toolbar and both buttons around the same content, with the
     * width and height swapped.
     */
    private void createFlipButton() {
        flipButton = new Button(this);
        RelativeLayout.LayoutParams flipButtonParams = new RelativeLayout.LayoutParams(barSize, ViewGroup.LayoutParams.MATCH_PARENT);
        flipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flipButton.setLayoutParams(flipButtonParams);
        flipButton.setBackgroundResource(R.drawable.head_flip_button);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscape = !landscape;
                // The content is detached from the old panel because a view can only be added to
                // one parent.
                panelLayout.removeView(contentView);

                try {
                    windowManager.removeView(panelLayout);
                } catch (Exception ex) {
                    ex.toString();
                }

                // Called again to refresh the content; ensureLoaded inside it requests nothing new
                // unless the state is NotLoaded.
                setupContent(controller, layout);

                createPanel();
                createToolbar();
                createHideButton();
                createFlipButton();
                toolbarLayout.addView(hideButton);
                toolbarLayout.addView(flipButton);

                // Content is laid out at full screen size, with the sides swapped in landscape;
                // its 0.5 scale makes it fill the half-size panel.
                panelLayout.addView(toolbarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barSize));
                panelLayout.addView(contentView, new LinearLayout.LayoutParams(
                        landscape ? screenSize.y : screenSize.x,
                        landscape ? screenSize.x : screenSize.y
                ));

                showPanel();
            }
        });
    }

    /**
     * Dragging the toolbar moves the whole panel and stores each new position, so hiding the panel
     * leaves the head at the last place it was dragged to.
     */
    private void createToolbar() {
        toolbarLayout = new RelativeLayout(this);
        toolbarLayout.setBackgroundColor(Color.BLACK);
        toolbarLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float rawX;
            private float rawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = panelParams.x;
                        startY = panelParams.y;
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        panelParams.x = startX + (int) (event.getRawX() - rawX);
                        panelParams.y = startY + (int) (event.getRawY() - rawY);
                        savedPosition.posX = panelParams.x;
                        savedPosition.posY = panelParams.y;
                        windowManager.updateViewLayout(panelLayout, panelParams);
                        return true;
                }
                // Other actions are not consumed.
                return false;
            }
        });
    }

    /**
     * Picks the content by remote name: the shared screenView for the screen remote, a mouse view
     * for the input remote, and otherwise a view built by the LayoutBuilder. Each is scaled by
     * half around its top-left corner, so a 1920x1080 layout shows as 960x540.
     */
    private void setupContent(LayoutBuilder c, Layout l) {
        if (remoteName.equals("Unified.Screen")) {
            // Input from the screen view goes out through this controller with the same remote
            // name and source.
            InputController i = new InputController(this, backend, remoteName, getSource());
            screenView.setSender(i);
            screenView.setListener(screenListener);

            usingScreenView = true;
            contentView = screenView;
            contentView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.y, screenSize.x));
            contentView.setPivotX(0);
            contentView.setPivotY(0);
            contentView.setScaleX(.5f);
            contentView.setScaleY(.5f);

            contentView.setPadding(10, 10, 10, 10);
        }
        else {
            if (remoteName.equals("Calsanex.Basic Input")) {
                try {
                    RemoteMouseView mouseView = new RemoteMouseView(this, true);
                    InputController i = new InputController(this, backend, remoteName, getSource());
                    mouseView.setSender(i);
                    contentView = mouseView;
                } catch (Exception e) {
                    String s = e.getMessage();
                }
            }
            else {
                contentView = c.buildLayout(l);
            }

            contentView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.y, screenSize.x));
            contentView.setPivotX(0);
            contentView.setPivotY(0);
            contentView.setScaleX(.5f);
            contentView.setScaleY(.5f);

            contentView.setPadding(10, 10, 10, 10);
        }

        // Content is in place before the load request, so the layout that arrives can be applied
        // to it.
        ensureLoaded();
    }

    /**
     * The head window must not already be attached; callers remove it or the panel first.
     */
    private void showHead() {
        headParams.x = (int) savedPosition.posX;
        headParams.y = (int) savedPosition.posY;
        windowManager.addView(headView, headParams);
    }

    /**
     * Like showHead, this adds a new window and relies on callers to remove the panel beforehand.
     */
    private void showPanel() {
        panelParams.x = (int) savedPosition.posX;
        panelParams.y = (int) savedPosition.posY;
        windowManager.addView(panelLayout, panelParams);
    }

    /**
     * Only NotLoaded sends a load request, so the repeated calls caused by flipping do not reload
     * the remote.
     */
    private void ensureLoaded() {
        if (loadState == LoadState.NotLoaded) {
            if (backend.supportsLoading()) {
                loadState = LoadState.Loading;
            }
            else {
                loadState = LoadState.Loaded;
            }

            backend.loadRemote(remoteName, remoteHash, getSource());
        }

        if (usingScreenView) {
            screenView.resetThrottle();
        }
    }

    /**
     * Unloads only a fully loaded remote; Loading or NotLoaded is left alone.
     */
    private void unloadRemote() {
        if (loadState == LoadState.Loaded) {
            loadState = LoadState.NotLoaded;

            if (backend != null) {
                backend.unloadRemote(remoteName, getSource());
            }
        }

        if (usingScreenView) {
            screenView.onResume();
        }
    }

    /**
     * Left empty, so built controls keep the builder's colors.
     */
    @Override
    public void applyControlColors(Control control, TabColors colors) {

    }

    /**
     * The service itself serves as the context for the builder, preferences and icons.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A matching layout marks the remote Loaded and asks for its state, which arrives through
     * OnState.
     */
    @Override
    public void OnLayout(String remote, Layout layout) {
        if (remote.equalsIgnoreCase(remoteName)) {
            loadState = LoadState.Loaded;
            backend.requestState(remote);
        }
    }

    /**
     * States are dropped until the remote is Loaded, then routed to the screen view or to the
     * built layout.
     */
    @Override
    public void OnState(String remote, Layout layout) {
        if (remote.equalsIgnoreCase(remoteName)) {
            if (loadState == LoadState.Loaded) {
                if (usingScreenView) {
                    screenView.applyLayout(layout);
                }
                else if (controller != null) {
                    controller.refreshLayout(layout);
                }
            }
        }
    }

    @Override
    public void OnHandshake(boolean connected) {
    }

    @Override
    public void OnStatusChanged(boolean connected) {
        // After a disconnect, the next ensureLoaded sends a fresh load request.
        if (!connected) {
            loadState = LoadState.NotLoaded;
        }
    }

    @Override
    public void OnRemotes(ArrayList remotes) {
    }

    @Override
    public void OnAction(String remote, Action action) {
    }

    @Override
    public void OnReceived(Packet packet) {
    }

    @Override
    public void OnAuthenticate(boolean success) {
    }

    @Override
    public void OnProgress(String file, int position, int total) {
    }

    /**
     * Rebuilds everything for the new backend. Views and animators must exist before setupContent
     * and the panel, and the remote must be looked up before the head so it can use its icon.
     * Without a layout nothing is shown.
     */
    @Override
    public void onBackendAttached(RemoteSession newBackend) {
        loadState = LoadState.NotLoaded;
        backend = newBackend;

        // Each attach starts the head at (0,100), whatever position was saved before.
        savedPosition.posX = 0;
        savedPosition.posY = 100;

        // Overlays from a previous attach are removed, because rebinding on rotation or on a new
        // remote brings the service here again.
        removeOverlays();

        activeRemoteName = this.remoteName;

        controller = new LayoutBuilder(this, remoteName);

        layout = backend.getLayout(remoteName);

        if(layout != null) {
            remoteHash = layout.Hash;

            remote = backend.findRemote(remoteName);

            createShade();
            createTargetView();
            createHeadView();
            setupContent(controller, layout);
            createPanel();
            createToolbar();
            createHideButton();
            createFlipButton();

            toolbarLayout.addView(hideButton);
            toolbarLayout.addView(flipButton);
            panelLayout.addView(toolbarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barSize));
            // screenView is reused across attaches and may still sit in the previous panel.
            if (contentView.getParent() != null) ((ViewGroup) contentView.getParent()).removeView(contentView);
            panelLayout.addView(contentView, new LinearLayout.LayoutParams(screenSize.x, screenSize.y));

            showHead();
        }
    }

    @Override
    public void onBackendDetached(RemoteSession oldBackend) {
    }

    /**
     * Rebinds on a change to portrait or landscape; onBackendAttached is where the overlays are
     * removed and rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotationHelper.isBound()) {
                    rotationHelper.unbind();
                    rotationHelper.bindWithCallback(this, this);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotationHelper.isBound()) {
                    rotationHelper.unbind();
                    rotationHelper.bindWithCallback(this, this);
                }
                break;
        }
    }

    /**
     * Sets up the state the create methods read: screenView, windowManager, windowType, touchSlop,
     * screenSize and barSize.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        screenView = new RemoteScreenView(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        rotationHelper = new BackendConnection(this);
        rotationHelper.bindWithCallback(this, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        touchSlop = 100;
        display = windowManager.getDefaultDisplay();
        // Screen size is read only here; later rebuilds reuse this value.
        display.getSize(screenSize);
        barSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        // Unbinds before unloading; unloadRemote still uses the backend reference stored at
        // attach.
        rotationHelper.unbind();
        // Cleared first: the session never unloads the remote named here.
        activeRemoteName = null;
        unloadRemote();
        removeOverlays();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart may deliver a null intent, which leaves the remote name unchanged.
        if (intent != null && intent.hasExtra("remote") && rotationHelper != null) {
            remoteName = intent.getStringExtra("remote");
            if (rotationHelper.isBound()) {
                rotationHelper.unbind();
                rotationHelper.bindWithCallback(this, this);
            }
        }

        return START_STICKY;
    }

    /**
     * Action names starting with "@" run locally through ActionRunner with their extras; all other
     * actions go to the backend with this remote's source.
     */
    @Override
    public void runAction(String remote, Action action, boolean longClick) {
        if (action.Name.startsWith("@")) {
            ActionRunner.execute(this, action.Name, action.Extras, longClick);
        }
        else {
            backend.performActionInternal(remote, action, getSource(), longClick);
        }
    }
}
