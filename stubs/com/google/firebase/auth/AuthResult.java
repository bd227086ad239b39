package com.google.firebase.auth;

/**
 * Stand-in for what Firebase Authentication's sign-in returns: see FirebaseAuth.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
