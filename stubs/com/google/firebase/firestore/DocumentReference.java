package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a reference to one Firestore document: see FirebaseFirestore.
 */
public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The Task comes back already complete, unlike Firestore, whose Task completes later.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(db, id, db.read(collection, id)));
    }

    public Task<Void> set(Object data) {
        db.write(collection, id, data);
        return Tasks.forResult(null);
    }
}
