/*
 * Builds TwoArgService instances. On every call, get takes a context and a dependency from the
 * stored providers. newInstance casts the dependency to ThreeArgService before calling the
 * constructor.
 */
package app.provider.factory;

import android.content.Context;

import app.di.scoped.ProviderType;

import javax.inject.Provider;

/**
 * Factory for creating TwoArgService instances.
 */
public final class TwoArgServiceFactory implements ProviderType {

    private final Provider contextProvider;
    private final Provider dependencyProvider;

    public TwoArgServiceFactory(Provider contextProvider, Provider dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static TwoArgServiceFactory create(Provider contextProvider, Provider dependencyProvider) {
        return new TwoArgServiceFactory(contextProvider, dependencyProvider);
    }

    public static TwoArgService newInstance(Context context, Object dependency) {
        // The dependency arrives as Object, so a provider that yields any other type fails here
        // with ClassCastException.
        return new TwoArgService(context, (ThreeArgService) dependency);
    }

    @Override
    public TwoArgService get() {
        return newInstance((Context) contextProvider.get(), dependencyProvider.get());
    }
}
