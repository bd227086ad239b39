package com.google.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for what Firestore reads of one document: its fields, or none where it does not exist.
 * See FirebaseFirestore.
 */
public class DocumentSnapshot {

    private final FirebaseFirestore db;
    private final String id;
    private final JsonObject fields;

    DocumentSnapshot(FirebaseFirestore db, String id, JsonObject fields) {
        this.db = db;
        this.id = id;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return fields == null ? null : db.gson.fromJson(fields, Map.class);
    }

    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : db.gson.fromJson(fields, valueType);
    }
}
