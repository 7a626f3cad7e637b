// Stand-in for the Firebase Realtime Database SDK class (in-process, for running the app under Robolectric).
// An unchanging copy of the data at a location (or of a query's result) at the time of the event.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final Comparator<Map.Entry<String, Object>> order;

    DataSnapshot(DatabaseReference ref, Object node, Comparator<Map.Entry<String, Object>> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** Long, Double, String, Boolean or Map<String, Object> (a fresh HashMap); null when nothing is there. */
    public Object getValue() {
        return Values.plain(node);
    }

    /** The value converted to String, Long, Double, Integer, Boolean, Map or a POJO; null when nothing is there. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.at(node, Repo.split(path)), null);
    }

    public boolean hasChild(String path) {
        return Repo.at(node, Repo.split(path)) != null;
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** The children in key order, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<Map.Entry<String, Object>> entries = new ArrayList<>(Repo.cast(node).entrySet());
        if (order != null) Collections.sort(entries, order);
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
