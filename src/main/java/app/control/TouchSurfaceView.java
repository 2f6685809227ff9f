/*
 * Turns a text view into a touch pad that reports taps, holds, flings, pointer starts, moves and
 * ends, and size changes to the control's scripts through the host. Pointer IDs and coordinates
 * are added to the actions that carry them. bindControl can load a stretched background image and
 * a list of rectangle or circle hit regions given in that image's pixel coordinates. renderRegions
 * paints the regions as a tinted overlay on that image. On a tap, findRegionsAt maps the touch
 * point from view pixels into image pixels, and each region containing it runs its own OnTap
 * alongside the surface's.
 */
package app.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.ui.TabColors;
import app.util.AppUtil;
import app.util.IconUtils;
import gesture.BaseGestureListener;

import com.dorronex.v3.backend.data.Control;

import java.util.ArrayList;

public class TouchSurfaceView extends AppCompatTextView implements ControlView, BaseGestureListener.OnTapUpListener, BaseGestureListener.OnTouchDownListener, BaseGestureListener.OnTapListener, BaseGestureListener.OnDoubleTapListener, BaseGestureListener.OnFlingListener, BaseGestureListener.OnLongPressListener, BaseGestureListener.OnPointerDownListener, BaseGestureListener.OnPointerUpListener, BaseGestureListener.OnDragListener, BaseGestureListener.OnMoveListener, BaseGestureListener.OnPointerCountListener {

    public TouchSurfaceView(LayoutBuilder host, Control control, ControlView parent) {
        super(host.getHost().getContext());

        this.setFocusable(true);


        this.parent = parent;
        this.host = host;
        this.control = control;

        regions = new ArrayList<HitRegion>();


        // Every listener slot points at this view, so the dispatcher, which also receives all raw
        // touches, calls back here.
        touchDispatcher = host.getViewInfo(this);

        touchDispatcher.setDoubleTapListener(this);
        touchDispatcher.setPointerCountListener(this);
        touchDispatcher.setLongPressListener(this);
        touchDispatcher.setFlingListener(this);
        touchDispatcher.setMoveListener(this);
        touchDispatcher.setTapUpListener(this);
        touchDispatcher.setPointerUpListener(this);
        touchDispatcher.setTouchDownListener(this);
        touchDispatcher.setTapListener(this);
        touchDispatcher.setDragListener(this);
        touchDispatcher.setPointerDownListener(this);

        this.setPadding(0, 0, 0, 0);

        this.setOnTouchListener(touchDispatcher);

        this.setGravity(Gravity.CENTER);

    }

    LayoutBuilder host;

    Control control;

    TabColors style;

    TabColors parentStyle;

    ControlView parent;

    int backgroundColor;

    /**
     * bindControl rebuilds this from children of type 24. Coordinates are in image pixels, not
     * view pixels.
     */
    ArrayList<HitRegion> regions;

    BitmapDrawable background;

    BaseGestureListener touchDispatcher;

    /**
     * Scales the view point on each axis by image size over view size, then collects every region
     * that contains it, overlaps included. For a 400-pixel-wide view showing a 200-pixel-wide
     * bitmap, x 101 becomes 101 * 0.5 = 50.5, which the compound assignment truncates to 50.
     * Without a background the point is used unscaled.
     */
    private ArrayList<HitRegion> findRegionsAt(int x, int y){
        float bmpw = this.getWidth();
        float bmph = this.getHeight();

        // Regions are defined in image coordinates, so scale the touch point accordingly
        if(background != null){
            float drawablew = background.getBitmap().getWidth();
            float drawableh = background.getBitmap().getHeight();

            if(drawablew != bmpw)
                x *= drawablew / bmpw;

            if(drawableh != bmph)
                y *= drawableh / bmph;
        }

        ArrayList<HitRegion> ret = new ArrayList<HitRegion>();
        for(HitRegion r : regions){
            if(r.contains(x, y)){
                ret.add(r);
            }
        }

        return ret;
    }

    private void renderRegions(){

        if(background != null){
            Bitmap b = background.getBitmap();

            if(b != null){
                // The overlay matches the bitmap's size, so regions drawn in image coordinates
                // line up with the background once LayerDrawable stretches both layers to the
                // view.
                Bitmap overlay = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);

                // Create canvas
                Canvas canvas = new Canvas(overlay);

                Paint p = new Paint();

                for(HitRegion r : regions){
                    if(r.getControl().Color != null){
                        p.setColor(AppUtil.parseColor(r.getControl().Color));
                    } else {
                        // A region without a Color gets black at alpha 50 of 255, a light shade.
                        // Regions are painted in list order, so later ones are drawn over earlier
                        // ones where they overlap.
                        p.setColor(Color.argb(50, 0, 0, 0));
                    }

                    r.draw(canvas, p);
                }

                Drawable[] layers = new Drawable[] {
                        background,
                        IconUtils.toDrawable(this.getContext(), overlay)
                };


                Drawable drawable = new LayerDrawable(layers);

                IconUtils.setBackgroundDrawable(this, drawable);
            } else {
                // With no bitmap, or no background at all, only the flat color is shown and
                // regions are not drawn, though they still respond to taps.
                this.setBackgroundColor(backgroundColor);
            }
        } else {
            this.setBackgroundColor(backgroundColor);
        }

    }

    private interface HitRegion {
        public boolean contains(int x, int y);

        public void draw(Canvas canvas, Paint style);

        public Control getControl();
    }

    private class RectRegion implements HitRegion {

        private Rect bounds;

        private Control control;

        public RectRegion(Rect bounds, Control c){
            this.bounds = bounds;
            this.control = c;
        }

        /**
         * Rect.contains counts the left and top edges as inside but not the right and bottom, so a
         * 10-wide rect starting at x 0 accepts x from 0 through 9.
         */
        public boolean contains(int x, int y){
            return bounds.contains(x, y);
        }

        public void draw(Canvas canvas, Paint style){
            canvas.drawRect(bounds, style);
        }

        public Control getControl(){
            return control;
        }
    }

    private class CircleRegion implements HitRegion {

        private int centerX, centerY, radius;
        private Control control;

        public CircleRegion(int x, int y, int r, Control c){
            centerX = x;
            centerY = y;
            radius = r;

            control = c;
        }

        /**
         * This is an inclusive distance test. With center (10, 10) and radius 5, point (13, 14)
         * gives dx -3, dy -4 and distance 5, so it counts as inside.
         */
        public boolean contains(int x, int y){
            int dx = centerX - x;
            int dy = centerY - y;

            double distance = Math.sqrt(dx * dx + dy * dy);

            return distance <= radius;
        }

        public void draw(Canvas canvas, Paint style){
            canvas.drawCircle(centerX, centerY, radius, style);
        }

        public Control getControl(){
            return control;
        }
    }

    @Override
    public void onFling(float angle, float velocity, float rotation) {
        // Velocity is sent under X and rotation under Y, next to Angle.
        if(control.OnFlick != null)
            host.runAction(control.OnFlick.put("Angle", angle)
                    .put("X", velocity).put("Y", rotation));
    }

    @Override
    public void onPointerCountChange(int pointers) {
        if(control.OnMultiTap != null)
            host.runAction(control.OnMultiTap.put("Count", pointers));
    }

    @Override
    public void onTapUp(int x, int y) {
        host.runAction(control.OnUp);
    }

    @Override
    public void onMove(int pointerId, int x, int y) {
        // Move and drag go through runActionAsync; the other handlers call runAction.
        if(control.OnTouchAbs != null)
            host.runActionAsync(control.OnTouchAbs.put("ID", pointerId)
                    .put("X", x).put("Y", y));
    }

    @Override
    public TabColors getColors() {
        parentStyle = parent.getColors();
        style = host.controlColors(parentStyle, control);
        return style;
    }

    @Override
    public void bindControl(Control control) {
        host.mergeTheme(this.control, control);

        getColors();

        // backgroundColor is set only here, so renderRegions and the flat-color fallback depend on
        // bindControl having run.
        backgroundColor = style.darkColor;

        this.setTextColor(style.dividerColor);

        // Gravity.FILL stretches the image over the whole view, which is why findRegionsAt scales
        // each axis on its own.
        if(control.Image != null)
            background = IconUtils.decodeDrawableWithGravity(this.getContext(), control.Image, Gravity.FILL);

        if(control.Text != null)
            this.setText(control.Text);

        // Regions are replaced only when Children is present; a bind without Children keeps the
        // previous list.
        if(control.Children != null){
            regions.clear();
            for(Control child : control.Children){
                if(child.Type == 24){

                    // A child with X, Y, W and H becomes a rectangle even if R is also set. One
                    // with only X, Y and R becomes a circle, and anything else adds no region.
                    if(child.X != null && child.Y != null && child.W != null &&
                            child.H != null){

                        // W and H are widths, so the right and bottom edges are X + W and Y + H.
                        // For X 10, W 20 the rect spans 10 to 30.
                        Rect r = new Rect(child.X, child.Y, child.X + child.W, child.Y + child.H);

                        regions.add(new RectRegion(r, child));

                    } else if (child.X != null && child.Y != null && child.R != null){

                        regions.add(new CircleRegion(child.X, child.Y, child.R, child));

                    }

                }
            }

        }
        // This runs on every bind, so the background is repainted from the current image, regions
        // or color.
        renderRegions();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // Reports the new and old dimensions in view pixels.
        if(control.OnTouchSize != null)
            host.runAction(control.OnTouchSize.put("W", w).put("H", h).put("OldW", oldw).put("OldH", oldh));
    }

    @Override
    public void onTouchDown(int x, int y) {
        host.runAction(control.OnDown);
    }

    @Override
    public void onTap(int x, int y) {
        // Haptic feedback fires at most once per tap, if the surface or any matching region has an
        // OnTap, however many regions match.
        boolean vibe = false;
        if(control.OnTap != null) {
            vibe = true;
        }

        host.runAction(control.OnTap);

        // x and y are view coordinates here; findRegionsAt converts them before testing.
        for(HitRegion r : findRegionsAt(x, y)){
            if(r.getControl().OnTap != null){
                vibe = true;
            }
            host.runAction(r.getControl().OnTap);
        }

        if(vibe)
            AppUtil.performHaptic(host.getHost().getContext());

    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if(control.OnTouchEnd != null)
            host.runAction(control.OnTouchEnd.put("ID", pointerId).put("X", x).put("Y", y));
    }

    @Override
    public void onDoubleTap(int x, int y) {

        host.runAction(control.OnDoubleTap);

    }

    @Override
    public void onDrag(int pointerId, int x, int y) {
        if(control.OnTouchDelta != null)
            host.runActionAsync(control.OnTouchDelta.put("ID", pointerId).put("X", x).put("Y", y));
    }

    @Override
    public void onLongPress(int x, int y) {

        // Vibration happens only when a hold script exists, but runAction is called either way.
        if(control.OnHold != null)
            AppUtil.performHaptic(host.getHost().getContext());

        host.runAction(control.OnHold);

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if(control.OnTouchStart != null)
            host.runAction(control.OnTouchStart.put("ID", pointerId).put("X", x).put("Y", y));
    }

}
