/*
 * Two static helpers normalize a collection that may be null or empty. copyToList copies it into a
 * new ArrayList, and toUnmodifiableSet removes duplicates from a list into a read-only HashSet
 * view. Null or empty input returns the immutable empty list or set instead.
 */
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionUtils {
    static <E> List<E> copyToList(Collection<E> collection) {
        if ((collection != null) && (!collection.isEmpty())) {
            return new ArrayList<E>(collection);
        }
        return Collections.emptyList();
    }

    static <E> Set<E> toUnmodifiableSet(List<E> list) {
        if ((list != null) && (!list.isEmpty())) {
            return Collections.unmodifiableSet(new HashSet<E>(list));
        }
        return Collections.emptySet();
    }
}
