/*
 * Maps a linear animation fraction to an eased one for Android animations, picking the curve by
 * Type. The curve is the identity, a closed-form easing function, a cubic Bezier path set by two
 * control points, or a spring handled by SpringAnimation. Path mode inverts the Bezier's x
 * component by a linear search over 4096 samples, then evaluates y at the parameter it found.
 * Count caches the last hit, so rising inputs resume the search rather than restart it, which
 * makes a path instance stateful between calls.
 */
package Animation;

import android.view.animation.Interpolator;

public class NonlinearInterpolator implements Interpolator {

    public static final int TYPE_None = -1;
    public static final int TYPE_Path = 0;
    public static final int TYPE_OutCubic = 1;
    public static final int TYPE_OutQuint = 2;
    public static final int TYPE_InOutCubic = 3;
    public static final int TYPE_InOutQuart = 4;
    public static final int TYPE_OutExpo = 5;
    public static final int TYPE_SpringAnimation = 6;
    public static final int TYPE_OverdampingSpring = 7;

    private SpringAnimation SpringAnimation;

    /**
     * Defaults to 1, TYPE_OutCubic.
     */
    private int Type = 1;
    private int Count = 0;
    /**
     * Inner control points of the path; the end points are fixed at (0,0) and (1,1) by the
     * Calculation calls.
     */
    private final PointF PointO = new PointF();
    private final PointF PointT = new PointF();

    public NonlinearInterpolator(final float x, final float y, final float xT, final float yT) {
        Type = TYPE_Path;
        PointO.X = x;
        PointO.Y = y;
        PointT.X = xT;
        PointT.Y = yT;
    }

    public NonlinearInterpolator(final int type) {
        Type = type;
        // The overdamping spring gets fixed parameters, and Init runs only after they are set.
        if (Type == TYPE_OverdampingSpring) {
            if (SpringAnimation == null)
                SpringAnimation = new SpringAnimation();
            SpringAnimation.AllowsOverdamping = false;
            SpringAnimation.Damping = 1000;
            SpringAnimation.Stiffness = 1000;
            SpringAnimation.Mass = 8;
            SpringAnimation.Init();
        }
    }

    /**
     * With a null spring, getInterpolation returns its input unchanged.
     */
    public NonlinearInterpolator(SpringAnimation springAnimation) {
        Type = TYPE_SpringAnimation;
        SpringAnimation = springAnimation;
        if (SpringAnimation != null)
            SpringAnimation.Init();
    }

    public NonlinearInterpolator() {
        this(TYPE_OutCubic);
    }

    public final void SetType(int type) {
        Type = type;
    }

    public final void SetPath(final float x, final float y, final float xT, final float yT) {
        Type = TYPE_Path;
        PointO.X = x;
        PointO.Y = y;
        PointT.X = xT;
        PointT.Y = yT;
    }

    public double OutCubic(float t) {
        return 1 - Math.pow(1.0 - t, 3);
    }

    public double OutQuint(float t) {
        // Uses exponent 6.2 rather than 5, e.g. t=0.5 gives about 0.986.
        return 1 - Math.pow(1 - t, 6.2);
    }

    private double InOutCubic(float x) {
        // Both halves give 0.5 at x=0.5, so the curve is continuous there.
        return x < 0.5 ? 4 * x * x * x : 1 - Math.pow(-2 * x + 2, 3) / 2;
    }

    private double InOutQuart(float x) {
        return x < 0.5 ? 8 * x * x * x * x : 1 - Math.pow(-2 * x + 2, 4) / 2;
    }

    public double OutExpo(float x) {
        // Returns exactly 1 at x>=1, where the formula would give 1-2^-10, about 0.999.
        return x >= 1 ? 1 : 1 - Math.pow(2, -10 * x);
    }

    @Override
    public float getInterpolation(final float value) {
        switch (Type) {
            case TYPE_None:
                return value;
            case TYPE_Path: {
                // Search the curve parameter whose x reaches the input, resuming from the last match
                double x = value;
                // Samples at 1/4096 steps, resuming from Count, or from 0 when the input lies
                // below the sample at Count. With no match, x stays at
                // 4095/4096.
                if (Calculation(Count * 1.0f / 4096, 0.0d, PointO.X, PointT.X, 1.0d) > value)
                    Count = 0;
                for (int i = Count; i < 4096; i++) {
                    x = i * 1.0f / 4096;
                    double y = Calculation(x, 0.0d, PointO.X, PointT.X, 1.0d);
                    if (y >= value) {
                        Count = i;
                        break;
                    }
                }
                // The y value comes from the same parameter x that matched the input on the x
                // curve.
                double y = Calculation(x, 0.0d, PointO.Y, PointT.Y, 1.0d);
                // Values near the end snap to 1 and clear the cache, so the next run searches from
                // sample 0.
                if (y > 0.999d) {
                    y = 1.0d;
                    Count = 0;
                }
                return (float) y;
            }
            case TYPE_OutCubic:
                return (float) OutCubic(value);
            case TYPE_OutQuint:
                return (float) OutQuint(value);
            case TYPE_InOutCubic:
                return (float) InOutCubic(value);
            case TYPE_InOutQuart:
                return (float) InOutQuart(value);
            case TYPE_OutExpo:
                return (float) OutExpo(value);
            case TYPE_SpringAnimation:
            case TYPE_OverdampingSpring:
                if (SpringAnimation == null)
                    return value;
                return (float) SpringAnimation.GetInterpolation(value);
            default:
                return value;
        }
    }

    // Cubic Bezier value at t for control values p0..p3
    public static double Calculation(final double t, final double p0, final double p1, final double p2, final double p3) {
        double t2 = t * t;
        double t3 = t2 * t;
        double nt = (1 - t);
        double nt2 = nt * nt;
        double nt3 = nt2 * nt;
        // Bernstein form (1-t)^3 p0 + 3(1-t)^2 t p1 + 3(1-t) t^2 p2 + t^3 p3; e.g. t=0.5, p0=0,
        // p1=0.25, p2=0.75, p3=1 gives 0.375*0.25 + 0.375*0.75 + 0.125 = 0.5.
        return t3 * p3 + (nt * 3 * t2 * p2 + (3 * nt2 * t * p1 + nt3 * p0));
    }

}
