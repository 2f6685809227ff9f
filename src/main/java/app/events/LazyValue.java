/*
 * Computes a value from its provider on the first get and returns the cached result afterwards.
 * Double-checked locking on a volatile field means the provider runs at most once, even when calls
 * are concurrent.
 */
package app.events;

import javax.inject.Provider;

public class LazyValue implements Provider {
  /**
   * A private sentinel, so a provider that returns null still counts as initialized and is not
   * called again.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider initializer;
  private volatile Object value = UNINITIALIZED;

  public LazyValue(Provider initializer) {
    this.initializer = initializer;
  }

  @Override
  public Object get() {
    Object value = this.value;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        value = this.value;
        if (value == UNINITIALIZED) {
          // If the provider throws, value stays UNINITIALIZED and the next get tries again.
          value = initializer.get();
          this.value = value;
          initializer = null; // no longer need the provider
        }
      }
    }
    return value;
  }
}
