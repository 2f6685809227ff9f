package app.di.scoped;

import javax.inject.Provider;

/**
 * Provider type implemented by the generated factories.
 */
public interface ProviderType extends Provider {
}
