package com.google.firebase.database;

/**
 * Test side: empties the database stand-in's tree and drops the listeners of earlier tests, whose
 * activities are gone (one tree lives as long as the JVM, as in a running app).
 */
public final class DatabaseHost {
    public static void reset() {
        synchronized (Repo.LOCK) {
            for (Repo.Registration registration : Repo.regs) registration.active = false;
            Repo.regs.clear();
            Repo.root = null;
        }
    }
}
