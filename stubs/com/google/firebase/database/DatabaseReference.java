package com.google.firebase.database;

/**
 * Stand-in for a Firebase Realtime Database reference: declared by TravelFragment, never called,
 * so a bare type.
 */
public class DatabaseReference {
}
