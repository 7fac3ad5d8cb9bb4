// Stand-in for the Firebase Realtime Database (not served here): a read that could not be done.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
