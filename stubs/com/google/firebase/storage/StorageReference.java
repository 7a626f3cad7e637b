// Stand-in for the Firebase Storage SDK class (in-process, for running the app under Robolectric).
// The object at path "a/b.jpg" is the file <app files dir>/firebase-storage/a/b.jpg, and its
// download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {
    private final String path; // "" at the root, else "a/b" without leading or trailing '/'

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return new StorageReference(sb.toString());
    }

    /** "/a/b.jpg" ("/" at the root). */
    public String getPath() {
        return "/" + path;
    }

    /** "b.jpg" ("" at the root). */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes) {
        return UploadTask.start(file(), bytes, null);
    }

    /** Reads a file: Uri directly and any other (content:) Uri through the app's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        InputStream in = null;
        Exception error = null;
        try {
            if ("file".equals(uri.getScheme())) in = new FileInputStream(uri.getPath());
            else in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException("Cannot open " + uri);
            return UploadTask.start(file(), null, in);
        } catch (Exception e) {
            error = e;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
        return UploadTask.failed(error);
    }

    /** The file: Uri of the stored copy; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (path.isEmpty() || !f.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location."));
        }
        return Tasks.forResult(Uri.fromFile(f));
    }

    private File file() {
        File base = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
        return path.isEmpty() ? base : new File(base, path);
    }
}
