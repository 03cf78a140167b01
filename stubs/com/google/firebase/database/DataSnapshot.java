// Stand-in for a Realtime Database snapshot: an immutable node of the in-process tree.
package com.google.firebase.database;

import java.util.*;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Node node;

    DataSnapshot(DatabaseReference ref, Node node) { this.ref = ref; this.node = node; }

    public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), Node.at(node, path)); }

    public boolean exists() { return node != null; }

    // Query snapshots keep the query's order; others are ordered by priority, then key.
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (node == null || node.children == null) return l;
        List<Map.Entry<String, Node>> es = new ArrayList<>(node.children.entrySet());
        if (node.children instanceof TreeMap) es.sort(Query.DEFAULT::compare);
        for (Map.Entry<String, Node> e : es) l.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        return l;
    }

    public long getChildrenCount() { return node == null || node.children == null ? 0 : node.children.size(); }

    public String getKey() { return ref.getKey(); }

    public Object getPriority() { return node == null ? null : node.priority; }

    public DatabaseReference getRef() { return ref; }

    public Object getValue() { return Node.value(node); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) { return (T) getValue(); }

    public boolean hasChild(String path) { return Node.at(node, path) != null; }

    public boolean hasChildren() { return getChildrenCount() > 0; }
}
