/*
 * An abstract y_2 subclass that passes a token id to its parent. Subclasses must give the Features
 * for an n_2 request map and handle a result against it.
 */
package lifecycle.fragment;

import com.google.android.gms.common.api.internal.n_2;
import com.google.android.gms.common.api.internal.y_2;

import core.Feature;

public abstract class ResultTaskBase extends y_2 {
    public ResultTaskBase(int tokenId) {
        super(tokenId);
    }

    public abstract Feature[] getFeatures(n_2 requestMap);

    public abstract boolean handleResult(n_2 requestMap);
}
