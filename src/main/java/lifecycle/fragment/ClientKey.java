/*
 * An immutable key that combines an Api, its options and an account name. equals compares all
 * three, and the hash is computed once in the constructor.
 */
package lifecycle.fragment;

import api.Api;
import app.certificate.ObjectUtils;

public final class ClientKey {
    private final Api api;
    private final Api.Options options;
    private final String accountName;
    private final int hash;

    private ClientKey(Api api, Api.Options options, String accountName) {
        this.api = api;
        this.options = options;
        this.accountName = accountName;
        // The hash is cached, but the fields are final and never reassigned, so it stays tied to
        // the values equals compares.
        this.hash = ObjectUtils.hash(api, options, accountName);
    }

    public static ClientKey create(Api api, Api.Options options, String accountName) {
        return new ClientKey(api, options, accountName);
    }

    public final String getApiName() {
        // Throws NullPointerException if the key was created with a null api.
        return this.api.getName();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof ClientKey)) {
            return false;
        }
        ClientKey clientKey = (ClientKey) o;
        // api, options and accountName must each match by ObjectUtils.equal; any one difference
        // returns false.
        if (ObjectUtils.equal(this.api, clientKey.api)) {
            if (ObjectUtils.equal(this.options, clientKey.options) && ObjectUtils.equal(this.accountName, clientKey.accountName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
