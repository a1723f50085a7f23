// Stand-in for Firebase Authentication's "email already in use" error
// (com.google.firebase:firebase-auth), a sign-in service this build can't reach.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
