/*
 * One step of the 31-multiplier hash: combine(17, null) gives 527.
 */
package com.mivorio.dev753202.app945598;

final class HashUtil {
    private HashUtil() {
    }

    static int combine(final int hash, final Object field) {
        return 31 * hash + (field != null ? field.hashCode() : 0);
    }
}
