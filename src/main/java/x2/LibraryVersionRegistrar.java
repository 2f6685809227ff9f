/*
 * Helpers that produce i2.c_2 registrations of f_2 entries. fromLibrary wraps a fixed name and
 * version. fromContext defers the version until the container builds the entry.
 */
package x2;

import android.content.Context;

import app.events.r_2;

public abstract class LibraryVersionRegistrar {

    public interface VersionSupplier {
        String versionOf(Object context);
    }

    public static i2.c_2 fromLibrary(String libraryName, String version) {
        return i2.c_2.l(f_2.a(libraryName, version), f_2.class);
    }

    public static i2.c_2 fromContext(final String libraryName, final VersionSupplier supplier) {
        return i2.c_2.m(f_2.class).b(r_2.i(Context.class)).e(container -> buildVersion(libraryName, supplier, container)).c();
    }

    private static f_2 buildVersion(String libraryName, VersionSupplier supplier, i2.e_2 container) {
        // The supplier receives the container's Context typed as Object, and whatever it returns
        // is passed to f_2.a as-is.
        return f_2.a(libraryName, supplier.versionOf((Context) container.a(Context.class)));
    }
}
