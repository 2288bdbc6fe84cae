// Stand-in, in this project's stubs/, for NineOldAndroids' animator as the app calls it under the
// name com.a.a.a_2 (a_3: its listener).
package com.a.a;

/** Base animator; subclasses pass their lifecycle on to the added listeners. */
public abstract class a_2 {

    /** Adds a listener for start, end, cancel and repeat. */
    public abstract void a(a_3 listener);

    /** Animator lifecycle listener. */
    public interface a_3 {
        /** Started. */
        void a(a_2 animation);

        /** Ended (also called after a cancel). */
        void b(a_2 animation);

        /** Cancelled. */
        void c(a_2 animation);

        /** Repeated. */
        void d(a_2 animation);
    }
}
