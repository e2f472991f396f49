// Part of the in-memory Firestore stand-in: a collection, which is also the query of all its documents.
package com.google.firebase.firestore;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(Map<String, Map<String, Object>> documents) {
        super(documents, null, Integer.MAX_VALUE, null);
    }

    /**
     * Accepts any id; Firestore rejects an empty path.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, documentPath);
    }
}
