/*
 * Fixed-size, read-only list view over a caller's array. The array is stored, not copied, so later
 * writes to it show through this list.
 */
package app.clicks;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class ArrayBackedList<T> extends AbstractList<T> implements RandomAccess {
    public final T[] items;

    public ArrayBackedList(T[] items) {
        this.items = items;
    }

    public T get(int index) {
        return items[index];
    }

    @Override
    public boolean contains(Object object) {
        for (T element : items) {
            if (element == object) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return items.length;
    }
}
