package app.di.scoped;

import java.util.Objects;

import javax.inject.Provider;

/**
 * A thread-safe {@link Provider} that asks its delegate only once and then returns the cached
 * instance.
 *
 * @param <T> the type of instance to be provided.
 */
public final class DoubleCheck<T> implements Provider<T> {

  /**
   * A private sentinel rather than null, so a null result from the delegate is cached and never
   * requested again.
   */
  private static final Object UNINITIALIZED = new Object();

  /** The provider that will be used to generate the instance to be scoped. */
  private volatile Provider<T> delegate;

  /** The instance that will be scoped. */
  private volatile Object cachedInstance = UNINITIALIZED;

  private DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Wraps a {@link Provider} so that the type {@code T} becomes scoped. The returned provider
   * caches the instance yielded by {@code delegate} on the first call to {@link Provider#get},
   * and returns the cached value on subsequent calls.
   */
  public static <T> Provider<T> wrap(Provider<T> delegate) {
    Objects.requireNonNull(delegate);
    // An already scoped provider is returned as is instead of being wrapped twice.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }
    return new DoubleCheck<T>(delegate);
  }

  /**
   * Returns {@code result}, but checks that it matches the previously cached instance if one
   * was already cached.
   */
  public static Object reconcile(Object cachedInstance, Object result) {
    // Compares identity, not equals. If the delegate re-enters get() and caches a value, the outer
    // result must be that same object.
    if (cachedInstance != UNINITIALIZED && cachedInstance != result) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + cachedInstance
              + " & "
              + result
              + ". This is likely "
              + "due to a circular dependency.");
    }
    return result;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
  @Override
  public T get() {
    // instance is volatile, so for the fast-path just return it.
    Object result = cachedInstance;
    if (result == UNINITIALIZED) {
      // Read again under the lock: another thread may have cached a value since the unlocked read.
      synchronized (this) {
        result = cachedInstance;
        if (result == UNINITIALIZED) {
          // synchronized is reentrant, so the delegate may call back into this get() on the same
          // thread; reconcile catches a mismatch.
          result = delegate.get();

          // Validate each time the delegate is invoked.
          cachedInstance = reconcile(cachedInstance, result);

          // The delegate is no longer needed.
          delegate = null;
        }
      }
    }
    return (T) result;
  }
}
