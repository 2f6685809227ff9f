/*
 * Passes a binder result on to a G1.j_2. A non-null h1.f_2 is repacked into an h1.c_2 from its
 * f0() and e0(), and a null one stays null.
 */
package app.appset;

import com.google.android.gms.common.api.Status;

final class ResultCallbackAdapter extends AppSetIdCallbackStub {
    final G1.j_2 callback;

    ResultCallbackAdapter(AppSetClient appSetClient, G1.j_2 j) {
        this.callback = j;
    }

    @Override
    public final void onAppSetIdResult(Status status, h1.f_2 result) {
        h1.c_2 info = null;
        if (result != null) {
            info = new h1.c_2(result.f0(), result.e0());
        }
        m1.l_2.a(status, info, this.callback);
    }
}
