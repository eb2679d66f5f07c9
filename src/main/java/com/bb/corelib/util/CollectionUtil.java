/*
 * Null-safe emptiness test for collections, where a null reference counts as empty just like a
 * size of zero.
 */
package com.bb.corelib.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

}
