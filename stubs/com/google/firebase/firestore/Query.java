// Part of the in-memory Firestore stand-in: ordering, paging and reading a collection's documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final Map<String, Map<String, Object>> documents;
    private final Comparator<DocumentSnapshot> order;
    private final long limit;
    private final DocumentSnapshot after;

    Query(Map<String, Map<String, Object>> documents, Comparator<DocumentSnapshot> order, long limit, DocumentSnapshot after) {
        this.documents = documents;
        this.order = order;
        this.limit = limit;
        this.after = after;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query orderBy(String field, Direction direction) {
        // A document without the field makes this comparison throw; Firestore leaves such
        // documents out of an ordered query.
        Comparator<DocumentSnapshot> byField = (a, b) -> ((Comparable) a.get(field)).compareTo(b.get(field));
        return new Query(documents, direction == Direction.ASCENDING ? byField : byField.reversed(), limit, after);
    }

    public Query limit(long limit) {
        return new Query(documents, order, limit, after);
    }

    /** The documents that come after the given one in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(documents, order, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> result = new ArrayList<>();
        // Unordered results keep insertion order here; Firestore orders them by document id.
        for (Map<String, Object> fields : documents.values()) {
            result.add(new DocumentSnapshot(new HashMap<>(fields)));
        }
        if (order != null) {
            result.sort(order);
            if (after != null) {
                result.removeIf(document -> order.compare(document, after) <= 0);
            }
        }
        return Tasks.forResult(new QuerySnapshot(result.subList(0, (int) Math.min(limit, result.size()))));
    }
}
