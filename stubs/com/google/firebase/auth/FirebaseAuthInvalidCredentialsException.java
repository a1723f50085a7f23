// Stand-in for Firebase Authentication's "unknown email or wrong password" error
// (com.google.firebase:firebase-auth), a sign-in service this build can't reach.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
