/*
 * Builds a new MultiTouchListener for the given context and view, with no further setup.
 */
package gesture;

import android.content.Context;
import android.view.View;

public abstract class GestureListenerFactory {
    public static MultiTouchListener create(Context c, View v) {
        return new MultiTouchListener(c, v);
    }
}
