package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firestore query: the stored documents of one collection whose fields equal the
 * given values, a missing field counting as null. See FirebaseFirestore.
 */
public class Query {

    final FirebaseFirestore db;
    final String collection;
    private final Map<String, JsonElement> equalTo;

    Query(FirebaseFirestore db, String collection) {
        this(db, collection, new LinkedHashMap<>());
    }

    private Query(FirebaseFirestore db, String collection, Map<String, JsonElement> equalTo) {
        this.db = db;
        this.collection = collection;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, JsonElement> filters = new LinkedHashMap<>(equalTo);
        filters.put(field, value == null ? JsonNull.INSTANCE : db.gson.toJsonTree(value));
        return new Query(db, collection, filters);
    }

    /**
     * Matches come in insertion order in a completed Task, where Firestore orders by document id
     * and completes later.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, JsonObject> document : db.documents(collection).entrySet()) {
                if (document.getValue() != null && matches(document.getValue())) {
                    matches.add(new QueryDocumentSnapshot(db, document.getKey(), document.getValue().deepCopy()));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matches(JsonObject fields) {
        for (Map.Entry<String, JsonElement> filter : equalTo.entrySet()) {
            JsonElement stored = fields.get(filter.getKey());
            // A missing field matches a null filter here, while Firestore leaves out any document
            // that lacks the filtered field.
            if (!filter.getValue().equals(stored == null ? JsonNull.INSTANCE : stored)) {
                return false;
            }
        }
        return true;
    }
}
