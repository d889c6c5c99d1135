/*
 * Stand-in for Firebase Storage's object metadata (firebase-storage is not served by the
 * registry). Only the members the app calls.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    /** The stored object's reference. */
    public StorageReference getReference() {
        return reference;
    }
}
