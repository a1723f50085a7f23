// Stand-in for Firebase Authentication's signed-in user (com.google.firebase:firebase-auth),
// a sign-in service this build can't reach.
package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    // No display name nor photo is kept for an email account
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(email.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
