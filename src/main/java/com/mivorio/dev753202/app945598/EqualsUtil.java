/*
 * Compares two references that may be null; a null first argument matches only null.
 */
package com.mivorio.dev753202.app945598;

final class EqualsUtil {
    private EqualsUtil() {
    }

    static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
