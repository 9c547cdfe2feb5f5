// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Conditions on fields (read by reflection, by Java field name), combined left to right: AND,
 * unless or() stands between two conditions; there is no precedence.
 */
public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object row);
    }

    private final Class<E> cls;
    private final List<Condition> conditions = new ArrayList<Condition>();
    private final List<Boolean> orBefore = new ArrayList<Boolean>();
    private boolean pendingOr;
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> cls) {
        this.cls = cls;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        final Field f = Realm.field(cls, fieldName);
        final boolean insensitive = casing == Case.INSENSITIVE;
        final String needle = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(new Condition() {
            @Override
            public boolean test(Object row) {
                String s = (String) Realm.get(f, row);
                return (insensitive ? s.toLowerCase(Locale.ROOT) : s).contains(needle);
            }
        });
    }

    public RealmQuery<E> or() {
        pendingOr = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        sortField = Realm.field(cls, fieldName);
        sortOrder = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<E>();
        for (Object row : Realm.rows(cls)) {
            if (matches(row)) {
                matches.add((E) row);
            }
        }
        if (sortField != null) {
            final Field f = sortField;
            final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            // A null value in the sort field is cast and compared directly, so it throws here,
            // whereas Realm sorts rows with null values instead of failing.
            Collections.sort(matches, new Comparator<E>() { // stable
                @Override
                @SuppressWarnings({"rawtypes"})
                public int compare(E a, E b) {
                    return sign * ((Comparable) Realm.get(f, a)).compareTo(Realm.get(f, b));
                }
            });
        }
        return new RealmResults<E>(matches);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> equal(String fieldName, final Object value) {
        final Field f = Realm.field(cls, fieldName);
        return add(new Condition() {
            @Override
            public boolean test(Object row) {
                Object v = Realm.get(f, row);
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    private RealmQuery<E> add(Condition condition) {
        orBefore.add(pendingOr);
        conditions.add(condition);
        pendingOr = false;
        return this;
    }

    private boolean matches(Object row) {
        boolean result = true;
        for (int i = 0; i < conditions.size(); i++) {
            boolean hit = conditions.get(i).test(row);
            result = i == 0 ? hit : orBefore.get(i) ? result || hit : result && hit;
        }
        return result;
    }
}
