// Stand-in for Firebase Authentication's base exception (com.google.firebase:firebase-auth),
// a sign-in service this build can't reach. toString() gives "<class name>: <message>".
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
