// Stand-in for the Firebase Realtime Database SDK class (in-process, for running the app under Robolectric).
// A location in the process's one tree. Writes apply at once, listeners hear of them through the main
// looper, and the returned Tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(Repo.join(path, Repo.split(pathString)));
    }

    /** A child with a new key: 20 characters that sort by creation time. */
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    /** The last part of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Maps, POJOs (public fields and getters), strings, numbers and booleans; null removes. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> w = new LinkedHashMap<>();
        w.put(path, Values.toNode(value));
        Repo.write(w);
        return Tasks.forResult(null);
    }

    /** Each key is a path relative to this location; a null value removes. Applied as one write. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> w = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            w.put(Repo.join(path, Repo.split(e.getKey())), Values.toNode(e.getValue()));
        }
        Repo.write(w);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(final CompletionListener listener) {
        setValue(null);
        if (listener != null) {
            Repo.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
