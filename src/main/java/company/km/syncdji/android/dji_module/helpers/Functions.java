/*
 * Gives bit-flag tests, null-tolerant loops over collections and small callback interfaces. The
 * collection helpers treat a null source as empty, and they return new lists rather than changing
 * the input.
 */
package company.km.syncdji.android.dji_module.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Flag tests, small collection helpers and the functional interfaces used across the app.
 * IF0/IF1/IF2 put the result type first.
 */
public final class Functions {
    public interface IAction {
        void run();
    }

    public interface IAction1<T> {
        void run(T t);
    }

    public interface IAction2<A, B> {
        void run(A a, B b);
    }

    public interface IAction3<A, B, C> {
        void run(A a, B b, C c);
    }

    public interface IF0<R> {
        R call();
    }

    public interface IF1<R, A> {
        R call(A a);
    }

    public interface IF2<R, A, B> {
        R call(A a, B b);
    }

    private Functions() {
    }

    /**
     * True if any bit of mask is set. For value 5 (binary 101) and mask 6 (binary 110), the shared
     * bit 4 makes it true.
     */
    public static boolean anyFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * True only if every bit of flag is set. For value 5 and flag 6 this is false, because bit 2
     * is missing; a flag of 0 is always true.
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * The matching items in source order, as a new mutable list.
     */
    public static <T> List<T> findAll(Collection<T> src, IF1<Boolean, T> predicate) {
        List<T> result = new ArrayList<>();
        if (src == null)
            return result;
        for (T item : src) {
            // A predicate that returns a null Boolean throws NullPointerException here on
            // unboxing; the same holds in find.
            if (predicate.call(item))
                result.add(item);
        }
        return result;
    }

    /**
     * The first matching item, or null.
     */
    public static <T> T find(Collection<T> src, IF1<Boolean, T> predicate) {
        // A null result means either no match or a matching item that was itself null.
        if (src == null)
            return null;
        for (T item : src) {
            if (predicate.call(item))
                return item;
        }
        return null;
    }

    public static <T, R> ArrayList<R> map(Collection<T> src, IF1<R, T> fn) {
        // The list is presized to the source's size; a null source gives an empty list.
        ArrayList<R> result = new ArrayList<>(src == null ? 0 : src.size());
        if (src == null)
            return result;
        for (T item : src) {
            result.add(fn.call(item));
        }
        return result;
    }

    public static <T> void apply(Collection<T> src, IAction1<T> action) {
        if (src == null)
            return;
        for (T item : src) {
            action.run(item);
        }
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    @SafeVarargs
    public static <T> ArrayList<T> toArrayList(T... items) {
        // Copies into a real ArrayList, so the result can grow, unlike the fixed-size
        // Arrays.asList view; a null array throws.
        return new ArrayList<>(Arrays.asList(items));
    }
}
