// Part of the in-memory Firestore stand-in: one document's field values as they were read.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    Object get(String field) {
        return fields.get(field);
    }

    /** Builds the class back through its no-arg constructor, setting each stored field. */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                // An unknown key throws here; Firestore only logs a warning and skips it.
                Field field = valueType.getDeclaredField(entry.getKey());
                field.setAccessible(true);
                field.set(object, entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
