package app.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;

import app.ui.ControlView;
import app.ui.LayoutBuilder;
import app.util.IconUtils;

import com.dorronex.v3.backend.data.Control;

/**
 * A ControlButton whose Image is scaled to fit the button, keeping its proportions, and centred
 * over the button colour. It behaves like ControlButton in every other way.
 */
public class ImageButtonView extends ControlButton {

    Bitmap image;

    public ImageButtonView(LayoutBuilder host, Control control, ControlView listener) {
        super(host, control, listener);
    }

    @Override
    public void bindControl(Control control) {
        super.bindControl(control);

        // An Icon wins over the Image, as in ControlButton.
        if (control.Image != null && control.Icon == null) {
            image = BitmapFactory.decodeByteArray(control.Image, 0, control.Image.length);
            fitImage(getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage(w, h);
    }

    /**
     * Does nothing until the button has a size and the image has decoded.
     */
    private void fitImage(int w, int h) {
        if (image == null || w <= 0 || h <= 0)
            return;

        float scale = Math.min((float) w / image.getWidth(), (float) h / image.getHeight());
        int fittedW = Math.max(1, (int) (image.getWidth() * scale));
        int fittedH = Math.max(1, (int) (image.getHeight() * scale));

        backgroundImage = IconUtils.toDrawable(getContext(), Bitmap.createScaledBitmap(image, fittedW, fittedH, true));
        backgroundImage.setGravity(Gravity.CENTER);
        IconUtils.setBackgroundDrawable(this, IconUtils.layerWithColor(backgroundColor, backgroundImage));
    }
}
