// Working replacement for Cloud Firestore (a server that cannot be had here): in memory, one store
// for the process. A value that set() works out from the stored field: arrayUnion adds the
// elements that the array lacks and keeps the others.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FieldValue {

    private final List<Object> union;

    private FieldValue(List<Object> union) {
        this.union = union;
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Arrays.asList(elements));
    }

    Object applyTo(Object stored) {
        List<Object> array = stored instanceof List ? new ArrayList<>((List<?>) stored) : new ArrayList<>();
        for (Object element : union) {
            if (!array.contains(element)) {
                array.add(element);
            }
        }
        return List.copyOf(array);
    }
}
