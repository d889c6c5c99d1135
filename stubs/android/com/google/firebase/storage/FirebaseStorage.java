/*
 * Stand-in for Firebase Storage (firebase-storage is not served by the registry). Objects are
 * kept on this machine under the app's files dir, folder "firebase-storage", at their path; a
 * download URL is the file:// Uri of the object's file, which Glide loads. Only the members the
 * app calls.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the store. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
