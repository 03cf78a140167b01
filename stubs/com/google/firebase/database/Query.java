// Stand-in for a Realtime Database query: ordering, bounds and limits over the in-process tree.
package com.google.firebase.database;

import java.util.*;

public class Query {
    static final Query DEFAULT = new Query("");
    final String path;
    private int order, limit; // order: 0 priority, 1 child, 2 key, 3 value
    private String by, loKey, hiKey;
    private Object lo, hi;
    private boolean hasLo, hasHi, last;

    Query(String path) { this.path = Node.norm(path); }

    private Query copy() {
        Query q = new Query(path);
        q.order = order; q.limit = limit; q.by = by; q.loKey = loKey; q.hiKey = hiKey;
        q.lo = lo; q.hi = hi; q.hasLo = hasLo; q.hasHi = hasHi; q.last = last;
        return q;
    }

    /**
     * A second orderBy call just replaces the first here, where Firebase throws
     * IllegalArgumentException.
     */
    private Query order(int o, String child) { Query q = copy(); q.order = o; q.by = child; return q; }

    private Query bound(boolean start, Object v, String key) {
        Query q = copy();
        if (start) { q.hasLo = true; q.lo = v; q.loKey = key; } else { q.hasHi = true; q.hi = v; q.hiKey = key; }
        return q;
    }

    /**
     * Here a limit of zero or less means no limit; Firebase throws IllegalArgumentException for a
     * non-positive limit or a second limit.
     */
    private Query limit(int n, boolean toLast) { Query q = copy(); q.limit = n; q.last = toLast; return q; }

    public Query orderByChild(String path) { return order(1, path); }

    public Query orderByKey() { return order(2, null); }

    public Query orderByValue() { return order(3, null); }

    public Query orderByPriority() { return order(0, null); }

    /**
     * Only string bounds exist in this stub; Firebase also offers double and boolean overloads of
     * startAt, endAt and equalTo.
     */
    public Query startAt(String value) { return bound(true, value, null); }

    public Query startAt(String value, String key) { return bound(true, value, key); }

    public Query endAt(String value) { return bound(false, value, null); }

    public Query equalTo(String value) { return equalTo(value, null); }

    public Query equalTo(String value, String key) { return bound(true, value, key).bound(false, value, key); }

    public Query limitToFirst(int n) { return limit(n, false); }

    public Query limitToLast(int n) { return limit(n, true); }

    public DatabaseReference getRef() { return new DatabaseReference(path); }

    public ValueEventListener addValueEventListener(ValueEventListener l) { FirebaseDatabase.listen(this, l); return l; }

    public void addListenerForSingleValueEvent(ValueEventListener l) { FirebaseDatabase.once(this, l); }

    public ChildEventListener addChildEventListener(ChildEventListener l) { FirebaseDatabase.listen(this, l); return l; }

    public void removeEventListener(ChildEventListener l) { FirebaseDatabase.unlisten(this, l); }

    public void removeEventListener(ValueEventListener l) { FirebaseDatabase.unlisten(this, l); }

    String id() { return path + '|' + order + by + hasLo + lo + loKey + hasHi + hi + hiKey + limit + last; }

    private Object sortValue(Map.Entry<String, Node> e) {
        Node n = order == 1 ? Node.at(e.getValue(), by) : e.getValue();
        return order == 0 ? n.priority : order == 2 ? e.getKey() : n == null ? null : n.children != null ? Node.OBJ : n.leaf;
    }

    int compare(Map.Entry<String, Node> a, Map.Entry<String, Node> b) {
        int c = order == 2 ? 0 : Node.compareValues(sortValue(a), sortValue(b));
        return c != 0 ? c : Node.compareKeys(a.getKey(), b.getKey());
    }

    private int compare(Map.Entry<String, Node> e, Object v, String key) {
        int c = order == 2 ? Node.compareKeys(e.getKey(), String.valueOf(v)) : Node.compareValues(sortValue(e), v);
        return c != 0 || key == null ? c : Node.compareKeys(e.getKey(), key);
    }

    // The children this query selects, in its order.
    List<Map.Entry<String, Node>> view(Node root) {
        Node n = Node.at(root, path);
        List<Map.Entry<String, Node>> l = new ArrayList<>();
        if (n != null && n.children != null)
            for (Map.Entry<String, Node> e : n.children.entrySet())
                if ((!hasLo || compare(e, lo, loKey) >= 0) && (!hasHi || compare(e, hi, hiKey) <= 0)) l.add(e);
        l.sort(this::compare);
        int s = l.size();
        return limit > 0 && s > limit ? new ArrayList<>(last ? l.subList(s - limit, s) : l.subList(0, limit)) : l;
    }

    Node value(Node root) {
        if (order == 0 && !hasLo && !hasHi && limit == 0) return Node.at(root, path);
        Node r = new Node();
        r.children = new LinkedHashMap<>();
        for (Map.Entry<String, Node> e : view(root)) r.children.put(e.getKey(), e.getValue());
        return r.children.isEmpty() ? null : r;
    }
}
