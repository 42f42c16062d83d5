// Stand-in for Firebase ML's FirebaseMLException (not served by any registry): the error type the
// app tells apart when a detection fails.
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {

    public FirebaseMLException(String message) {
        super(message);
    }
}
