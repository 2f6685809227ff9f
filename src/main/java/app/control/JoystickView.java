/*
 * Draws a circular joystick and turns drags into actions of its Control. onMove stores the touch
 * point and reports normalized X/Y, angle and distance through OnTouchAbs. At full deflection it
 * also picks one of the Children by direction, fires that child's OnDown and OnTap, and arms a
 * repeat. onDraw reads the stored point to place the knob, clamped to the inner ring, and after
 * release steps the knob back to the centre over several frames. onTapUp ends the repeat and sends
 * OnUp to the pressed child or to the control. bindControl must run before drawing, since it sets
 * the colours and style used.
 */
package app.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;
import app.util.IconUtils;
import gesture.BaseGestureListener;

import com.dorronex.v3.backend.data.Control;

import java.util.List;

public class JoystickView extends AppCompatTextView implements ControlView, BaseGestureListener.OnTapUpListener, BaseGestureListener.OnTapListener, BaseGestureListener.OnTouchDownListener, BaseGestureListener.OnMoveListener {
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LayoutBuilder host;
    private Control control;
    private Handler handler;
    private BaseGestureListener touchHandler;

    private TabColors style;
    private TabColors idleStyle;
    private int backgroundColor;

    /**
     * Both knob colours stay fully transparent until bindControl sets them.
     */
    private int normalColor = 0x00000000;
    private int pressedColor = 0x00000000;
    /**
     * True while no finger is down; onDraw then eases the knob back to the centre instead of
     * following touchX/touchY.
     */
    private boolean released = true;
    /**
     * Set by onTap and cleared by the next onDraw, which shows pressedColor for that one frame.
     */
    private boolean flash = false;

    // Repeats the tap action of the selected child while the stick is held in a direction
    protected Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts every 100 ms until onTapUp, a drop below full deflection or a new child
            // choice removes it; the first run comes 1000 ms after the child is chosen.
            host.runAction(control.Children.get(childIndex).OnTap);
            handler.postDelayed(repeatRunnable, 100);
            AppUtil.vibrate(host.getHost().getContext());
        }
    };
    private int arrowOffset;

    private BitmapDrawable iconDrawable;

    private void applyBackground() {
        setBackgroundColor(backgroundColor);
    }

    /**
     * Last touch point relative to the view, written by onMove and read by onDraw; it is reset to
     * the centre while released.
     */
    private int touchX;
    private int touchY;

    private Bitmap icon;

    public JoystickView(LayoutBuilder host, Control control, ControlView listener) {
        super(host.getHost().getContext());

        setFocusable(true);

        // The icon bitmap is rendered once here and later drawn centred on the knob.
        if (control.Icon != null)
            icon = IconUtils.renderIcon(host.getHost().getContext(), control.Icon);

        this.listener = listener;
        this.host = host;
        this.control = control;
        handler = new Handler();

        touchHandler = host.getViewInfo(this);
        touchHandler.setTapUpListener(this);
        touchHandler.setTapListener(this);
        touchHandler.setTouchDownListener(this);
        touchHandler.setMoveListener(this);

        setPadding(0, 0, 0, 0);

        setOnTouchListener(touchHandler);
        setGravity(Gravity.CENTER);

        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setStyle(Paint.Style.FILL);
        // The shadow is black at alpha 50 of 255 and is drawn 10 px down and right of the knob.
        shadowPaint.setColor(Color.argb(50, 0, 0, 0));
        shadowPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeWidth(10);
    }

    /**
     * A knobX of 0 marks a knob that has not been placed yet.
     */
    float knobX;
    float knobY;
    int centerX;
    int centerY;

    private int strokeWidth;

    float size = 0;
    float knobSize = 0;
    private int step;
    private boolean movingX;
    private boolean movingY;
    private float radius;
    private double distance;
    private double angle;
    private double dx;
    private double dy;
    private float offsetX;
    private float offsetY;

    private void drawArrows(Canvas canvas) {
        // Sizes the arrows from the smaller half-dimension. For a 400x600 view, centerX is 200 and
        // arrowOffset is 50. Each tick then sits 150 px from the centre, between the inner ring
        // (radius 100) and the outer ring (radius 192). Each tick spans 40 px and is stroked 10 px
        // wide.
        if (centerY > centerX) {
            strokeWidth = centerX / 10 / 2;
            arrowPaint.setStrokeWidth(strokeWidth);

            arrowOffset = centerX / 4;

            // top
            canvas.drawLine(
                    centerX,
                    centerY - arrowOffset * 3 - centerX / 10,
                    centerX,
                    centerY - arrowOffset * 3 + centerX / 10,
                    arrowPaint
            );

            // left
            canvas.drawLine(
                    centerX - arrowOffset * 3 - centerX / 10,
                    centerY,
                    centerX - arrowOffset * 3 + centerX / 10,
                    centerY,
                    arrowPaint
            );

            // right
            canvas.drawLine(
                    arrowOffset * 3 + centerX + centerX / 10,
                    centerY,
                    arrowOffset * 3 + centerX - centerX / 10,
                    centerY,
                    arrowPaint
            );

            // bottom
            canvas.drawLine(
                    centerX,
                    centerY + arrowOffset * 3 + centerX / 10,
                    centerX,
                    centerY + arrowOffset * 3 - centerX / 10,
                    arrowPaint
            );

        } else {
            strokeWidth = centerY / 10 / 2;
            arrowPaint.setStrokeWidth(strokeWidth);

            arrowOffset = centerY / 4;
            // top
            canvas.drawLine(
                    centerX,
                    centerY - arrowOffset * 3 - centerY / 10,
                    centerX,
                    centerY - arrowOffset * 3 + centerY / 10,
                    arrowPaint
            );

            // left
            canvas.drawLine(
                    centerX - arrowOffset * 3 - centerY / 10,
                    centerY,
                    centerX - arrowOffset * 3 + centerY / 10,
                    centerY,
                    arrowPaint
            );

            // right
            canvas.drawLine(
                    arrowOffset * 3 + centerX + centerY / 10,
                    centerY,
                    centerX + arrowOffset * 3 - centerY / 10,
                    centerY,
                    arrowPaint
            );

            // bottom
            canvas.drawLine(
                    centerX,
                    arrowOffset * 3 + centerY + centerY / 10,
                    centerX,
                    centerY + arrowOffset * 3 - centerY / 10,
                    arrowPaint
            );
        }
    }

    @Override
    public void onTapUp(int x, int y) {
        released = true;
        handler.removeCallbacks(repeatRunnable);
        // childPressed is true only while the stick is held at full deflection, so the chosen
        // child gets the OnUp; otherwise the control's own OnUp runs.
        if (childPressed) {
            host.runActionAsync(control.Children.get(childIndex).OnUp);
            childUpPending = false;
        } else
            host.runActionAsync(control.OnUp);
        childPressed = false;
        invalidate();
    }

    /**
     * Index into control.Children for the chosen direction: 0 up, 1 right, 2 down, 3 left.
     */
    int childIndex = 0;
    boolean childPressed = false;
    /**
     * Set from a child's OnDown until that child gets its OnUp; it stays set after dropping below
     * full deflection.
     */
    boolean childUpPending = false;

    @Override
    public void onMove(int pointer, int rawEventX, int rawEventY) {
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;

        int size;

        // Uses the smaller side, as onDraw does, so the full-deflection radius matches the inner
        // ring drawn at size / 4.
        if (getHeight() > getWidth())
            size = getWidth();
        else
            size = getHeight();

        // The integer division happens before the float conversion, so size 402 gives radius 100.
        float radius = size / 4;

        double dY = rawEventY - halfHeight;
        double dX = rawEventX - halfWidth;

        // Offsets normalized to -1..1. With radius 100, dX 50 gives absX 0.5 and dX 250 is clamped
        // to 1. Screen Y grows downward, so dragging down gives a positive absY.
        float absX = (float) dX / radius;
        float absY = (float) dY / radius;

        if (dX > radius)
            absX = 1;
        else if (dX < -radius)
            absX = -1;

        if (dY > radius)
            absY = 1;
        else if (dY < -radius)
            absY = -1;

        // Gives a whole-degree angle of 0..359 after wrapping, counterclockwise from the right.
        // Right (dX 100, dY 0) gives 90 - 90 = 0. Up (dY -100) gives 180 - 90 = 90. Down gives
        // -90, wrapped to 270. Left gives -180, wrapped to 180.
        int touchDegree = (int) Math.toDegrees(Math.atan2(dX, dY) - Math.PI / 2);
        if (touchDegree < 0)
            touchDegree = 360 + touchDegree;

        // Clamping to radius makes touchDist exactly 1.0 at or beyond the inner ring, which is
        // what the full-deflection test checks.
        float radiusSqrt = (float) Math.sqrt(Math.pow(dY, 2) + Math.pow(dX, 2));

        if (radiusSqrt > radius)
            radiusSqrt = radius;

        float touchDist = radiusSqrt / radius;

        touchX = rawEventX;
        touchY = rawEventY;

        if (control.OnTouchAbs != null)
            host.runActionAsync(
                    control.OnTouchAbs.put("X", absX).put("Y", absY).put("DEG", touchDegree).put("DIST", touchDist)
            );

        invalidate();

        List<Control> children = control.Children;
        if (children != null) {
            // At full deflection, select the child control matching the direction
            if (touchDist == 1) {
                int newIndex = childIndex;
                // A direction maps to a child only if the list is long enough. The exact angles
                // 45, 135, 225 and 315 match no range, so the previous index is kept there.
                if (touchDegree > 45 && touchDegree < 135 && children.size() > 0) {
                    newIndex = 0;
                }
                if ((touchDegree >= 0 && touchDegree < 45 || touchDegree < 360 && touchDegree > 315) && control.Children.size() > 1) {
                    newIndex = 1;
                }

                if (touchDegree < 315 && touchDegree > 225 && control.Children.size() > 2) {
                    newIndex = 2;
                }

                if (touchDegree < 225 && touchDegree > 135 && control.Children.size() > 3) {
                    newIndex = 3;
                }
                // Runs on a direction change or on re-entering full deflection. The previous child
                // gets OnUp if it has not had one yet, the new one gets OnDown and an immediate
                // OnTap, and repeats start after 1000 ms.
                if (newIndex != childIndex || !childPressed) {
                    if (childUpPending)
                        host.runActionAsync(control.Children.get(childIndex).OnUp);

                    childIndex = newIndex;

                    host.runActionAsync(control.Children.get(childIndex).OnDown);
                    childPressed = true;
                    childUpPending = true;

                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, 1000);

                    host.runActionAsync(control.Children.get(childIndex).OnTap);
                    AppUtil.vibrate(host.getHost().getContext());

                }
            } else {
                // Below full deflection the repeat stops and the child counts as released, but no
                // OnUp is sent here; childUpPending keeps that call owed.
                handler.removeCallbacks(repeatRunnable);
                childPressed = false;
            }

        }
    }

    private ControlView listener;

    @Override
    public TabColors getColors() {
        idleStyle = listener.getColors();
        style = host.controlColors(idleStyle, control);
        return style;
    }

    @Override
    public void bindControl(Control control) {
        this.host.mergeTheme(this.control, control);
        getColors();
        backgroundColor = style.darkColor;
        arrowPaint.setColor(style.dividerColor);
        // Pressed knob colour is style.lightColor lifted by 10 per channel, capped at 255, at full opacity. For example,
        // RGB 40,50,60 becomes 50,60,70.
        pressedColor = Color.argb(255, Math.min(255, Color.red(style.lightColor) + 10), Math.min(255, Color.green(style.lightColor) + 10), Math.min(255, Color.blue(style.lightColor) + 10));
        // Both rings use style.textColor at alpha 100 of 255.
        ringPaint.setColor(Color.argb(100, Color.red(style.textColor), Color.green(style.textColor), Color.blue(style.textColor)));

        // The idle knob colour is lightColor unchanged.
        normalColor = style.lightColor;

        if (control.Image != null)
            iconDrawable = IconUtils.decodeDrawableWithGravity(getContext(), control.Image, Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL);

        if (control.Text != null) {
            setText(control.Text);
        }

        applyBackground();
    }

    @Override
    public void onDraw(Canvas canvas) {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        if (knobX == 0) {
            knobX = centerX;
            knobY = centerY;
        }

        if (getHeight() > getWidth())
            size = getWidth();
        else
            size = getHeight();

        // The outer ring sits 2% of size inside the edge; the inner ring's radius is the knob's
        // travel limit.
        canvas.drawCircle(centerX, centerY, size / 2 - size / 50, ringPaint);
        canvas.drawCircle(centerX, centerY, size / 4, ringPaint);

        drawArrows(canvas);

        knobSize = size / 8;

        // The extra invalidate forces one more frame, so the pressed colour shows for a single
        // draw.
        if (flash) {
            knobPaint.setColor(pressedColor);
            flash = false;
            invalidate();
        } else
            knobPaint.setColor(normalColor);

        if (!released) {
            distance = Math.sqrt(Math.pow(touchX - centerX, 2) + Math.pow(touchY - centerY, 2));
            radius = size / 4;

            // Outside the inner ring, the knob is put on the ring along the touch direction;
            // inside, it sits under the finger.
            if (distance > radius) {

                dy = touchY - centerY;
                dx = touchX - centerX;

                // Touches exactly along an axis go straight to the ring's top, right, bottom or
                // left point.
                if (dx == 0 || dy == 0) {

                    if (dy < 0) {//CENTER TOP
                        knobX = centerX;
                        knobY = centerY - radius;
                    } else if (dx > 0) { // CENTER RIGHT
                        knobX = centerX + radius;
                        knobY = centerY;
                    } else if (dy > 0) { // CENTER BOTTOM
                        knobX = centerX;
                        knobY = centerY + radius;
                    } else if (dx < 0) { // CENTER LEFT
                        knobX = centerX - radius;
                        knobY = centerY;
                    }
                } else {
                    // atan only spans -90° to 90°, so the sign of dy picks the half: above the
                    // centre the offsets are subtracted, below they are added. For dx 100 and dy
                    // -100 the angle is -45°, offsetX is -0.707 times radius and offsetY is 0.707
                    // times radius, which puts the knob up and to the right.
                    angle = Math.atan(dx / dy);
                    offsetX = (float) Math.sin(angle) * radius;
                    offsetY = (float) Math.cos(angle) * radius;

                    if (dx > 0 && dy < 0 || dx < 0 && dy < 0) { // TOP
                        knobX = centerX - offsetX;
                        knobY = centerY - offsetY;
                    } else if (dx > 0 && dy > 0 || dx < 0 && dy > 0) { // BOTTOM
                        knobX = centerX + offsetX;
                        knobY = centerY + offsetY;
                    }
                }
            } else {
                knobX = touchX;
                knobY = touchY;
            }

            // DRAW FLOATING KNOB
            canvas.drawCircle(knobX + 10, knobY + 10, knobSize, shadowPaint);
            canvas.drawCircle(knobX, knobY, knobSize, knobPaint);
            if (control.Icon != null)
                canvas.drawBitmap(icon, knobX - icon.getWidth() / 2, knobY - icon.getHeight() / 2, knobPaint);

        } else { // RELEASED
            touchX = centerX;
            touchY = centerY;
            // Each frame moves the knob one step toward the centre on each axis and snaps it once
            // it is within a step. A 600 px wide canvas gives step 10, so a knob 100 px right of
            // centre settles after about 10 frames.
            step = canvas.getWidth() / 60;

            movingX = true;
            movingY = true;

            if (Math.abs(knobX - touchX) < step) {
                knobX = touchX;
                movingX = false;
            }

            if (Math.abs(knobY - touchY) < step) {
                knobY = touchY;
                movingY = false;
            }

            if (knobX > touchX) knobX -= +step;
            if (knobY > touchY) knobY -= +step;

            if (knobX < touchX) knobX += +step;
            if (knobY < touchY) knobY += +step;

            // DRAW FLOATING KNOB
            canvas.drawCircle(knobX + 10, knobY + 10, knobSize, shadowPaint);
            canvas.drawCircle(knobX, knobY, knobSize, knobPaint);
            if (control.Icon != null)
                canvas.drawBitmap(icon, knobX - icon.getWidth() / 2, knobY - icon.getHeight() / 2, knobPaint);

            // Redrawing continues until both axes settle; after that, each draw while released
            // sends OnTouchAbs with every value at 0.
            if (movingX || movingY)
                invalidate();
            else if (control.OnTouchAbs != null) {
                host.runActionAsync(
                        control.OnTouchAbs.put("X", 0).put("Y", 0).put("DEG", 0).put("DIST", 0)
                );
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only when OnTouchSize is set, and passes the new and previous width and height in
        // pixels.
        if (control.OnTouchSize != null)
            host.runAction(
                    control.OnTouchSize.put("W", w).put("H", h).put("OldW", oldw).put("OldH", oldh)
            );
    }

    @Override
    public void onTouchDown(int x, int y) {
        // Clearing released makes onDraw follow the touchX and touchY that onMove fills.
        released = false;
        if (control.OnDown != null)
            host.runAction(control.OnDown);
        invalidate();
    }

    @Override
    public void onTap(int x, int y) {
        if (control.OnTap != null)
            host.runAction(control.OnTap);
        AppUtil.vibrate(host.getHost().getContext());
        // A tap resets the direction choice to the first child and flashes the knob on the next
        // draw; it vibrates even without an OnTap action.
        childIndex = 0;
        flash = true;
    }
}
