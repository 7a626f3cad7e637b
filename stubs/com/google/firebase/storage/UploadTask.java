// Stand-in for the Firebase Storage SDK class (in-process, for running the app under Robolectric).
// The bytes are written to the stored file at once, in 256 KiB steps; on the main looper the progress
// listeners then hear each step (the last one with bytesTransferred == totalByteCount) and the task
// succeeds. A progress listener added after that hears the final step once.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Extends Task directly rather than Firebase's StorageTask, so there is no pause, resume or
 * cancel, and Task methods not overridden here, such as continueWith, keep Task's default of
 * throwing UnsupportedOperationException.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int STEP = 256 * 1024;

    /**
     * Carries only the two byte counts, where Firebase's snapshot also gives the metadata and the
     * storage reference.
     */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<Long> steps = new ArrayList<>();
    private long total;
    private TaskSnapshot last; // set once the progress has been told

    private UploadTask() {
    }

    /** Stores bytes (or, when in is given, everything read from in) in target. */
    static UploadTask start(File target, byte[] bytes, InputStream in) {
        final UploadTask t = new UploadTask();
        // The whole write finishes on the caller's thread before start returns, whereas Firebase
        // uploads in the background; only the progress and success callbacks wait for the main
        // looper.
        try {
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                bytes = buf.toByteArray();
            }
            t.total = bytes.length;
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            FileOutputStream out = new FileOutputStream(target);
            try {
                int done = 0;
                do {
                    int n = Math.min(STEP, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    t.steps.add((long) done);
                } while (done < bytes.length);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            target.delete();
            t.source.setException(e);
            return t;
        }
        post(new Runnable() {
            @Override
            public void run() {
                t.finish();
            }
        });
        return t;
    }

    static UploadTask failed(Exception e) {
        UploadTask t = new UploadTask();
        t.source.setException(e);
        return t;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void finish() {
        List<OnProgressListener<? super TaskSnapshot>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(progressListeners);
            last = new TaskSnapshot(total, total);
        }
        for (long done : steps) {
            TaskSnapshot s = new TaskSnapshot(done, total);
            for (OnProgressListener<? super TaskSnapshot> l : listeners) l.onProgress(s);
        }
        source.setResult(last);
    }

    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        final TaskSnapshot done;
        synchronized (this) {
            progressListeners.add(listener);
            done = last;
        }
        if (done != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(done);
                }
            });
        }
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    /** The listener is handed the underlying Task<TaskSnapshot>. */
    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        // Nothing here cancels the task, so this stays false, unlike Firebase, where cancel() can
        // make it true.
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
