// Stand-in for Firebase Authentication's sign-in result (com.google.firebase:firebase-auth),
// a sign-in service this build can't reach.
package com.google.firebase.auth;

public class AuthResult {
}
