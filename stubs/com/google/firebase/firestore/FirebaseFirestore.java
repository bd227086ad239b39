package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Cloud Firestore service, which can't be had here. It keeps documents in memory
 * for the life of the process, each object stored as its fields (Gson). A document it has not
 * stored is looked up once in the app's resources as "collection/id.json", which is how shipped
 * documents such as journey definitions are found. Its calls return completed Tasks, whose
 * listeners run on the main thread as with the real service.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    final Gson gson = new Gson();
    /** collection, then document id, then the document's fields; null for an id looked up in vain. */
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, JsonObject> documents(String collection) {
        return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
    }

    synchronized JsonObject read(String collection, String id) {
        Map<String, JsonObject> documents = documents(collection);
        if (!documents.containsKey(id)) {
            documents.put(id, readResource(collection + "/" + id + ".json"));
        }
        JsonObject fields = documents.get(id);
        return fields == null ? null : fields.deepCopy();
    }

    synchronized void write(String collection, String id, Object data) {
        documents(collection).put(id, gson.toJsonTree(data).getAsJsonObject());
    }

    private JsonObject readResource(String name) {
        InputStream in = FirebaseFirestore.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
