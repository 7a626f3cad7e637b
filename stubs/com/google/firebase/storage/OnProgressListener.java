// Stand-in for the Firebase Storage SDK interface (in-process, for running the app under Robolectric).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
