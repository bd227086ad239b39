package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database, which can't be had here. TravelFragment declares a
 * field of this type and never calls it, so this is a bare type.
 */
public class FirebaseDatabase {
}
