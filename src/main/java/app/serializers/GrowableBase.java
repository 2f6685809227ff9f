/*
 * Declares an element holder with a settable capacity. The static helper applies default arguments
 * for ensureCapacity, using bit 0 of the mask to choose between the given capacity and one more
 * than the current capacity.
 */
package app.serializers;

public abstract class GrowableBase {
  public abstract Object getElement();

  public abstract int getCapacity();

  public abstract void setCapacity(int capacity);
  public static void ensureCapacityDefaults(GrowableBase self, int newCapacity, int $mask, Object marker) {
    // A non-null marker means a super call with defaults, which this helper refuses.
    if(marker != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
    // For example, with capacity 4 a mask of 1 sets 5, and a mask of 0 with newCapacity 10 sets
    // 10.
    self.setCapacity( ($mask & 1) != 0 ? self.getCapacity() + 1 : newCapacity);
  }

}
