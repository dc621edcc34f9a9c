/*
 * Stores four public, mutable corner radii named by start and end sides, with value equality, a
 * matching hash and a readable string over all four.
 */
package UI.Core.Shapes;

import UI.Core.Units.DP;

public class CornerRadius {

    public float topStart;


    public float topEnd;

    public float bottomStart;

    public float bottomEnd;


    public CornerRadius(float radius) {
        this(radius, radius, radius, radius);
    }

    /**
     * Each corner receives the pixel value from px().
     */
    public CornerRadius(DP radius) {
        this(radius.px(), radius.px(), radius.px(), radius.px());
    }

    public CornerRadius(float topStart, float topEnd, float bottomStart, float bottomEnd) {
        this.topStart = topStart;
        this.topEnd = topEnd;
        this.bottomStart = bottomStart;
        this.bottomEnd = bottomEnd;
    }

    /**
     * Float.compare counts NaN equal to NaN and tells 0.0 from -0.0, which agrees with
     * floatToIntBits in hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CornerRadius)) {
            return false;
        } else {
            CornerRadius cornerRadius = (CornerRadius) obj;
            if (Float.compare(this.topStart, cornerRadius.topStart) != 0) {
                return false;
            } else if (Float.compare(this.topEnd, cornerRadius.topEnd) != 0) {
                return false;
            } else if (Float.compare(this.bottomStart, cornerRadius.bottomStart) != 0) {
                return false;
            } else {
                return Float.compare(this.bottomEnd, cornerRadius.bottomEnd) == 0;
            }
        }
    }

    /**
     * This equals ((topStart·31 + topEnd)·31 + bottomStart)·31 + bottomEnd. Changing a public
     * field changes the result, so an instance already inside a hash-based collection can no
     * longer be found by its hash.
     */
    public final int hashCode() {
        return Float.floatToIntBits(this.bottomEnd) + (Float.floatToIntBits(this.bottomStart) + (Float.floatToIntBits(this.topEnd) + Float.floatToIntBits(this.topStart) * 31) * 31) * 31;
    }

    public final String toString() {
        return "CornerRadius(topStart=" + this.topStart + ", topEnd=" + this.topEnd + ", bottomStart=" + this.bottomStart + ", bottomEnd=" + this.bottomEnd + ")";
    }
}
