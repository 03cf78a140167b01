// Part of the Realtime Database stand-in: an immutable tree node (leaf value v, or children k; priority p). Writes copy the changed path.
package com.google.firebase.database;

import java.util.*;

final class N {
    static final Object OBJ = new Object();
    static final Comparator<String> KEYS = N::ck;
    Object v, p;
    Map<String, N> k;

    static N of(Object o) {
        if (o == null) return null;
        N n = new N();
        if (o instanceof Map || o instanceof List) {
            n.k = new TreeMap<>(KEYS);
            if (o instanceof List) {
                List<?> l = (List<?>) o;
                for (int i = 0; i < l.size(); i++) put(n, "" + i, of(l.get(i)));
            } else for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) put(n, String.valueOf(e.getKey()), of(e.getValue()));
            return n.k.isEmpty() ? null : n;
        }
        n.v = num(o);
        return n;
    }

    private static void put(N n, String key, N c) { if (c != null) n.k.put(key, c); }

    static Object num(Object o) {
        if (!(o instanceof Number)) return o;
        double d = ((Number) o).doubleValue();
        if (!(o instanceof Double || o instanceof Float)) return ((Number) o).longValue();
        return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
    }

    static N set(N n, String[] s, int i, N val) {
        if (i == s.length) return val;
        N c = new N();
        c.k = new TreeMap<>(KEYS);
        if (n != null && n.k != null) { c.k.putAll(n.k); c.p = n.p; }
        put(c, s[i], set(c.k.remove(s[i]), s, i + 1, val));
        return c.k.isEmpty() ? null : c;
    }

    static String norm(String p) { return p.replaceAll("/+", "/").replaceAll("^/|/$", ""); }

    static String[] seg(String p) { return p.isEmpty() ? new String[0] : p.split("/"); }

    static N at(N n, String path) {
        for (String s : seg(norm(path))) n = n == null || n.k == null ? null : n.k.get(s);
        return n;
    }

    static boolean eq(N a, N b) {
        if (a == b) return true;
        if (a == null || b == null || !Objects.equals(a.v, b.v) || !Objects.equals(a.p, b.p) || (a.k == null) != (b.k == null)) return false;
        if (a.k == null) return true;
        if (a.k.size() != b.k.size()) return false;
        for (Map.Entry<String, N> e : a.k.entrySet()) if (!eq(e.getValue(), b.k.get(e.getKey()))) return false;
        return true;
    }

    // Maps whose keys are integers filling more than half of 0..max come back as lists, as in Firebase.
    static Object value(N n) {
        if (n == null) return null;
        if (n.k == null) return n.v;
        long max = -1;
        for (String s : n.k.keySet()) {
            Long i = ik(s);
            max = i == null || i < 0 ? Long.MAX_VALUE : Math.max(max, i);
            if (max == Long.MAX_VALUE) break;
        }
        if (max < 2L * n.k.size() - 1) {
            ArrayList<Object> l = new ArrayList<>(Collections.nCopies((int) max + 1, null));
            n.k.forEach((s, c) -> l.set(Integer.parseInt(s), value(c)));
            return l;
        }
        HashMap<String, Object> m = new HashMap<>();
        n.k.forEach((s, c) -> m.put(s, value(c)));
        return m;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? ((Boolean) o ? 2 : 1) : o instanceof Number ? 3 : o instanceof String ? 4 : 5;
    }

    // Firebase order of values: null < false < true < numbers < strings < objects.
    static int cv(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        return ra == 3 ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    static Long ik(String s) {
        if (!s.matches("-?(0|[1-9]\\d{0,9})")) return null;
        long x = Long.parseLong(s);
        return x == (int) x ? x : null;
    }

    // Keys: 32-bit integers first, numerically, then the other keys as strings.
    static int ck(String a, String b) {
        Long x = ik(a), y = ik(b);
        return x != null && y != null ? Long.compare(x, y) : x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }
}
