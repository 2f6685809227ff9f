/*
 * Factory held by AppSetClient's api object; for each call it builds a d_2 from the context,
 * looper, settings and both callback objects.
 */
package app.appset;

import android.content.Context;
import android.os.Looper;

final class AppSetClientFactory extends l1.a_2.a_3 {
    @Override
    public final l1.a_2.f_2 b(Context context, Looper looper, o1.d_2 settings, Object options, m1.d_2 callbacks, m1.i_2 listener) {
        return new d_2(context, looper, settings, callbacks, listener);
    }
}
