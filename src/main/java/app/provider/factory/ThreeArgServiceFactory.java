/*
 * Builds ThreeArgService instances from three untyped providers. create and the constructor only
 * store the providers, so no provider is asked for a value until get runs. get then pulls a
 * context and two ServiceDependency values and passes them to newInstance, which calls the service
 * constructor directly.
 */
package app.provider.factory;

import android.content.Context;

import app.di.scoped.ProviderType;
import app.provider.deps.ServiceDependency;
import app.provider.factory.ThreeArgService;

import javax.inject.Provider;

/**
 * Factory for creating ThreeArgService instances.
 */
public final class ThreeArgServiceFactory implements ProviderType {

    private final Provider contextProvider;
    private final Provider optionsProvider;
    private final Provider dependencyProvider;

    public ThreeArgServiceFactory(Provider contextProvider, Provider optionsProvider, Provider dependencyProvider) {
        this.contextProvider = contextProvider;
        this.optionsProvider = optionsProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ThreeArgServiceFactory create(Provider contextProvider, Provider optionsProvider, Provider dependencyProvider) {
        return new ThreeArgServiceFactory(contextProvider, optionsProvider, dependencyProvider);
    }

    public static ThreeArgService newInstance(Context context, ServiceDependency options, ServiceDependency dependency) {
        return new ThreeArgService(context, options, dependency);
    }

    @Override
    public ThreeArgService get() {
        // Each call builds a new instance. The casts throw ClassCastException if a provider yields
        // a value of another type.
        return newInstance((Context) contextProvider.get(), (ServiceDependency) optionsProvider.get(),
                (ServiceDependency) dependencyProvider.get());
    }
}
