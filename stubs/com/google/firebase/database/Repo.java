// Stand-in for the Firebase Realtime Database SDK (in-process, for running the app under Robolectric):
// the one tree of the process, its lock, the registered listeners and Firebase's ordering rules.
// Nodes are String, Long, Double, Boolean or TreeMap (key order); a map stored in the tree is never
// changed again (writes copy the maps along the path), so snapshots can share nodes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

final class Repo {
    static final List<String> ROOT_PATH = Collections.emptyList();
    static final Object LOCK = new Object();

    static Object root;
    static final List<Registration> regs = new ArrayList<>();

    private Repo() {
    }

    // ---------- ordering ----------

    /** Keys: integer-like keys first (numerically), then the others as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) {
                int c = ia.compareTo(ib);
                return c != 0 ? c : Integer.compare(a.length(), b.length());
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer intKey(String s) {
        if (s.isEmpty() || s.length() > 11 || s.equals("-0")) return null;
        int i = s.charAt(0) == '-' ? 1 : 0;
        if (i == s.length() || (s.charAt(i) == '0' && s.length() > i + 1)) return null;
        for (int j = i; j < s.length(); j++) if (s.charAt(j) < '0' || s.charAt(j) > '9') return null;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Values: null, then booleans, numbers, strings, objects (maps). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((String) a).compareTo((String) b);
            default: return 0;
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    // ---------- paths and the tree ----------

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static List<String> join(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    static Object at(Object node, List<String> path) {
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    static Object read(List<String> path) {
        synchronized (LOCK) {
            return at(root, path);
        }
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll(cast(node));
        String k = path.get(i);
        Object c = setAt(m.get(k), path, i + 1, value);
        if (c == null) m.remove(k);
        else m.put(k, c);
        return m.isEmpty() ? null : m;
    }

    /** Applies the writes (absolute path -> normalised node, null removes) at once, then tells the listeners. */
    static void write(Map<List<String>, Object> writes) {
        synchronized (LOCK) {
            Object r = root;
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) r = setAt(r, w.getKey(), 0, w.getValue());
            root = r;
            for (Registration reg : new ArrayList<>(regs)) {
                for (List<String> p : writes.keySet()) {
                    if (related(p, reg.query.path)) {
                        reg.update();
                        break;
                    }
                }
            }
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }

    // ---------- push keys ----------

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] pushTail = new int[12];
    private static long lastPushTime = -1;

    /** 20 characters: 8 for the time in ms, 12 random ones counted up within the same ms; they sort by creation. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) pushTail[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && pushTail[i] == 63) pushTail[i--] = 0;
            if (i >= 0) pushTail[i]++;
            else lastPushTime++;
        }
        char[] out = new char[20];
        long t = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) out[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
        return new String(out);
    }

    // ---------- listeners ----------

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void addValueListener(Query q, ValueEventListener l, boolean once) {
        synchronized (LOCK) {
            Registration reg = new Registration(q, l);
            reg.value = q.view(root);
            if (!once) regs.add(reg);
            reg.postValue(once);
        }
    }

    static void addChildListener(Query q, ChildEventListener l) {
        synchronized (LOCK) {
            Registration reg = new Registration(q, l);
            reg.children = Collections.emptyList();
            regs.add(reg);
            reg.update();
        }
    }

    static void removeListener(Query q, Object l) {
        synchronized (LOCK) {
            for (int i = regs.size() - 1; i >= 0; i--) {
                Registration reg = regs.get(i);
                if (reg.listener == l && reg.query.path.equals(q.path)) {
                    reg.active = false;
                    regs.remove(i);
                }
            }
        }
    }

    static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        Object value;                                  // last value seen by a value listener
        List<Map.Entry<String, Object>> children;      // last children seen by a child listener

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Called under LOCK after a write: compares with what the listener saw last and posts the difference. */
        void update() {
            // By kind of registration, not of listener: FirebaseArray is both a child and a value listener.
            if (children == null) {
                Object now = query.view(root);
                if (Objects.equals(now, value)) return;
                value = now;
                postValue(false);
            } else {
                List<Map.Entry<String, Object>> now = query.children(at(root, query.path));
                final List<Object[]> events = diff(children, now);
                children = now;
                if (events.isEmpty()) return;
                final ChildEventListener l = (ChildEventListener) listener;
                final DatabaseReference ref = query.getRef();
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (Object[] e : events) {
                            if (!active) return;
                            DataSnapshot s = new DataSnapshot(ref.child((String) e[1]), e[2], null);
                            String prev = (String) e[3];
                            switch ((Integer) e[0]) {
                                case 0: l.onChildRemoved(s); break;
                                case 1: l.onChildAdded(s, prev); break;
                                case 2: l.onChildMoved(s, prev); break;
                                default: l.onChildChanged(s, prev); break;
                            }
                        }
                    }
                });
            }
        }

        void postValue(final boolean once) {
            final ValueEventListener l = (ValueEventListener) listener;
            final DataSnapshot s = new DataSnapshot(query.getRef(), value, query.order());
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) return;
                    if (once) active = false;
                    l.onDataChange(s);
                }
            });
        }
    }

    /**
     * Events {type, key, value, previousKey} (type 0 removed, 1 added, 2 moved, 3 changed) that turn the
     * old ordered list into the new one when applied in turn, as FirebaseArray applies them.
     */
    static List<Object[]> diff(List<Map.Entry<String, Object>> old, List<Map.Entry<String, Object>> now) {
        List<Object[]> events = new ArrayList<>();
        Map<String, Object> oldValues = new HashMap<>();
        for (Map.Entry<String, Object> e : old) oldValues.put(e.getKey(), e.getValue());
        Set<String> newKeys = new HashSet<>();
        for (Map.Entry<String, Object> e : now) newKeys.add(e.getKey());
        List<String> current = new ArrayList<>();
        for (Map.Entry<String, Object> e : old) {
            if (newKeys.contains(e.getKey())) current.add(e.getKey());
            else events.add(new Object[]{0, e.getKey(), e.getValue(), null});
        }
        for (int i = 0; i < now.size(); i++) {
            String key = now.get(i).getKey();
            Object value = now.get(i).getValue();
            String prev = i == 0 ? null : now.get(i - 1).getKey();
            if (!oldValues.containsKey(key)) {
                events.add(new Object[]{1, key, value, prev});
                current.add(i, key);
                continue;
            }
            if (!current.get(i).equals(key)) {
                events.add(new Object[]{2, key, value, prev});
                current.remove(key);
                current.add(i, key);
            }
            if (!Objects.equals(oldValues.get(key), value)) events.add(new Object[]{3, key, value, prev});
        }
        return events;
    }
}
