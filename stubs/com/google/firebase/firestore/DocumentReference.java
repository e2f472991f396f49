// Part of the in-memory Firestore stand-in: one document, written through set and update.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    // replaces the document with the values of the object's getters
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Method getter : data.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class) {
                    fields.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(data));
                }
            }
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        documents.put(id, fields);
        // Returns an already completed task, unlike Firestore, which completes it once the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    // fails, as the server does, when the document does not exist
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = documents.get(id);
        if (fields == null) {
            return Tasks.forException(new IllegalStateException("No document to update: " + id));
        }
        // Stores a dotted name as one key, unlike Firestore, where dots address nested fields.
        fields.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return Tasks.forResult(null);
    }
}
