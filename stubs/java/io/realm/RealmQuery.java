// Stand-in for Realm's RealmQuery (Realm 0.x API): filters and sorts the stored objects of a class by field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<E> matches = new ArrayList<E>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.clazz = clazz;
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object)) {
                matches.add(clazz.cast(object));
            }
        }
    }

    private Object value(E object, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new IllegalArgumentException("no field " + fieldName + " in " + clazz.getName(), e);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (int i = matches.size() - 1; i >= 0; i--) {
            if (value == null ? value(matches.get(i), fieldName) != null : !value.equals(value(matches.get(i), fieldName))) {
                matches.remove(i);
            }
        }
        return this;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** the objects in ascending order of the field */
    public RealmResults<E> findAllSorted(final String fieldName) {
        RealmResults<E> results = new RealmResults<E>(matches);
        Collections.sort(results, new Comparator<E>() {
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) value(a, fieldName);
                Object y = value(b, fieldName);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        });
        return results;
    }
}
