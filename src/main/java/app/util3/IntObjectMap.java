package app.util3;

/**
 * SparseArray mapping integers to Objects. 
 */
public class IntObjectMap implements Cloneable {
    private static final Object DELETED = new Object();
    private boolean needsGc = false;

    private int[] keys;
    private Object[] values;
    private int count;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public IntObjectMap() {
    	this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public IntObjectMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayUtils.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public IntObjectMap clone() {
        IntObjectMap clone = null;
        try {
            clone = (IntObjectMap) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public Object get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public Object get(int key, Object valueIfKeyNotFound) { 
    	int i = ArrayUtils.binarySearch(keys, count, key);
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            return values[i];
        }
    }

    public int indexOfValue(Object value) {
        if (needsGc) gc();

        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (needsGc) gc();
        return keys[index];
    }

    /**
     * Puts a mapping, optimized for keys larger than all keys already present.
     */
    public void append(int key, Object value) {
        if (count != 0 && key <= keys[count - 1]) {
            insert(key, value);
            return;
        }

        if (needsGc && count >= keys.length) {
            gc();
        }

        int pos = count;
        if (pos >= keys.length) {
            int n = ArrayUtils.idealIntArraySize(pos + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        count = pos + 1;
    }

    public void insert(int key, Object value) {
        int pos = ArrayUtils.binarySearch(keys, count, key);
        if (pos >= 0) {
            values[pos] = value;
        } else {
            pos = ~pos;
            if (pos < count && values[pos] == DELETED) {
                keys[pos] = key;
                values[pos] = value;
                return;
            }

            if (needsGc && count >= keys.length) {
                gc();

                // Search again because indices may have changed.
                pos = ~ArrayUtils.binarySearch(keys, count, key);
            }

            if (count >= keys.length) {
                int n = ArrayUtils.idealIntArraySize(count + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            if (count - pos != 0) {
            	
            	System.arraycopy(keys, pos, keys, pos + 1, count - pos);
                System.arraycopy(values, pos, values, pos + 1, count - pos);
            }

            keys[pos] = key;
            values[pos] = value;
            count++;
        }
    }

    public int size() {
        if (needsGc) gc();

        return count;
    }

    public Object valueAt(int index) {
        if (needsGc) gc();

        return values[index];
    }

    public void clear() {
        int n = count;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        count = 0;
        needsGc = false;
    }

    private void gc() {
        int n = count;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }

        needsGc = false;
        count = o;
    }

	@Override
	public String toString() {
		if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i=0; i<count; i++) {
            if (i > 0) buffer.append(", ");
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) buffer.append(value);
            else buffer.append("(this Map)");
        }
        buffer.append('}');
        return buffer.toString();
	}
	
}
