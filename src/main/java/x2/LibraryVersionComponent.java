/*
 * Formats version entries into one string: each f_2 gives its b() and c() joined by a slash, and
 * entries are separated by spaces, in the set's iteration order. The set injected through
 * createInstance is formatted once, in the constructor. a() appends the entries currently in
 * d_2.a()'s b() set on every call, or returns the stored text alone when that set is empty.
 */
package x2;

import app.events.r_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements i_2 {
    private final String name;
    private final d_2 infos;

    LibraryVersionComponent(Set set, d_2 d) {
        this.name = formatVersions(set);
        this.infos = d;
    }

    public static i2.c_2 getComponent() {
        // Registers createInstance as the factory for i_2; it receives the set of f_2 entries from
        // the container.
        return i2.c_2.e(i_2.class).b(r_2.k(f_2.class)).e(container -> createInstance(container)).c();
    }

    private static i_2 createInstance(i2.e_2 container) {
        return new LibraryVersionComponent(container.c(f_2.class), d_2.a());
    }

    private static String formatVersions(Set infos) {
        StringBuilder sb = new StringBuilder();
        Iterator it = infos.iterator();
        while (it.hasNext()) {
            f_2 next = (f_2) it.next();
            sb.append(next.b());
            sb.append('/');
            sb.append(next.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        if (this.infos.b().isEmpty()) {
            return this.name;
        }
        return this.name + ' ' + formatVersions(this.infos.b());
    }
}
