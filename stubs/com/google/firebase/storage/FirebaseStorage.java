// Stand-in for Firebase Storage (not served here): the bucket is a local folder, named by the
// system property "firebase.storage.root" (default: firebase-storage in the temp folder).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String tmp = System.getProperty("java.io.tmpdir");
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.root",
                    new File(tmp, "firebase-storage").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
