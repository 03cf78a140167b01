// Part of the Realtime Database stand-in: an immutable tree node (a leaf value, or children; a priority). Writes copy the changed path.
package com.google.firebase.database;

import java.util.*;

final class Node {
    static final Object OBJ = new Object();
    static final Comparator<String> KEYS = Node::compareKeys;
    Object leaf, priority;
    Map<String, Node> children;

    static Node of(Object o) {
        if (o == null) return null;
        Node n = new Node();
        if (o instanceof Map || o instanceof List) {
            n.children = new TreeMap<>(KEYS);
            if (o instanceof List) {
                List<?> l = (List<?>) o;
                for (int i = 0; i < l.size(); i++) put(n, "" + i, of(l.get(i)));
            } else for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(n, String.valueOf(e.getKey()), of(e.getValue()));
            return n.children.isEmpty() ? null : n;
        }
        n.leaf = num(o);
        return n;
    }

    private static void put(Node n, String key, Node c) { if (c != null) n.children.put(key, c); }

    static Object num(Object o) {
        if (!(o instanceof Number)) return o;
        double d = ((Number) o).doubleValue();
        if (!(o instanceof Double || o instanceof Float)) return ((Number) o).longValue();
        return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
    }

    static Node set(Node n, String[] s, int i, Node val) {
        if (i == s.length) return val;
        Node c = new Node();
        c.children = new TreeMap<>(KEYS);
        if (n != null && n.children != null) { c.children.putAll(n.children); c.priority = n.priority; }
        put(c, s[i], set(c.children.remove(s[i]), s, i + 1, val));
        return c.children.isEmpty() ? null : c;
    }

    static String norm(String p) { return p.replaceAll("/+", "/").replaceAll("^/|/$", ""); }

    static String[] seg(String p) { return p.isEmpty() ? new String[0] : p.split("/"); }

    static Node at(Node n, String path) {
        for (String s : seg(norm(path))) n = n == null || n.children == null ? null : n.children.get(s);
        return n;
    }

    static boolean eq(Node a, Node b) {
        if (a == b) return true;
        if (a == null || b == null || !Objects.equals(a.leaf, b.leaf) || !Objects.equals(a.priority, b.priority) || (a.children == null) != (b.children == null)) return false;
        if (a.children == null) return true;
        if (a.children.size() != b.children.size()) return false;
        for (Map.Entry<String, Node> e : a.children.entrySet()) if (!eq(e.getValue(), b.children.get(e.getKey()))) return false;
        return true;
    }

    // Maps whose keys are integers filling more than half of 0..max come back as lists, as in Firebase.
    static Object value(Node n) {
        if (n == null) return null;
        if (n.children == null) return n.leaf;
        long max = -1;
        for (String s : n.children.keySet()) {
            Long i = intKey(s);
            max = i == null || i < 0 ? Long.MAX_VALUE : Math.max(max, i);
            if (max == Long.MAX_VALUE) break;
        }
        if (max < 2L * n.children.size() - 1) {
            ArrayList<Object> l = new ArrayList<>(Collections.nCopies((int) max + 1, null));
            n.children.forEach((s, c) -> l.set(Integer.parseInt(s), value(c)));
            return l;
        }
        HashMap<String, Object> m = new HashMap<>();
        n.children.forEach((s, c) -> m.put(s, value(c)));
        return m;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? ((Boolean) o ? 2 : 1) : o instanceof Number ? 3 : o instanceof String ? 4 : 5;
    }

    // Firebase order of values: null < false < true < numbers < strings < objects.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        return ra == 3 ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    static Long intKey(String s) {
        if (!s.matches("-?(0|[1-9]\\d{0,9})")) return null;
        long x = Long.parseLong(s);
        return x == (int) x ? x : null;
    }

    // Keys: 32-bit integers first, numerically, then the other keys as strings.
    static int compareKeys(String a, String b) {
        Long x = intKey(a), y = intKey(b);
        return x != null && y != null ? Long.compare(x, y) : x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }
}
