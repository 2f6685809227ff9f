/*
 * Calls l_2.f on l_2.c(owner) only when owner.b() is not -1 and h_2.d().a() is greater than it.
 */
package app.appset;

import s1.h_2;

final class TimeoutChecker implements Runnable {
    final l_2 owner;

    TimeoutChecker(l_2 owner, i_2 unused) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        long b = this.owner.b();
        if (b != -1 && h_2.d().a() > b) {
            l_2.f(l_2.c(this.owner));
        }
    }
}
