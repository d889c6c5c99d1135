/*
 * Stand-in for Firebase Auth's sign-in result (firebase-auth is not served by the registry). The
 * app only waits for it; the signed-in user is read from FirebaseAuth.getCurrentUser().
 */
package com.google.firebase.auth;

public interface AuthResult {
}
