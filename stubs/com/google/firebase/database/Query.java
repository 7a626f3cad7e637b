// Stand-in for the Firebase Realtime Database SDK class (in-process, for running the app under Robolectric).
// A Query is a location plus an order (by key or by a child's value), optional start/end bounds and an
// optional limitToLast; it is applied to the children of its location in the process's tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    private static final int BY_PRIORITY = 0, BY_KEY = 1, BY_CHILD = 2;

    final List<String> path;
    private int orderBy = BY_PRIORITY;
    private List<String> orderChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limitLast;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = Repo.split(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query startAt(String value) {
        return bound(value, true, false);
    }

    public Query startAt(double value) {
        return bound(value, true, false);
    }

    public Query endAt(String value) {
        return bound(value, false, true);
    }

    public Query endAt(double value) {
        return bound(value, false, true);
    }

    public Query equalTo(String value) {
        return bound(value, true, true);
    }

    public Query equalTo(double value) {
        return bound(value, true, true);
    }

    private Query bound(Object value, boolean isStart, boolean isEnd) {
        Query q = copy();
        if (isStart) {
            q.hasStart = true;
            q.start = value;
        }
        if (isEnd) {
            q.hasEnd = true;
            q.end = value;
        }
        return q;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    /** The tree is in the process, always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.removeListener(this, listener);
    }

    // ---------- applying the query (package-private) ----------

    /** Order of the children: by key, or by the ordered child's value with ties by key. */
    Comparator<Map.Entry<String, Object>> order() {
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (orderBy == BY_CHILD) {
                    int c = Repo.compareValues(Repo.at(a.getValue(), orderChild), Repo.at(b.getValue(), orderChild));
                    if (c != 0) return c;
                }
                return Repo.KEYS.compare(a.getKey(), b.getKey());
            }
        };
    }

    private int compareToBound(Map.Entry<String, Object> e, Object bound) {
        if (orderBy == BY_CHILD) return Repo.compareValues(Repo.at(e.getValue(), orderChild), bound);
        return Repo.KEYS.compare(e.getKey(), bound instanceof Double && (Double) bound == Math.rint((Double) bound)
                ? String.valueOf(((Double) bound).longValue()) : String.valueOf(bound));
    }

    /** The children of node that the query keeps, in query order. */
    List<Map.Entry<String, Object>> children(Object node) {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<Map.Entry<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : Repo.cast(node).entrySet()) {
            if (hasStart && compareToBound(e, start) < 0) continue;
            if (hasEnd && compareToBound(e, end) > 0) continue;
            out.add(e);
        }
        Collections.sort(out, order());
        if (limitLast > 0 && out.size() > limitLast) out = new ArrayList<>(out.subList(out.size() - limitLast, out.size()));
        return out;
    }

    /** What a value listener on this query sees in the tree with the given root. */
    Object view(Object root) {
        Object node = Repo.at(root, path);
        if (!hasStart && !hasEnd && limitLast == 0) return node;
        TreeMap<String, Object> m = new TreeMap<>(Repo.KEYS);
        for (Map.Entry<String, Object> e : children(node)) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }
}
