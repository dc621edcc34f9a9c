/*
 * Mutable two-dimensional float point that can be written to and rebuilt from an Android Parcel.
 * Its equality uses Float.compare.
 */
package Animation;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class PointF implements Parcelable {

    public float X;
    public float Y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.X = x;
        this.Y = y;
    }

    public PointF(Point p) {
        this.X = p.x;
        this.Y = p.y;
    }

    public final void Set(float x, float y) {
        this.X = x;
        this.Y = y;
    }

    public final void Set(PointF p) {
        this.X = p.X;
        this.Y = p.Y;
    }

    public final void Negate() {
        X = -X;
        Y = -Y;
    }

    public final void Offset(float dx, float dy) {
        X += dx;
        Y += dy;
    }

    /**
     * Uses ==, so -0.0 matches 0.0 and NaN matches nothing, unlike equals.
     */
    public final boolean Equals(float x, float y) {
        return this.X == x && this.Y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointF p = (PointF) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0.
        if (Float.compare(p.X, X) != 0) return false;
        return Float.compare(p.Y, Y) == 0;
    }

    @Override
    public int hashCode() {
        // -0.0 != +0.0 is false, so both zeros hash to 0, which keeps equal points hashing alike.
        int result = X != +0.0f ? Float.floatToIntBits(X) : 0;
        result = 31 * result + (Y != +0.0f ? Float.floatToIntBits(Y) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PointF(" + X + ", " + Y + ")";
    }

    public final float Length() {
        return Length(X, Y);
    }

    public static float Length(float x, float y) {
        // Math.hypot gives sqrt(x*x + y*y) without intermediate overflow.
        return (float) Math.hypot(x, y);
    }

    /**
     * Rebuilds a point by reading X then Y through ReadFromParcel.
     */
    public static final Creator<PointF> CREATOR = new Creator<PointF>() {
        public PointF createFromParcel(Parcel in) {
            PointF r = new PointF();
            r.ReadFromParcel(in);
            return r;
        }

        public PointF[] newArray(int size) {
            return new PointF[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(X);
        out.writeFloat(Y);
    }

    public void ReadFromParcel(Parcel in) {
        X = in.readFloat();
        Y = in.readFloat();
    }

}
