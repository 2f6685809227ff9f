/*
 * Submits a request built from h1.h_2.a, an m_2 for this client, false and 27601 through the
 * inherited f(). It does so only when the availability check on its context, given 212800000,
 * returns 0. Any other answer yields an already failed task holding Status 17. The static block
 * builds one key, factory and api object, which every instance shares and hands to the superclass
 * constructor.
 */
package app.appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import k1.h_2;

public final class AppSetClient extends l1.e_2 implements h1.b_2 {
    private static final l1.a_2.g_2 clientKey;
    private static final l1.a_2.a_3 clientFactory;
    private static final l1.a_2 api;
    private final Context context;
    private final h_2 availability;

    static {
        l1.a_2.g_2 key = new l1.a_2.g_2();
        clientKey = key;
        AppSetClientFactory appSetClientFactory = new AppSetClientFactory();
        clientFactory = appSetClientFactory;
        api = new l1.a_2("AppSet.API", (l1.a_2.a_3) appSetClientFactory, (l1.a_2.g_2) key);
    }

    AppSetClient(Context context, h_2 availability) {
        super(context, api, l1.a_2.d_2.a, l1.e_2.a_2.c);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final G1.i_2 a() {
        if (this.availability.h(this.context, 212800000) == 0) {
            return f(com.google.android.gms.common.api.internal.d_2.a().d(h1.h_2.a).b(new m_2(this)).c(false).e(27601).a());
        }
        return G1.l_2.d(new l1.b_2(new Status(17)));
    }
}
