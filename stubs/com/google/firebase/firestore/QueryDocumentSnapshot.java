package com.google.firebase.firestore;

import com.google.gson.JsonObject;

/**
 * Stand-in for a document that a Firestore query found: see FirebaseFirestore.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(FirebaseFirestore db, String id, JsonObject fields) {
        super(db, id, fields);
    }
}
