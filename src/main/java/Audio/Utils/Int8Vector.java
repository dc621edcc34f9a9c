/*
 * A growable byte array in the style of java.util.Vector: elementData holds the storage,
 * elementCount says how many leading bytes are live, and the removal methods zero the slots they
 * vacate. Appends and inserts call grow, which passes ArrayHelper.newLength a minimum step (the
 * shortfall) and a preferred step (capacityIncrement, or the old capacity). Only ensureCapacity
 * and addAll(Int8Vector) take the lock, so the other methods give no protection across threads.
 */
package Audio.Utils;

import java.util.NoSuchElementException;

public class Int8Vector implements Cloneable {
    
    /**
     * Backing storage; its length is the capacity and may exceed elementCount.
     */
    protected byte[] elementData;
    /**
     * The number of valid components in this {@code Int8Vector} object.
     * Components {@code elementData[0]} through
     * {@code elementData[elementCount-1]} are the actual items.
     */
    protected int elementCount;


    /**
     * The amount by which the capacity of the vector is automatically
     * incremented when its size becomes greater than its capacity.  If
     * the capacity increment is less than or equal to zero, the capacity
     * of the vector is doubled each time it needs to grow.
     */
    protected int capacityIncrement;


    /**
     * A negative initialCapacity is rejected; zero is allowed, and the first add then goes through
     * grow.
     */
    public Int8Vector(int initialCapacity, int capacityIncrement) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " +
                    initialCapacity);
        this.elementData = new byte[initialCapacity];
        this.capacityIncrement = capacityIncrement;
    }

    public Int8Vector(int initialCapacity) {
        this(initialCapacity, 0);
    }


    public Int8Vector() {
        this(10);
    }

    /**
     * Takes only the source's live bytes, so size equals capacity here and capacityIncrement stays
     * 0, meaning later growth doubles.
     */
    public Int8Vector(Int8Vector byteVector) {
        byte[] _elementData = byteVector.toArray();
        this.elementCount = _elementData.length;
        this.elementData = _elementData;
    }

    /**
     * Size and capacity both become length; the bytes come from the start of data.
     */
    public Int8Vector(byte[] data, int length) {
        this.elementCount = length;
        this.elementData = ArrayHelper.copyOf(data, length);
    }


    /**
     * anArray must hold at least elementCount bytes or System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public void copyInto(byte[] anArray) {
        System.arraycopy(elementData, 0, anArray, 0, elementCount);
    }


    /**
     * Does nothing when the storage already matches the live size.
     */
    public void trimToSize() {
        int oldCapacity = elementData.length;
        if (elementCount < oldCapacity) {
            elementData = ArrayHelper.copyOf(elementData, elementCount);
        }
    }


    /**
     * Requests of zero or less are ignored, and growth only happens when the request exceeds the
     * current capacity.
     */
    public synchronized void ensureCapacity(int minCapacity) {
        if (minCapacity > 0) {
            if (minCapacity > elementData.length)
                grow( minCapacity);
        }
    }

    /**
     * The new array is both stored in elementData and returned, so callers holding a local
     * reference can rebind it and keep writing.
     */
    private byte[] grow(int minCapacity) {
        int oldCapacity = elementData.length;
        int newCapacity = ArrayHelper.newLength(oldCapacity,
                minCapacity - oldCapacity, /* minimum growth */
                capacityIncrement > 0 ? capacityIncrement : oldCapacity
                /* preferred growth */);
        return elementData = ArrayHelper.copyOf(elementData, newCapacity);
    }

    private byte[] grow() {
        return grow(elementCount + 1);
    }

    /**
     * Growing fills slots from the old count upward with padding, and shrinking zeroes slots from
     * newSize to the old count. E.g. size 3 then setSize(5, 7) writes 7 at indexes 3 and 4; a
     * following setSize(2) zeroes indexes 2 to 4.
     */
    public void setSize(int newSize, byte padding) {
        if (newSize > elementData.length)
            grow(newSize);
        byte[] _elementData = elementData;
        for (int I = elementCount; I < newSize; I++)
            _elementData[I] = padding;
        for (int I = newSize, To = elementCount; I < To; I++)
            _elementData[I] = 0;
        elementCount = newSize;
    }


    public void setSize(int newSize) {
        setSize(newSize, (byte) 0);
    }


    public int capacity() {
        return elementData.length;
    }

    public int size() {
        return elementCount;
    }

    public boolean isEmpty() {
        return elementCount == 0;
    }

    public boolean isNotEmpty() {
        return elementCount > 0;
    }

    /**
     * Reads slot 0 without checking the size; firstElement is the variant that throws
     * NoSuchElementException on an empty vector.
     */
    public byte front() {
        return elementData[0];
    }

    public byte back() {
        return elementData[elementCount - 1];
    }

    /**
     * Hands out the backing array itself, whose length is the capacity, so reads must be bounded
     * by size() and writes land directly in the vector.
     */
    public byte[] data() {
        return elementData;
    }

    public boolean contains(byte o) {
        return indexOf(o, 0) >= 0;
    }

    public int indexOf(byte o) {
        return indexOf(o, 0);
    }


    /**
     * Scans forward from index and returns -1 when nothing matches; a negative index throws from
     * the array access.
     */
    public int indexOf(byte o, int index) {
        for (int I = index; I < elementCount; I++)
            if (o == elementData[I])
                return I;
        return -1;
    }

    public int lastIndexOf(byte o) {
        return lastIndexOf(o, elementCount - 1);
    }


    /**
     * Scans backward to 0; on an empty vector lastIndexOf(byte) passes -1, the loop is skipped and
     * -1 is returned.
     */
    public int lastIndexOf(byte o, int index) {
        if (index >= elementCount)
            throw new IndexOutOfBoundsException(index + " >= " + elementCount);

        for (int i = index; i >= 0; i--) {
            if (o == elementData[i]) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Only the upper bound is checked; a negative index fails at the raw array read instead.
     */
    public byte elementAt(int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }

        return elementData(index);
    }

    public byte firstElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return elementData(0);
    }


    public byte lastElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return elementData(elementCount - 1);
    }


    public void setElementAt(byte o, int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " +
                    elementCount);
        }
        elementData[index] = o;
    }


    public void removeElementAt(int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " +
                    elementCount);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        int I = elementCount - index - 1;
        if (I > 0) {
            System.arraycopy(elementData, index + 1, elementData, index, I);
        }
        elementCount--;
        elementData[elementCount] = 0;
    }


    /**
     * index may equal elementCount, which appends. When the array is full, grow replaces
     * elementData and the local is rebound so the shift and the write both land in the new array.
     */
    public void insertElementAt(byte o, int index) {
        if (index > elementCount) {
            throw new ArrayIndexOutOfBoundsException(index
                    + " > " + elementCount);
        }
        final int s = elementCount;
        byte[] elementData = this.elementData;
        if (s == elementData.length)
            elementData = grow();
        System.arraycopy(elementData, index, elementData,
                index + 1,
                s - index);
        elementData[index] = o;
        elementCount = s + 1;
    }


    public void addElement(byte o) {
        // add receives the current array and count and grows only when the count equals the
        // capacity.
        add(o, elementData, elementCount);
    }


    public boolean removeElement(byte o) {
        int i = indexOf(o);
        if (i >= 0) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    public void removeAllElements() {
        final byte[] es = elementData;
        // The for-initializer saves the old count in to and sets elementCount to 0, then zeroes
        // every formerly live byte; the capacity is kept.
        for (int to = elementCount, i = elementCount = 0; i < to; i++)
            es[i] = 0;
    }


    @Override
    public Object clone() {
        try {
            // super.clone shares the array reference, so it is replaced with ArrayHelper.copyOf
            // over the live bytes, giving the clone a capacity of elementCount.
            Int8Vector v = (Int8Vector) super.clone();
            v.elementData = ArrayHelper.copyOf(elementData, elementCount);
            return v;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError(e);
        }
    }

    public byte[] toArray() {
        return ArrayHelper.copyOf(elementData, elementCount);
    }

    public byte[] toArray(byte[] a) {
        // A too-small a is left untouched and a new array is returned. Otherwise the bytes go into
        // a, and when there is room a zero is written just after them as an end marker.
        if (a.length < elementCount) return ArrayHelper.copyOf(elementData, elementCount);
        System.arraycopy(elementData, 0, a, 0, elementCount);
        if (a.length > elementCount) a[elementCount] = 0;

        return a;
    }

    public byte elementData(int index) {
        return elementData[index];
    }

    static byte elementAt(byte[] e, int index) {
        return e[index];
    }


    public byte get(int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return elementData(index);
    }


    public byte set(int index, byte element) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // Returns the byte that was replaced.
        byte  oldValue = elementData(index);
        elementData[index] = element;
        return oldValue;
    }


    private void add(byte e, byte[] elementData, int size) {
        // The arguments are snapshots: when the array is full, grow stores a new array in the
        // field, and the local is rebound to it before the write.
        elementData = (size == elementData.length) ? grow() : elementData;
        elementData[size] = e;
        elementCount = size + 1;
    }

    public boolean add(byte e) {
        add(e, elementData, elementCount);
        return true;
    }


    public boolean remove(byte o) {
        return removeElement(o);
    }

    public void add(int index, byte element) {
        insertElementAt(element, index);
    }


    /**
     * Same shift-and-zero as removeElementAt but returns the removed byte; a negative index fails
     * at the array read.
     */
    public byte remove(int index) {
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        byte oldValue = elementData(index);

        int numMoved = elementCount - index - 1;
        if (numMoved > 0)
            System.arraycopy(elementData, index+1, elementData, index,
                    numMoved);
        elementData[--elementCount] = 0;

        return oldValue;
    }


    public void clear() {
        removeAllElements();
    }


    public boolean addAll(Int8Vector c) {
        byte[] a = c.toArray();
        int numNew = a.length;
        if (numNew == 0) return false;
        synchronized (this) {
            byte[] elementData = this.elementData;
            final int s = elementCount;
            // Grows only when free space (capacity minus size) is smaller than the incoming count.
            // E.g. capacity 10, size 8, adding 3: 3 > 2, so grow(11) is called.
            if (numNew > elementData.length - s)
                elementData = grow(s + numNew);
            System.arraycopy(a, 0, elementData, s, numNew);
            elementCount = s + numNew;
            return true;
        }
    }


    public boolean addAll(int index, Int8Vector c) {
        if (index < 0 || index > elementCount) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        byte[] a = c.toArray();
        int numNew = a.length;
        if (numNew == 0) return false;
        byte[] elementData = this.elementData;
        final int s = elementCount;
        if (numNew > elementData.length - s)
            elementData = grow(s + numNew);

        // Opens a gap of numNew bytes at index by moving the tail right, then fills it from c.
        // E.g. [1,2,3] with index 1 and c = [9,9] moves [2,3] to indexes 3–4, giving [1,9,9,2,3].
        int NumMoved = s - index;
        if (NumMoved > 0)
            System.arraycopy(elementData, index, elementData, index + numNew, NumMoved);
        System.arraycopy(a, 0, elementData, index, numNew);
        elementCount = s + numNew;
        return true;
    }


    protected void removeRange(int fromIndex, int toIndex) {
        // Only the order of the two indexes is checked before the bytes from toIndex onward move
        // down to fromIndex.
        if (fromIndex > toIndex) {
            throw new IndexOutOfBoundsException(
                    "From Index: " + fromIndex + " > To Index: " + toIndex);
        }

        shiftTailOverGap(elementData, fromIndex, toIndex);
    }


    private void shiftTailOverGap(byte[] es, int lo, int hi) {
        System.arraycopy(es, hi, es, lo, elementCount - hi);
        // The loop initializer lowers the count by hi - lo, then zeroes the slots between the new
        // and old count. E.g. size 6, lo 1, hi 3: bytes 3–5 move to 1–3, the count becomes 4, and
        // slots 4 and 5 are zeroed.
        for (int to = elementCount, i = (elementCount -= hi - lo); i < to; i++)
            es[i] = 0;
    }
}
