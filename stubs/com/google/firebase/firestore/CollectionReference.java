package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for a Firestore collection: see FirebaseFirestore.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collection, documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        // Documents are named with random UUIDs, not Firestore's 20-character auto ids.
        DocumentReference document = document(UUID.randomUUID().toString());
        db.write(collection, document.getId(), data);
        return Tasks.forResult(document);
    }
}
