/*
 * A growable array list. add appends and grows the array by the growth step when it is full. Both
 * removes shift later items left and null the freed slot, and size counts the live items.
 */
package unnamed;

public final class ObjectList<T> {
    private T items[];
    private int growth;

    public int size;

    public ObjectList() {
        this(32, 32);
    }

    public ObjectList(int capacity, int growth) {
        // Java cannot create an array of T, so an Object array is cast to T[].
        items = (T[]) new Object[capacity];
        this.growth = growth;
    }

    public final T get(int index) {
        return items[index];
    }

    public final T remove(int index) {
        T item = items[index];

        for (int i = index + 1; i < size; i++)
            items[i - 1] = items[i];

        size--;
        items[size] = null;
        return item;
    }

    public final boolean remove(Object obj) {
        int itemIndex = -1;

        for (int i = 0; i < size; i++)
        {
            T item = items[i];
            // Matches using the stored item's equals and removes only the first match.
            if (item.equals(obj)) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex == -1) {
            return false;
        }

        for (int i = itemIndex + 1; i < size; i++)
            items[i - 1] = items[i];

        size--;
        items[size] = null;
        return true;
    }

    public final void clear() {
        for (int i = 0; i < size; i++)
            items[i] = null;

        size = 0;
    }

    public final void add(T item) {
        if (size >= items.length)
            grow();

        items[size] = item;
        size++;
    }

    @SuppressWarnings("unchecked")
	private void grow() {
        int currentLength = items.length;
        int newLength = currentLength + growth;
        // A growth of 0 would leave the length unchanged, so the array still grows by one. With
        // capacity 10 and growth 3, the 11th add grows it to 13.
        if (newLength == currentLength)
            newLength++;

        T newItems[] = (T[]) (new Object[newLength]);
        System.arraycopy(items, 0, newItems, 0, size);
        items = newItems;
    }
}
