/*
 * Implements ia.a_2 through a shared INSTANCE whose a method returns false for every response and
 * context.
 */
package net.jalvovia.socket;

import ia.q_2;

public class NoReuseStrategy implements ia.a_2 {
    public static final NoReuseStrategy INSTANCE = new NoReuseStrategy();

    @Override
    public boolean a(q_2 response, kb.f_2 context) {
        return false;
    }
}
