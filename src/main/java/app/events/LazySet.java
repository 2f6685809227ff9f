package app.events;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

/**
 * Provider of a set whose values are taken from the given providers only when {@link #get()} is
 * first called.
 */
/* not public */ class LazySet implements Provider {
  /**
   * Non-null until the first get(), which drains it and sets it to null.
   */
  private volatile Set pending = null; // providers
  private volatile Set materialized = null; // provided values

  LazySet(Collection pending) {
    // The input is copied into a concurrent set, so duplicate providers collapse into one.
    this.pending = Collections.newSetFromMap(new ConcurrentHashMap());
    this.pending.addAll(pending);
  }

  static LazySet fromCollection(Collection collection) {
    // Any collection that is not a Set fails this cast.
    return new LazySet((Set) collection);
  }

  private synchronized void drainPending() {
    Set values = Collections.newSetFromMap(new ConcurrentHashMap());
    for (Object provider : pending) {
      values.add(((Provider) provider).get());
    }
    materialized = values;
    pending = null; // done with pending providers
  }

  /* not public */ synchronized void addProvider(Provider provider) {
    // Before the first get(), providers are deferred. After it, they are called at once.
    if (materialized == null) {
      pending.add(provider);
    } else {
      materialized.add(provider.get());
    }
  }

  @Override
  public Object get() {
    if (materialized == null) {
      synchronized (this) {
        if (materialized == null) {
          drainPending();
        }
      }
    }
    // Read-only view of the live set, so values added later still appear through it.
    return Collections.unmodifiableSet(materialized);
  }
}
