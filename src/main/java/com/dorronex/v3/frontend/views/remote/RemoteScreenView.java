package com.dorronex.v3.frontend.views.remote;

import com.dorronex.v3.R;

import app.util.IconUtils;

import app.uri.InputController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;

import java.util.AbstractCollection;

import geometry.ScreenRect;

/**
 * The primary view of the remote input. Draws UI elements & decodes frames.
 */
public class RemoteScreenView extends LinearLayout implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    private InputController inputSender;

    private TextView statusText;

    private View overlay;

    private Bitmap frameBitmap;

    private Rect dstRect;
    private Rect srcRect;

    private Paint backgroundPaint;
    private Paint cursorPaint;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private Point lastTouch;
    private Point cursorPoint;

    private boolean buttonHeld;

    private float scale;

    private ScreenRect localRect;
    private ScreenRect remoteRect;
    private ScreenRect renderRect;

    private Point offset;

    private UpdateListener listener;

    private long lastSendTime;

    private boolean firstFrame;

    private boolean dragging;

    private int bytesReceived;
    private int latency;
    private int frameCount;
    private int queueSize;
    private int throttleCount;
    private boolean throttling;
    private boolean measuringLatency;

    private Point cursorDrawPos;

    private FrameDecodeTask decodeTask;

    private int monitorCount;

    private ImageButton zoomInButton;

    private ImageButton zoomOutButton;

    private ImageButton monitorButton;

    private boolean zoomInHeld = false;

    private boolean zoomOutHeld = false;

    private int selectedMonitor = 0;

    /**
     * Used to update a remote source with request updates.
     */
    public interface UpdateListener {
        void requestUpdate(int x, int y, int width, int height, boolean quick, int monitor);
    }

    /**
     * Instantiates a new remote screen view.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public RemoteScreenView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Instantiates a new remote screen view.
     *
     * @param context the context
     */
    public RemoteScreenView(final Context context) {
        super(context);
        initView(context);
    }

    /**
     * Updates the pixel location of the remote screen's rect.
     */
    private void updateRenderRect() {
        renderRect.x = offset.x;
        renderRect.y = offset.y;
        renderRect.width = (int) (remoteRect.width * scale);
        renderRect.height = (int) (remoteRect.height * scale);
    }

    /**
     * This updates internal data required to transform the local view
     * to the remote view. After performing some geometry, it
     * updates the source and destination Rects required to
     * render the bitmap.
     */
    private void updateViewport() {
        updateRenderRect();
        // Runs after updateRenderRect and may change offset.x and scale, so it must come before
        // the rects and cursor position are derived.
        clampRenderX();
        // Source is the whole remote bitmap, destination is the scaled render rect; a 1920x1080
        // frame at scale 0.5 with offset (-100, 0) lands on (-100, 0, 860, 540).
        srcRect.set(0, 0, remoteRect.width, remoteRect.height);
        dstRect.set(renderRect.x, renderRect.y, renderRect.x + renderRect.width,
                renderRect.y + renderRect.height);
        // The cursor is mapped from remote pixels with the same scale and origin; cursor (400,
        // 200) at scale 0.5 with render x -100 draws at (100, 100).
        cursorDrawPos = new Point(
                (int) (renderRect.x + cursorPoint.x * scale),
                (int) (renderRect.y + cursorPoint.y * scale));
    }

    /**
     * Requests a new frame from the listener, throttling while
     * too many requests are still pending.
     */
    private void sendFrameRequest() {
        if (listener == null) {
            return;
        }

        // queue empty - release throttle
        if (throttling && queueSize == 0) {
            throttling = false;
            throttleCount = 0;
        } else if (!throttling) {
            // above throttle line - throttle
            if (queueSize > 10) {
                throttling = true;
                throttleCount = 0;
            }
        }

        // While throttled every call returns here; throttleCount grows by 10 per dropped call and
        // is only shown in the status text. Throttling begins once more than 10 requests are
        // unanswered and ends on a later call that finds queueSize at 0.
        if (throttling) {
            throttleCount += 10;
            // Skip this request while throttled.
            return;
        }

        // Requests closer than 10 ms to the previous one are dropped, not queued; the next frame
        // reply or pan sends again, or a delayed retry when nothing is pending.
        long now = System.currentTimeMillis();

        // Allow at most one request every 10 ms.
        if (now - lastSendTime < 10) {
            if (queueSize == 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendFrameRequest();
                    }
                }, 10 - (now - lastSendTime));
            }
            return;
        }

        // Begin latency measurement.
        measuringLatency = true;

        if (firstFrame) {
            listener.requestUpdate(0, 0, 0,
                    0, false, selectedMonitor);
        } else {
            listener.requestUpdate(0, 0, 0,
                    0, false, selectedMonitor);
        }

        // Properly track queue status
        queueSize++;

        lastSendTime = now;
    }

    /**
     * Keeps zooming in every 100 ms until the user releases the button.
     */
    private void repeatZoomIn() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomIn();

                // The flag is read only after the zoom, so one last step can run after the finger
                // lifts.
                if (zoomInHeld) {
                    repeatZoomIn(); //make this run repeatedly
                }
            }
        }, 100);
    }

    /**
     * Keeps zooming out every 100 ms until the user releases the button.
     */
    private void repeatZoomOut() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomOut();

                if (zoomOutHeld) {
                    repeatZoomOut(); //make this run repeatedly
                }
            }
        }, 100);

    }

    /**
     * Sets the cursor position on the screen
     * at the specified location.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    private void setCursorPosition(final int x, final int y) {
        cursorPoint.x = x;
        cursorPoint.y = y;
    }

    /**
     * Draws the remote Bitmap received. Also draws the cursor.
     *
     * @param canvas
     */
    private void drawFrame(final Canvas canvas) {
        canvas.drawPaint(backgroundPaint);

        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, srcRect, dstRect, null);
            // The cursor is only drawn over a frame.
            drawCursor(canvas);
        }
    }

    /**
     * Draws the cursor on the canvas as a white dot inside a black circle.
     *
     * @param canvas
     */
    private void drawCursor(final Canvas canvas) {
        cursorPaint.setStyle(Paint.Style.FILL);

        // The black disc goes first so the smaller white one stays visible on top.
        cursorPaint.setColor(Color.BLACK);
        canvas.drawCircle(cursorDrawPos.x, cursorDrawPos.y, 10, cursorPaint);

        cursorPaint.setColor(Color.WHITE);
        canvas.drawCircle(cursorDrawPos.x, cursorDrawPos.y, 5, cursorPaint);
    }

    /**
     * Defines what to do when a new frame is received.
     *
     * @param data
     * @param width
     * @param height
     */
    private void onFrameReceived(final byte[] data, final int width, final int height) {
        if (firstFrame) {
            // The overlay is hidden on the first reply, whether or not it carries image data.
            hideOverlay();
        }

        if (data != null) {
            decodeTask = new FrameDecodeTask(data, width, height);
            decodeTask.execute();
        }

        if (measuringLatency) {
            long now = System.currentTimeMillis();
            // Measured from the most recent send, so with several requests pending this is the
            // time since the last one, not the one being answered.
            long roundTrip = now - lastSendTime;

            latency = (int) roundTrip;
            measuringLatency = false;
        }

        firstFrame = false;
        // Every reply, even one without image data, counts as the answer to one request. The next
        // request is sent right away, so frames keep flowing as a request-reply loop.
        queueSize--;

        sendFrameRequest();
    }

    /**
     * Sets the number of monitor on the remote system.
     *
     * @param count
     */
    private void setMonitorCount(int count) {
        monitorCount = count;

        // A selection beyond the new count falls back to monitor 0.
        if (selectedMonitor >= monitorCount) {
            selectedMonitor = DEFAULT_SELECTED_MONITOR;
        }

        // Only show this if we have more than one monitor.
        int visibility = (monitorCount > 1) ?
                VISIBLE : GONE;
        monitorButton.setVisibility(visibility);
        monitorButton.setAlpha(ZOOM_BUTTON_ALPHA);
    }

    /**
     * Moves the remote view by the specified amount.
     *
     * @param dx The dx
     * @param dy The dy
     */
    private void panBy(final int dx, final int dy) {
        if (buttonHeld) {
            // While a button is held, panning drags the remote pointer the opposite way in remote
            // pixels: dx 20 at scale 2 moves it by -10.
            inputSender.moveBy((int) (-dx / scale),
                    (int) (-dy / scale));
        }

        // Apply the changes to the offset
        offset.x += dx;
        offset.y += dy;

        // Update the render rect with the new offset
        // so we can compare it to the local rect.
        updateRenderRect();

        int right = renderRect.x + renderRect.width;
        int bottom = renderRect.y + renderRect.height;

        // If the render bitmap fits vertically on the screen it is kept inside it,
        // otherwise it is kept covering the screen.
        if (renderRect.x > 0) {
            offset.x = 0; //rectangle move is limited. this is the start of the right side
        } else if (right < localRect.width) {
            offset.x += Math.abs(dx); //rectangle move is limited. this is the end of the right side
        }

        if (renderRect.height < localRect.height) {
            if (renderRect.y < 0) {
                offset.y = 0; //rectangle move is limited. this is the start of down
            } else if (bottom > localRect.height) {
                offset.y -= Math.abs(dy); //rectangle move is limited. this is the end of down
            }
        } else {
            if (renderRect.y > 0) {
                offset.y = 0; //rectangle move is limited. this is the start of up
            } else if (bottom < localRect.height) {
                offset.y += Math.abs(dy); //rectangle move is limited. this is the end of up
            }
        }

        updateViewport();
    }

    /**
     * Zooms by the given factor, keeping the zoom centred on the view.
     *
     * @param factor   The factor
     */
    private void zoomBy(final float factor) {
        // While the render width fits within the local width, only zooming in is allowed.
        if ((float) renderRect.width / localRect.width <= 1.0) {
            if (factor > 1.0f) {
                scale *= factor;
            }
        } else {
            scale *= factor;
        }
        scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));

        int oldWidth = renderRect.width;
        int oldHeight = renderRect.height;

        updateRenderRect();

        int difWidth = renderRect.width - oldWidth;
        int difHeight = renderRect.height - oldHeight;

        // Shifting by half the size change keeps the centre of the rendered image in place;
        // growing from 1000 to 1100 px wide moves offset.x left by 50.
        offset.x -= difWidth / 2;
        offset.y -= difHeight / 2;

        updateViewport();

        invalidate();
    }

    /**
     * Sets the overall local view's size.
     *
     * @param width The width
     * @param height The height
     */
    private void setLocalSize(final int width, final int height) {
        localRect.width = width;
        localRect.height = height;

        // Skipped until a frame has set the remote size, since the viewport math divides by it.
        if (!remoteRect.isEmpty()) {
            updateViewport();
        }
    }

    private void zoomIn() {
        zoomBy(ZOOM_IN_VALUE);
    }

    private void zoomOut() {
        zoomBy(ZOOM_OUT_VALUE);
    }

    private void hideOverlay() {
        if (overlay.getVisibility() == VISIBLE) {
            overlay.setVisibility(GONE);
        }
    }

    private void initView(final Context context) {
        // LinearLayout skips its own draw pass by default; without this the draw override below
        // would not run and no frame would be painted.
        setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.remote_screenview_content, this, true);

        overlay = v.findViewById(R.id.over_frame);
        statusText = (TextView) v.findViewById(R.id.over_frame_text);
        statusText.setVisibility(View.GONE);

        zoomInButton = (ImageButton) findViewById(R.id.plus_button);
        zoomOutButton = (ImageButton) findViewById(R.id.minus_button);
        monitorButton = (ImageButton) findViewById(R.id.monitor_button);

        setButtonListeners();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        backgroundPaint.setStyle(Paint.Style.FILL);

        cursorPaint = new Paint();
        srcRect = new Rect();
        dstRect = new Rect();

        cursorDrawPos = new Point();
        cursorPoint = new Point();

        setOnTouchListener(this);

        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    private void sendClick(final MotionEvent e) {
        // Screen to remote pixels: remove the pan offset, then undo the scale; tap x 100 with
        // offset.x -200 at scale 2 gives 150.
        int realX = (int) ((-offset.x + e.getX()) / scale);
        int realY = (int) ((-offset.y + e.getY()) / scale);
        inputSender.moveTo(realX, realY, selectedMonitor);
    }

    private void setButtonListeners() {
        //On screen buttons to zoom in/out
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                zoomIn();
            }
        });

        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Releasing or cancelling ends the repeat loop; returning false leaves the
                // button's own click and long-click handling intact.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomInHeld = false;
                }

                return false;
            }
        });

        zoomInButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View arg0) {
                zoomInHeld = true;
                repeatZoomIn();
                // Returning false means the click listener still fires on release, so a long press
                // ends with one extra zoom step.
                return false;
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                zoomOut();
            }
        });

        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomOutHeld = false;
                }

                return false;
            }
        });

        zoomOutButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View arg0) {
                zoomOutHeld = true;
                repeatZoomOut();
                return false;
            }
        });

        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showMonitorMenu();
            }
        });
    }

    private void resetState() {
        frameCount = 0;

        scale = 1.0f;

        firstFrame = true;
        measuringLatency = false;
        localRect = new ScreenRect();
        remoteRect = new ScreenRect();
        renderRect = new ScreenRect();
        offset = new Point();
        lastTouch = new Point();
        lastSendTime = 0;
        queueSize = 0;
        throttleCount = 0;
        throttling = false;
        latency = 0;
        buttonHeld = false;
        cursorPoint = new Point();
        frameBitmap = null;
    }

    private void onIdle() {
    }

    private void showMonitorMenu() {

        CharSequence[] items = new CharSequence[monitorCount];

        for (int i = 0; i < monitorCount; i++) {
            // Labels count from 1 while the stored selection counts from 0.
            items[i] = getContext().getString(R.string.monitor_name) + (i + 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        AlertDialog dialog = builder.setSingleChoiceItems(items, selectedMonitor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                selectedMonitor = which;
                // The new monitor takes effect with the next request, which still passes the
                // throttle and the 10 ms limit.
                sendFrameRequest();
                dialog.dismiss();
            }
        }).create();

        // A dialog needs an activity window. Outside an activity (the floating remote head runs
        // in a service) it is shown as an overlay window of its own instead.
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }

    public void resetThrottle() {
        throttling = false;
        // Clears the pending count so a stalled queue no longer blocks requests, then asks for a
        // frame at once.
        queueSize = 0;

        sendFrameRequest();
    }

    public void onResume() {
        onIdle();
    }

    public void applyLayout(final Layout layout) {
        if (layout.Controls != null) {
            for (final Control control : (AbstractCollection<Control>) layout.Controls) {
                if (control.ID.equalsIgnoreCase("back")) {
                    // A frame is only taken when all four geometry fields are present; Image may
                    // still be null, which skips decoding but still counts as a reply.
                    if (control.X != null && control.Y != null &&
                            control.W != null && control.H != null) {
                        onFrameReceived(control.Image, control.W, control.H);
                    }
                } else if (control.ID.equalsIgnoreCase("cursor")) {
                    setCursorPosition(control.X, control.Y);
                } else if (control.ID.equalsIgnoreCase("monitors")) {
                    setMonitorCount(control.Index);
                }
            }
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        drawFrame(canvas);
        // The frame is painted before super.draw so the child views (zoom and monitor buttons,
        // overlay) end up on top of it.
        super.draw(canvas);
    }

    public String getStatusText() {
        String general = "";
        general += "Frames: " + frameCount + "\n";
        general += "Queue: " + queueSize + "\n";
        general += "Throttling: " + throttling + " (" + throttleCount + ")\n";
        general += "Bytes: " + bytesReceived + "\n";
        general += "Latency: " + latency + "\n";
        general += "Scale: " + scale + "\n";
        general += "Remote: " + remoteRect.toString() + "\n";
        general += "Local: " + localRect.toString() + "\n";
        general += "Render: " + renderRect.toString() + "\n";
        general += "Render Actual coord: " + renderRect.getCoordinates() + "\n";
        general += "Monitors: " + monitorCount;

        return general;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The rects, offset and touch point are only created here, so geometry and touch code
        // assume the view is attached. Every reattach also drops the current bitmap, scale and
        // queue count.
        resetState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (decodeTask != null) {
            if (decodeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                // Only a running task is cancelled; one still pending is left, and onPostExecute
                // skips results of cancelled tasks.
                decodeTask.cancel(true);
                decodeTask = null;
            }
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                           final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        // The pointer is moved to the tap first so the release or click lands at that point.
        sendClick(e);

        // Release a held button instead of clicking.
        if (buttonHeld) {
            buttonHeld = false;
            inputSender.sendMouseUp();
        } else {
            inputSender.sendClick();
        }

        return false;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setLocalSize(w, h);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = (int) event.getX();
                lastTouch.y = (int) event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Pan
                    int dx = (int) (event.getX() - lastTouch.x);
                    int dy = (int) (event.getY() - lastTouch.y);

                    panBy(dx, dy);

                    lastTouch.x = (int) event.getX();
                    lastTouch.y = (int) event.getY();

                    int queue = queueSize;

                    // During a pan a new frame is requested only when none is pending.
                    if (queue == 0) {
                        sendFrameRequest();
                    }
                }

                break;
        }

        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the whole gesture coming to this view; both detectors see every
        // event after the manual pan handling.
        return true;
    }

    public void setListener(final UpdateListener listener) {
        this.listener = listener;
    }

    public void setSender(final InputController sender) {
        inputSender = sender;
    }

    private void clampRenderX() {
        if (renderRect.x > 0) {
            renderRect.x = 0;
            offset.x = 0;
        } else if (renderRect.x + renderRect.width < localRect.width) {
            // When the right edge would leave a gap, the offset shifts right by that gap, the
            // render width becomes the local width and scale is recomputed so later
            // updateRenderRect calls yield about that width. remoteRect.width must be non-zero
            // here.
            renderRect.x = offset.x += (localRect.width - (renderRect.x + renderRect.width));
            renderRect.width = localRect.width;
            scale = ((float) localRect.width) / remoteRect.width;
        }
    }

    private class FrameDecodeTask extends AsyncTask<Void, Object, Void> {

        byte[] data;

        int width, height;

        Bitmap bitmap;
        ScreenRect renderRect;

        FrameDecodeTask(final byte[] data, final int width, final int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Void doInBackground(final Void... p) {
            // Runs off the UI thread; the result is only published to the view fields in
            // onPostExecute on the UI thread.
            if (isCancelled()) {
                return null;
            }

            bitmap = IconUtils.decodeScaledBitmap(data, width, height);
            if (bitmap == null){
                // Failed to decode.
                return null;
            }

            bitmap.prepareToDraw();

            renderRect = new ScreenRect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            if (!isCancelled() && getContext() != null && bitmap != null) {
                frameCount++;
                // Holds the size of the last frame only, not a running total.
                bytesReceived = data.length;
                frameBitmap = bitmap;
                // The remote size comes from the decoded bitmap, not from the width and height
                // passed in.
                remoteRect = renderRect;

                updateViewport();
                invalidate();
            }
        }
    }


    private static final float MAX_SCALE = 5f;

    /**
     * 1.1 and 0.9 are not inverses: one step in and one step out leaves scale at 0.99 of its
     * start.
     */
    private static final float ZOOM_IN_VALUE = 1.1f;

    private static final float ZOOM_OUT_VALUE = 0.9f;

    private static final float MIN_SCALE = 0.1f;

    private static final int DEFAULT_SELECTED_MONITOR = 0;

    private static final float ZOOM_BUTTON_ALPHA = 0.7f;
}
