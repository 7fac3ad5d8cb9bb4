// Stand-in for the Firebase Realtime Database (not served here): the database is one local JSON
// file, named by the system property "firebase.database.file" (default: firebase-database.json in
// the temp folder).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String tmp = System.getProperty("java.io.tmpdir");
            instance = new FirebaseDatabase(new File(System.getProperty("firebase.database.file",
                    new File(tmp, "firebase-database.json").getPath())));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
