/*
 * Holds one value of any supported kind in a single Object field, which only the constructors set.
 * Each toX accessor returns the value when it has exactly that runtime type. Otherwise it returns
 * a neutral default: false, 0, an empty string or a fresh empty container. A mismatched read
 * therefore yields the default instead of a cast error.
 */
package Audio.Utils;

public class Variant {
    private Object data;

    public Variant() {

    }

    public Variant(boolean data) {
        this.data = data;
    }

    public Variant(int data) {
        this.data = data;
    }

    public Variant(long data) {
        this.data = data;
    }

    public Variant(double data) {
        this.data = data;
    }

    public Variant(String data) {
        this.data = data;
    }

    public Variant(StringList data) {
        this.data = data;
    }

    public Variant(ByteVector data) {
        this.data = data;
    }

    public Variant(ByteVectorList data) {
        this.data = data;
    }

    public Variant(VariantList data) {
        this.data = data;
    }

    public Variant(VariantMap data) {
        this.data = data;
    }

    /**
     * Unchecked cast: a wrong T shows up as ClassCastException where the caller uses the result,
     * not inside this method.
     */
    public <T> T value() {
        return (T) data;
    }

    public boolean toBoolean() {
        if (data instanceof Boolean) return (Boolean) data;
        return false;
    }

    public int toInt() {
        // Only a boxed Integer counts, so a Variant built from a long, e.g. new Variant(5L),
        // returns 0 here.
        if (data instanceof Integer) return (Integer) data;
        return 0;
    }

    public long toLong() {
        if (data instanceof Long) return (Long) data;
        return 0;
    }

    public double toDouble() {
        if (data instanceof Double) return (Double) data;
        return 0;
    }

    @Override
    public String toString() {
        if (data instanceof String) return (String) data;
        return "";
    }

    public StringList toStringList() {
        if (data instanceof StringList) return (StringList) data;
        return new StringList();
    }

    public ByteVector toByteVector() {
        if (data instanceof ByteVector) return (ByteVector) data;
        return ByteVector.EMPTY();
    }

    public ByteVectorList toByteVectorList() {
        if (data instanceof ByteVectorList) return (ByteVectorList) data;
        return new ByteVectorList();
    }

    public VariantList toVariantList() {
        if (data instanceof VariantList) return (VariantList) data;
        return new VariantList();
    }

    public VariantMap toVariantMap() {
        if (data instanceof VariantMap) return (VariantMap) data;
        return new VariantMap();
    }

    @Override
    public boolean equals(Object object) {
        // Compares the held objects by reference, so two Variants holding equal but separately
        // created strings are not equal.
        return object == this || (object instanceof Variant && ((Variant) object).data == this.data);
    }




    public enum Type
    {
        Void, Bool, Int, UInt, Long, ULong, Double, String, StringList, ByteVector,
        ByteVectorList, VariantList, VariantMap
    }
}
