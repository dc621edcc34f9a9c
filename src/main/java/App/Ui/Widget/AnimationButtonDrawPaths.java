/*
 * Builds the shapes of a set of icon buttons from a view's pixel Width and Height. Most nested
 * classes refill a caller-supplied Path through AnimationButton.OnDrawPath.Run. The magnifier
 * instead paints straight onto a Canvas with a caller-supplied Paint through OnCanvasDraw.OnDraw.
 * Each shape is a union of overlapping circles, rectangles and short polygons; a bar gets round
 * ends from a circle of half its thickness at each end. The arrow icons draw
 * DrawPathForRoundTriangle's left-pointing rounded triangle into a scratch Path, then turn and
 * shrink it about the view centre with a Matrix and add it at an offset. Every Path builder calls
 * reset before adding anything, and INSTANCE exposes one factory per icon.
 */
package App.Ui.Widget;

import UI.Support.PathCompat;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Has no state of its own; callers reach the factory methods at the end through INSTANCE, and each
 * factory builds a new icon object.
 */
public class AnimationButtonDrawPaths {

    /**
     * Public, static and not final, so any code can replace it; the factory methods are instance
     * methods, so callers go through this object to reach them.
     */
    public static AnimationButtonDrawPaths INSTANCE = new AnimationButtonDrawPaths();

    /**
     * Static helper with no fields; its Run fills a Path with a rounded triangle whose tip points
     * left, and the arrow builders turn and scale that one path rather than computing arrowheads
     * of their own.
     */
    public static class DrawPathForRoundTriangle {

        /**
         * Returns the point at angle rad, in radians, on the circle around (CenterX, CenterY). The
         * sine is subtracted because screen y grows downward, so rising angles move
         * counter-clockwise as seen. With centre (10, 10) and R 5, rad 0 gives (15, 10) and rad
         * π/2 gives (10, 5), above the centre.
         */
        public static float[] GetCircleXY(float CenterX, float CenterY, float R, double rad) {
            float X = (float) (CenterX + R * Math.cos(rad));
            float Y = (float) (CenterY - R * Math.sin(rad));
            return new float[]{X, Y};
        }

        /**
         * The result comes from acos(dx / distance), so before the sign step it lies in [0, π]; it
         * is computed in float and widened to double on return. Example: p1 (0, 0) and p2 (0, −1)
         * give dx 0, distance 1 and acos 0 = π/2, which turns into −π/2 because −1 < 0. If both
         * points coincide the distance is 0, the float division 0/0 is NaN, and acos passes NaN
         * through.
         */
        public static double getRad(float px1, float py1, float px2, float py2) {
            //得到两点X的距离
            float x = px2 - px1;
            //得到两点Y的距离
            float y = py1 - py2;
            //算出斜边长度
            float Hypotenuse = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            //得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
            float cosAngle = x / Hypotenuse;
            //通过反余弦定理获取到其角度的弧度
            float rad = (float) Math.acos(cosAngle);
            //当p2点的Y值小于p1点的Y值时，弧度取负
            if (py2 < py1) {
                rad = -rad;
            }
            return rad;
        }

        // 绘制圆角三角形路径
        public static void Run(Path path, final int Width, final int Height) {
            // A null path is simply ignored here; AnimationButtonForBack.Run repeats the same
            // geometry without this guard.
            if (path == null) {
                return;
            }
            // Clears earlier contours, so the target Path is overwritten; the callers shown pass a
            // freshly created scratch Path.
            path.reset();

            final float TriangleWidth = Width;
            final float TriangleHeight = Height;

            final int halfWidth = Width / 2;
            final float TriangleHalfHeight = TriangleHeight / 2.0f;

            // Height of an equilateral triangle with side Width (√3 / 2 · Width). It becomes the
            // triangle's horizontal extent, so the shape spans x from 0 to this value rather than
            // to Width; with Width 100 it is 86.60.
            final float TriangleCenterLineHeight = (float) (Math.sqrt(3) * TriangleWidth / 2);

            // Every x below is written as TriangleWidth − TranslationX − something, which
            // simplifies to TriangleCenterLineHeight − something. The right-hand corners therefore
            // touch x = 86.60 when Width is 100, and the left tip reaches x = 0.
            final float TranslationX = TriangleWidth - TriangleCenterLineHeight;

            {
                // Corner circle diameter as a fixed fraction of Height, with CircularR as its
                // radius; with Height 100, Radius ≈ 26.04 and CircularR ≈ 13.02. All three corners
                // share this size, so the rounding follows the height only.
                final float Radius = 0.26041666f * TriangleHeight;
                final float CircularR = Radius / 2;

                {
                    // Top-right corner: a Radius-sized square box touching the top edge and the
                    // right extent, swept from 0 to 360 so that it adds a whole circle. With Width
                    // = Height = 100 the box is x 60.56–86.60, y 0–26.04.
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    final float OffsetY = 0;
                    PathCompat.addArc(path, OffsetX, OffsetY, OffsetX + Radius, Radius, 0, 360);
                }

                {
                    // Bottom-right corner: the same box shifted down so its bottom edge lies on
                    // TriangleHeight.
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    final float OffsetY = TriangleHeight - Radius;
                    PathCompat.addArc(path, OffsetX, OffsetY, OffsetX + Radius, TriangleHeight, 0, 360);
                }

                {
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    // Joins the two right-hand circle centres (y from CircularR to Height −
                    // CircularR) and is exactly one diameter wide, so with both circles it forms
                    // the rounded right edge.
                    path.addRect(OffsetX, CircularR, OffsetX + Radius, TriangleHeight - CircularR, Path.Direction.CW);
                }


                {
                    // Left tip: OffsetX reduces to 0, so this circle touches the left edge; its
                    // box is centred on Height / 2 and spans x 0 to Radius.
                    final float OffsetX = TriangleWidth - TranslationX - TriangleCenterLineHeight;
                    final float offsetY = TriangleHalfHeight - Radius / 2;
                    PathCompat.addArc(path, OffsetX, TriangleHalfHeight - CircularR, OffsetX + Radius, TriangleHalfHeight + CircularR, 0, 360);
                }

                {
                    // Top-right circle centre. The two rim points come from 2π/3 (cos −0.5, sin
                    // 0.866: up and to the left) and from the literal angle whose cos and sin are
                    // 0.5 and −0.866 (down and to the right), so they are the two ends of one
                    // diameter.
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = CircularR;

                    double Angle = Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointLX = RectOffset[0];
                    final float PointLY = RectOffset[1];

                    Angle = 5.235987755982989;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointRX = RectOffset[0];
                    final float PointRY = RectOffset[1];

                    // Opens a contour that the next block continues with two lineTo calls and then
                    // closes, so the two blocks must stay together and in this order.
                    path.moveTo(PointLX, PointLY);
                    path.lineTo(PointRX, PointRY);
                }

                {
                    // Reduces to (CircularR, Height / 2), the tip circle's centre; with Width =
                    // Height = 100 that is (13.02, 50).
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    double Angle = Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBLX = RectOffset[0];
                    final float PointBLY = RectOffset[1];

                    Angle = 5.235987755982989;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBRX = RectOffset[0];
                    final float PointBRY = RectOffset[1];

                    // The lower-right point comes before the upper-left, so the four points go
                    // around in order and form a quadrilateral about one diameter wide from the
                    // top-right circle to the tip circle, covering the upper slanted edge.
                    // Swapping these two lines would make the outline cross itself.
                    path.lineTo(PointBRX, PointBRY);
                    path.lineTo(PointBLX, PointBLY);

                    path.close();
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    // 2π − 2π/3 gives cos −0.5 and sin −0.866 (down and to the left); the second
                    // literal angle gives cos 0.5 and sin 0.866 (up and to the right). Again these
                    // are the two ends of one diameter, this time for the lower band.
                    double Angle = 2 * Math.PI - Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointLX = RectOffset[0];
                    final float PointLY = RectOffset[1];

                    Angle = 1.0471975511965976;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointRX = RectOffset[0];
                    final float PointRY = RectOffset[1];

                    // Opens the lower band at the tip circle; the next block extends it to the
                    // bottom-right circle and closes it.
                    path.moveTo(PointLX, PointLY);
                    path.lineTo(PointRX, PointRY);
                }

                {
                    // Bottom-right circle centre: (TriangleCenterLineHeight − CircularR, Height −
                    // CircularR).
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = TriangleHeight - CircularR;

                    double Angle = 2 * Math.PI - Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBLX = RectOffset[0];
                    final float PointBLY = RectOffset[1];

                    Angle = 1.0471975511965976;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBRX = RectOffset[0];
                    final float PointBRY = RectOffset[1];

                    // Same ordering as the upper band: the upper-right point first, then the
                    // lower-left, so the quadrilateral over the lower slanted edge does not
                    // self-intersect.
                    path.lineTo(PointBRX, PointBRY);
                    path.lineTo(PointBLX, PointBLY);

                    path.close();
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    // The last contour is the triangle through the three circle centres. It fills
                    // the middle, which the circles, the right strip and the two bands leave open.
                    path.moveTo(CircularCenterX, CircularCenterY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = CircularR;

                    path.lineTo(CircularCenterX, CircularCenterY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = TriangleHeight - CircularR;

                    path.lineTo(CircularCenterX, CircularCenterY);
                }

                // Closes the centre triangle back to the tip centre.
                path.close();
            }
        }
    }

    /**
     * Plus sign: a horizontal and a vertical bar, each with round caps made from circles whose
     * radius is half the bar's thickness.
     */
    public static class AnimationButtonForAdd implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            // Sizes come from the smaller side. For an 80×80 view, CircularR is 10, the bar
            // thickness DrawSize is 9 and the cap radius DrawHalfSize is 4.5.
            final float CircularR = Math.min(Width, Height) / 8.0f;
            final float CircularSize = CircularR * 2;
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;

            final float DrawSize = CircularR * 0.9f;
            final float DrawHalfSize = DrawSize * 0.5f;

            path.reset();

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // The first cap sits at x = CircularR. Two steps of CircularSize + CircularR then
                // place the second cap at 7·CircularR, which is 10 and 70 in the 80×80 example.
                OffsetX += CircularR;
                OffsetY = CenterY;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);
                OffsetX += CircularSize + CircularR;
                OffsetX += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);

                // The bar runs from CircularR to Width − CircularR and is DrawSize tall around
                // CenterY, which is y 35.5–44.5 in the example. Its right end meets the second cap
                // only when Width − CircularR equals 7·CircularR, which holds when Width is the
                // smaller side.
                OffsetX = CircularR;
                OffsetY = CenterY - DrawHalfSize;

                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + (Width - CircularSize);
                    final float RoundRectBottom = OffsetY + DrawSize;
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // Mirrors the horizontal bar: caps at y = CircularR and 7·CircularR on the centre
                // column, and a rectangle DrawSize wide from y = CircularR to Height − CircularR.
                OffsetX = CenterX;
                OffsetY = 0;
                OffsetY += CircularR;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);
                OffsetY += CircularSize + CircularR;
                OffsetY += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);

                OffsetX = CenterX - DrawHalfSize;
                OffsetY = CircularR;

                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + DrawSize;
                    final float RoundRectBottom = OffsetY + (Height - CircularSize);
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }
        }
    }

    /**
     * Minus sign: the horizontal bar of the plus sign on its own.
     */
    public static class AnimationButtonForReduce implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            // Unlike the plus sign, this takes the larger side, so on a non-square view the bar is
            // thicker and its second cap sits at 7/8 of the larger side. On a square view both
            // signs give the same horizontal bar.
            final float CircularR = Math.max(Width, Height) / 8.0f;
            final float CircularSize = CircularR * 2;
            final float CenterY = Height * 0.5f;

            final float DrawSize = CircularR * 0.9f;
            final float DrawHalfSize = DrawSize * 0.5f;

            path.reset();

            {
                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX += CircularR;
                OffsetY = CenterY;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);
                OffsetX += CircularSize + CircularR;
                OffsetX += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, DrawHalfSize, Path.Direction.CW);

                OffsetX = CircularR;
                OffsetY = CenterY - DrawHalfSize;

                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + (Width - CircularSize);
                    final float RoundRectBottom = OffsetY + DrawSize;
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }
        }
    }

    /**
     * Magnifier drawn directly on the Canvas: a stroked ring, then a filled round-ended handle
     * drawn after the canvas is rotated.
     */
    public static class AnimationButtonForSearch implements AnimationButton.OnCanvasDraw {
        /**
         * Uses the caller's Canvas and Paint directly instead of a Path, so the style changes and
         * the rotation below act on those objects.
         */
        @Override
        public void OnDraw(Canvas canvas, final int Width, final int Height, Paint paint) {
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;
            float CircularR = Math.min(Width, Height) / 8.0f;
            final float CircularSize = CircularR * 2;

            {
                // The ring's radius is 0.4·Width and Space is 0.1·Width; the centre is shifted up
                // and left by Space to leave room for the handle at the lower right. For a 100×100
                // view the centre is (40, 40), the radius 40 and the stroke width 10.
                final float AllWidth = Width * 0.80f;
                CircularR = AllWidth * 0.5f;
                final float Space = (Width - AllWidth) * 0.5f;
                final float X = CenterX - Space;
                final float Y = CenterY - Space;
                // STROKE applies only to the ring and FILL is set right after, so the handle is
                // filled and the Paint is left in FILL when this returns.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(CircularR * 0.25f);
                canvas.drawCircle(X, Y, CircularR, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            {
                final float AllWidth = Width * 0.80f;
                CircularR = AllWidth * 0.5f;
                final float Space = (Width - AllWidth) * 0.5f;

                // Rotates the canvas itself by 45° about the view centre; nothing in this method
                // saves or restores it, so the rotation remains on the canvas after return.
                canvas.rotate(45, CenterX, CenterY);

                float RoundRectWidth = CircularR;
                // Height / 6 is integer division done before the float conversion, so a height of
                // 100 gives 16, not 16.67. The handle is then 16 thick with caps of radius 8.
                float RoundRectHeight = Height / 6;

                float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                // The handle starts 0.3·Width right of the centre (CenterX + radius − Space) along
                // the rotated x axis and is 0.4·Width long. In the 100×100 example it spans x
                // 80–120 before rotation, and the 45° turn carries it down and to the right of the
                // ring.
                float OffsetX = CenterX + CircularR;
                float OffsetY = CenterY;

                OffsetY -= RoundRectHalfHeight;
                OffsetX -= Space;


                {
                    float RoundRectLeft = OffsetX + 0;
                    float RoundRectTop = OffsetY + 0;
                    float RoundRectRight = OffsetX + RoundRectWidth;
                    float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        // CircularR and OffsetX/OffsetY are reused as scratch values for the two
                        // caps; each cap's radius is half the handle height, centred on an end of
                        // the rectangle.
                        CircularR = RoundRectHalfHeight;
                        OffsetX = RoundRectLeft;
                        OffsetY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        canvas.drawCircle(OffsetX, OffsetY, CircularR, paint);
                    }

                    {
                        CircularR = RoundRectHalfHeight;
                        OffsetX = RoundRectRight;
                        OffsetY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        canvas.drawCircle(OffsetX, OffsetY, CircularR, paint);
                    }
                    canvas.drawRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, paint);
                }
            }
        }
    }

    /**
     * Three dots in a row: circles of radius min(Width, Height)/8 centred at x = CircularR,
     * 4·CircularR and 7·CircularR on the middle line, leaving one radius of space between
     * neighbours. An 80×80 view gives centres at 10, 40 and 70.
     */
    public static class AnimationButtonForHorizontalMenu implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CircularR = Math.min(Width, Height) / 8.0f;
            final float CircularSize = CircularR * 2;
            final float CenterY = Height * 0.5f;

            {
                path.reset();
                float OffsetX = CircularR;
                final float OffsetY = CenterY;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                OffsetX += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                OffsetX += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
            }
        }
    }

    /**
     * Vertical counterpart of the three dots, stacked down the centre column at y = CircularR,
     * 4·CircularR and 7·CircularR.
     */
    public static class AnimationButtonForMenu implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CircularR = Math.min(Width, Height) / 8.0f;
            final float CircularSize = CircularR * 2;
            final float CenterX = Width * 0.5f;

            {
                path.reset();
                final float OffsetX = CenterX;
                float OffsetY = CircularR;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                OffsetY += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                OffsetY += CircularSize + CircularR;
                path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
            }
        }
    }

    /**
     * Back icon: Run draws the same left-pointing rounded triangle as
     * DrawPathForRoundTriangle.Run, at full view size.
     */
    public static class AnimationButtonForBack implements AnimationButton.OnDrawPath {
        private float BigCenterX;
        private float BigCenterY;
        private float BigCenterR;
        private float SmallCenterX;
        private float SmallCenterY;
        private float SmallCenterR;

        /**
         * 根据弧度计算圆上点的x,y坐标
         *
         * @param CenterX：圆心的x坐标
         * @param CenterY：圆心的y坐标
         * @param R：圆的半径
         * @param rad：圆上点相对圆心的弧度
         */
        public float[] GetCircleXY(float CenterX, float CenterY, float R, double rad) {
            // Same formula as the static helper: the sine is subtracted because y grows downward,
            // so centre (0, 0), R 2 and rad π/2 give (0, −2).
            float X = (float) (CenterX + R * Math.cos(rad));
            float Y = (float) (CenterY - R * Math.sin(rad));
            return new float[]{X, Y};
        }

        /**
         * 通过余弦定理，将两点间的点组装成一个三角形，在通过反余弦函数算出此角度对应的弧度
         *
         * @param px1：第一个点的x坐标
         * @param py1：第一个点的y坐标
         * @param px2：第二个点的x坐标
         * @param py2：第二个点的y坐标
         */
        public double getRad(float px1, float py1, float px2, float py2) {
            //得到两点X的距离
            float x = px2 - px1;
            //得到两点Y的距离
            float y = py1 - py2;
            //算出斜边长度
            float Hypotenuse = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            //得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
            float cosAngle = x / Hypotenuse;
            //通过反余弦定理获取到其角度的弧度
            float rad = (float) Math.acos(cosAngle);
            //当p2点的Y值小于p1点的Y值时，弧度取负
            if (py2 < py1) {
                rad = -rad;
            }
            return rad;
        }

        /**
         * Repeats the steps of DrawPathForRoundTriangle.Run, with the same ordering needs between
         * the band blocks, but has no null check, so a null path throws NullPointerException at
         * reset. The two copies share no code, so a change to one does not reach the other.
         */
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            path.reset();

            final float TriangleWidth = Width;
            final float TriangleHeight = Height;

            final int halfWidth = Width / 2;
            final float TriangleHalfHeight = TriangleHeight / 2.0f;

            final float TriangleCenterLineHeight = (float) (Math.sqrt(3) * TriangleWidth / 2);

            final float TranslationX = TriangleWidth - TriangleCenterLineHeight;

            {
                final float Radius = 0.26041666f * TriangleHeight;
                final float CircularR = Radius / 2;

                {
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    final float OffsetY = 0;
                    PathCompat.addArc(path, OffsetX, OffsetY, OffsetX + Radius, Radius, 0, 360);
                }

                {
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    final float OffsetY = TriangleHeight - Radius;
                    PathCompat.addArc(path, OffsetX, OffsetY, OffsetX + Radius, TriangleHeight, 0, 360);
                }

                {
                    final float OffsetX = TriangleWidth - TranslationX - Radius;
                    path.addRect(OffsetX, CircularR, OffsetX + Radius, TriangleHeight - CircularR, Path.Direction.CW);
                }

                {
                    final float OffsetX = TriangleWidth - TranslationX - TriangleCenterLineHeight;
                    final float offsetY = TriangleHalfHeight - Radius / 2;
                    PathCompat.addArc(path, OffsetX, TriangleHalfHeight - CircularR, OffsetX + Radius, TriangleHalfHeight + CircularR, 0, 360);
                }

                {
                    // The moveTo in this block and the lineTo and close calls in the next block
                    // form one quadrilateral over the upper edge; the lower band below follows the
                    // same pairing.
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = CircularR;

                    double Angle = Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointLX = RectOffset[0];
                    final float PointLY = RectOffset[1];

                    Angle = 5.235987755982989;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointRX = RectOffset[0];
                    final float PointRY = RectOffset[1];

                    path.moveTo(PointLX, PointLY);
                    path.lineTo(PointRX, PointRY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    double Angle = Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBLX = RectOffset[0];
                    final float PointBLY = RectOffset[1];

                    Angle = 5.235987755982989;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBRX = RectOffset[0];
                    final float PointBRY = RectOffset[1];

                    path.lineTo(PointBRX, PointBRY);
                    path.lineTo(PointBLX, PointBLY);

                    path.close();
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    double Angle = 2 * Math.PI - Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointLX = RectOffset[0];
                    final float PointLY = RectOffset[1];

                    Angle = 1.0471975511965976;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointRX = RectOffset[0];
                    final float PointRY = RectOffset[1];

                    path.moveTo(PointLX, PointLY);
                    path.lineTo(PointRX, PointRY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = TriangleHeight - CircularR;

                    double Angle = 2 * Math.PI - Math.PI * 2 / 3;
                    float[] RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBLX = RectOffset[0];
                    final float PointBLY = RectOffset[1];

                    Angle = 1.0471975511965976;
                    RectOffset = GetCircleXY(CircularCenterX, CircularCenterY, CircularR, Angle);
                    final float PointBRX = RectOffset[0];
                    final float PointBRY = RectOffset[1];

                    path.lineTo(PointBRX, PointBRY);
                    path.lineTo(PointBLX, PointBLY);

                    path.close();
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - TriangleCenterLineHeight + CircularR;
                    final float CircularCenterY = TriangleHalfHeight;

                    path.moveTo(CircularCenterX, CircularCenterY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = CircularR;

                    path.lineTo(CircularCenterX, CircularCenterY);
                }

                {
                    final float CircularCenterX = TriangleWidth - TranslationX - CircularR;
                    final float CircularCenterY = TriangleHeight - CircularR;

                    path.lineTo(CircularCenterX, CircularCenterY);
                }

                path.close();
            }
        }

    }

    /**
     * Repeat-all icon: a bar near the top ending in a right-pointing arrowhead, then a copy of the
     * whole drawing turned 180° about the centre, which gives a bar near the bottom with a
     * left-pointing arrowhead.
     */
    public static class AnimationButtonForListLoop implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;

            path.reset();

            // The arrowhead is 0.4·Width, so the scale factor is 0.4 for any non-zero Width; a
            // zero Width gives 0/0, which is NaN. The half size is 0.2·Width, so the 0.2 and 0.3
            // multiples of it used below equal 0.04·Width and 0.06·Width.
            final float FinalRoundTriangleSize = Width * 0.4f;
            final float FinalRoundTriangleHalfSize = FinalRoundTriangleSize * 0.5f;
            final float RoundTriangleScale = FinalRoundTriangleSize / Width;

            Path RightRoundTriangle = new Path();
            // The triangle is built at full view size, turned 180° about the centre so its tip
            // points right, then scaled by 0.4 about the same centre. For a 100×100 view it then
            // spans x 35.4–70 and y 30–70.
            DrawPathForRoundTriangle.Run(RightRoundTriangle, Width, Height);
            Matrix matrix = new Matrix();
            matrix.setRotate(180, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            matrix.reset();
            matrix.setScale(RoundTriangleScale, RoundTriangleScale, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            // The offset is (0.34·Width, 0.26·Width − CenterY), which is (34, −24) in the example,
            // so the arrowhead moves to x 69.4–104, y 6–46. Its vertical middle lands at
            // 0.26·Width = 26, the bar's centre line, and the bar's right end at 84 sits inside
            // it.
            path.addPath(RightRoundTriangle, 0 + FinalRoundTriangleHalfSize * 0.2f + CenterX - FinalRoundTriangleHalfSize, -CenterY + FinalRoundTriangleHalfSize * 0.3f + FinalRoundTriangleHalfSize);

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // The bar starts at 0.04·Width with its centre line at 0.2·Width + 0.06·Width.
                // Height / 7 is integer division, so a height of 100 gives a 14-pixel bar.
                OffsetX = FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleHalfSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                // Length Width − 0.2·Width: x 4–84 in the example, with the top edge at 26 − 7 =
                // 19.
                final float RoundRectWidth = Width - FinalRoundTriangleHalfSize;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        // Caps of radius half the bar height, centred on both short ends, round
                        // off the rectangle that is added after them.
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            // 旋转180度复制一份，组成循环图标
            Path ClonePath = new Path(path);
            // The matrix is cleared and reused for the 180° turn of the copy. In the example the
            // copied bar lands at x 16–96, y 67–81, and the copied arrowhead at x −4–30.6, y
            // 54–94, pointing left.
            matrix.reset();
            matrix.setRotate(180, CenterX, CenterY);
            ClonePath.transform(matrix);
            path.addPath(ClonePath);
        }
    }

    /**
     * List icon: the same top arrow and bar as the repeat-all icon, plus a plain bar near the
     * bottom with no arrowhead.
     */
    public static class AnimationButtonForList implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;

            path.reset();

            // The arrowhead and top bar are computed exactly as in AnimationButtonForListLoop,
            // with the same example numbers.
            final float FinalRoundTriangleSize = Width * 0.4f;
            final float FinalRoundTriangleHalfSize = FinalRoundTriangleSize * 0.5f;
            final float RoundTriangleScale = FinalRoundTriangleSize / Width;

            Path RightRoundTriangle = new Path();
            DrawPathForRoundTriangle.Run(RightRoundTriangle, Width, Height);
            Matrix matrix = new Matrix();
            matrix.setRotate(180, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            matrix.reset();
            matrix.setScale(RoundTriangleScale, RoundTriangleScale, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            path.addPath(RightRoundTriangle, 0 + FinalRoundTriangleHalfSize * 0.2f + CenterX - FinalRoundTriangleHalfSize, -CenterY + FinalRoundTriangleHalfSize * 0.3f + FinalRoundTriangleHalfSize);

            {
                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX = FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleHalfSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                final float RoundRectWidth = Width - FinalRoundTriangleHalfSize;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX = FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleHalfSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                // The lower bar is inset by 0.04·Width at both ends, so for a 100-wide view it
                // runs from x 4 to 96.
                final float RoundRectWidth = Width - OffsetX - OffsetX;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;
                // Reflects the top bar's top edge about the vertical middle: 19 becomes 100 − 19 −
                // 14 = 67. The bar then spans y 67–81, as far from the bottom as the first bar is
                // from the top.
                OffsetY = Height - OffsetY - RoundRectHeight;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }

            }
        }
    }

    /**
     * Shuffle icon: one arrow along the horizontal middle turned 45° about the centre, plus a copy
     * turned a further −90°, so the two arrows cross at right angles at the centre.
     */
    public static class AnimationButtonForShuffle implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;
            // Both are angles in degrees passed to Matrix.setRotate below.
            float Lean = 45;
            float H = -90;

            path.reset();

            final float FinalRoundTriangleSize = Width * 0.4f;
            final float FinalRoundTriangleHalfSize = FinalRoundTriangleSize * 0.5f;
            final float RoundTriangleScale = FinalRoundTriangleSize / Width;

            Path RightRoundTriangle = new Path();
            DrawPathForRoundTriangle.Run(RightRoundTriangle, Width, Height);
            Matrix matrix = new Matrix();
            matrix.setRotate(180, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            matrix.reset();
            matrix.setScale(RoundTriangleScale, RoundTriangleScale, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            // Offset (0.42·Width, 0): in the 100×100 example the scaled right-pointing arrowhead
            // moves from x 35.4–70 to 77.4–112, keeping its vertical middle at CenterY.
            path.addPath(RightRoundTriangle, 0 - FinalRoundTriangleHalfSize * 0.2f + CenterX - FinalRoundTriangleHalfSize * 0.2f, 0);

            {
                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX = CenterX;
                OffsetY = CenterY;

                // The bar runs from x 0 to Width − 0.08·Width, which is 92, centred on CenterY, so
                // its right cap lies inside the arrowhead.
                final float RoundRectWidth = Width - FinalRoundTriangleHalfSize * 0.2f * 2;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;
                OffsetX -= OffsetX;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }

                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                // The 45° turn is applied to the finished arrow before the copy is taken, so the
                // copy starts at 45° and its −90° turn leaves it at −45°. Since positive setRotate
                // angles turn clockwise on a y-down screen, the original ends up pointing
                // down-right and the copy up-right.
                matrix.reset();
                matrix.setRotate(Lean, CenterX, CenterY);
                path.transform(matrix);

                Path ClonePath = new Path(path);
                matrix.reset();
                matrix.setRotate(H, CenterX, CenterY);
                ClonePath.transform(matrix);
                path.addPath(ClonePath);
            }
        }
    }

    /**
     * Repeat-one icon: a shorter top arrow pointing right, a short vertical bar to its right
     * centred on that arrow's line, and a bottom bar ending in a left-pointing arrowhead.
     */
    public static class AnimationButtonForSingleTrackLoop implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            final float CenterX = Width * 0.5f;
            final float CenterY = Height * 0.5f;

            path.reset();

            final float FinalRoundTriangleSize = Width * 0.4f;
            final float FinalRoundTriangleHalfSize = FinalRoundTriangleSize * 0.5f;
            final float RoundTriangleScale = FinalRoundTriangleSize / Width;

            Path RightRoundTriangle = new Path();
            DrawPathForRoundTriangle.Run(RightRoundTriangle, Width, Height);
            Matrix matrix = new Matrix();
            matrix.setRotate(180, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            matrix.reset();
            matrix.setScale(RoundTriangleScale, RoundTriangleScale, CenterX, CenterY);
            RightRoundTriangle.transform(matrix);
            // Offset (−0.06·Width, 0.26·Width − CenterY): in the 100×100 example the arrowhead
            // sits at x 29.4–64, y 6–46. That is further left than in the repeat-all icon, leaving
            // room for the vertical bar.
            path.addPath(RightRoundTriangle, 0 + FinalRoundTriangleHalfSize * 0.2f - FinalRoundTriangleSize + CenterX - FinalRoundTriangleHalfSize, -CenterY + FinalRoundTriangleHalfSize * 0.3f + FinalRoundTriangleHalfSize);

            // 上方横线的中心Y坐标，竖线以此为中心
            float LineCenterY = 0;

            {
                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX = FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleHalfSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                // Shortened by a further 0.4·Width: 40 long in the example, from x 4 to 44, so it
                // ends inside the arrowhead.
                final float RoundRectWidth = Width - FinalRoundTriangleHalfSize - FinalRoundTriangleSize;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        // Assigned inside the left-cap block, so this block must run before the
                        // vertical-bar block reads it; in the example it is 26.
                        LineCenterY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, LineCenterY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // Width / 12 is integer division, 8 for a 100-wide view. The bar is 0.32·Width
                // tall, 32 here.
                final float RoundRectWidth = Width / 12;
                final float RoundRectHeight = FinalRoundTriangleSize * 0.8f;
                final float RoundRectHalfWidth = RoundRectWidth * 0.5f;

                // x is Width − 0.2·Width + RoundRectWidth − half, which is 84 in the example. The
                // bar spans x 84–92 and y 10–42 around LineCenterY 26, with caps of radius 4 at
                // the top and bottom.
                OffsetX = Width - FinalRoundTriangleHalfSize + RoundRectWidth;
                OffsetX -= RoundRectHalfWidth;

                OffsetY = LineCenterY - RoundRectHeight * 0.5f;

                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfWidth;
                        final float CircleX = RoundRectLeft + (RoundRectRight - RoundRectLeft) * 0.5f;
                        final float CircleY = RoundRectTop;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfWidth;
                        final float CircleX = RoundRectLeft + (RoundRectRight - RoundRectLeft) * 0.5f;
                        final float CircleY = RoundRectBottom;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // The bottom bar starts at 0.16·Width (16) and is 0.76·Width long, ending at 92.
                // Its top is reflected as in the list icon, giving y 67–81 with its centre at 74.
                OffsetX = FinalRoundTriangleHalfSize - FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleHalfSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                final float RoundRectWidth = Width - FinalRoundTriangleHalfSize - FinalRoundTriangleHalfSize * 0.2f;
                final float RoundRectHeight = Height / 7;
                final float RoundRectHalfHeight = RoundRectHeight * 0.5f;

                OffsetY -= RoundRectHalfHeight;
                OffsetY = Height - OffsetY - RoundRectHeight;


                {
                    final float RoundRectLeft = OffsetX + 0;
                    final float RoundRectTop = OffsetY + 0;
                    final float RoundRectRight = OffsetX + RoundRectWidth;
                    final float RoundRectBottom = OffsetY + RoundRectHeight;

                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectLeft;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    {
                        final float CircularR = RoundRectHalfHeight;
                        final float CircleX = RoundRectRight;
                        final float CircleY = RoundRectTop + (RoundRectBottom - RoundRectTop) * 0.5f;
                        path.addCircle(CircleX, CircleY, CircularR, Path.Direction.CW);
                    }
                    path.addRect(RoundRectLeft, RoundRectTop, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                }
            }

            {
                float OffsetX = 0;
                float OffsetY = 0;

                // Offsets for the unrotated arrowhead: x becomes −0.04·Width − CenterX + 0.2·Width
                // and y becomes CenterY − 0.46·Width + 0.2·Width, which is (−34, 24) in the
                // example.
                OffsetX = -FinalRoundTriangleHalfSize * 0.2f;
                OffsetY = FinalRoundTriangleSize;
                OffsetY += FinalRoundTriangleHalfSize * 0.3f;

                OffsetX = OffsetX - CenterX + FinalRoundTriangleHalfSize;
                OffsetY = CenterY - OffsetY + FinalRoundTriangleHalfSize;


                // This triangle is only scaled about the centre, not turned, so its tip points
                // left. Scaled, it spans x 30–64.6 and y 30–70; after the offset it spans x
                // −4–30.6 and y 54–94, centred on the bottom bar's line at 74.
                Path LeftRoundTriangle = new Path();
                DrawPathForRoundTriangle.Run(LeftRoundTriangle, Width, Height);
                {
                    Matrix ScaleMatrix = new Matrix();
                    ScaleMatrix.reset();
                    ScaleMatrix.setScale(RoundTriangleScale, RoundTriangleScale, CenterX, CenterY);
                    LeftRoundTriangle.transform(ScaleMatrix);
                }
                path.addPath(LeftRoundTriangle, 0 + OffsetX, OffsetY);
            }
        }
    }

    /**
     * Sort icon: a tall rounded bar on the left and three rounded rows to its right, each row
     * shorter than the one above.
     */
    public static class AnimationButtonForSortMethod implements AnimationButton.OnDrawPath {
        @Override
        public void Run(View view, final Path path, final int Width, final int Height) {
            // The unit is min(Width, Height)/12; for a 120×120 view CircularR is 10 and
            // CircularSize is 20.
            final float CircularR = Math.min(Width, Height) / 12.0f;
            final float CircularSize = CircularR * 2;
            final float CenterY = Height * 0.5f;
            {
                path.reset();

                float OffsetX = 0;
                float OffsetY = 0;

                OffsetX += CircularR;
                {
                    // Left bar: caps of radius CircularR at y = Space + CircularR and y = Height −
                    // CircularR − Space, where Space is 0.6·CircularR, joined by a rectangle
                    // CircularSize wide from x 0. In the example the caps are at y 16 and 104 and
                    // the rectangle spans x 0–20.
                    final float Space = CircularR * 0.6f;
                    OffsetY = Space + CircularR;
                    path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                    OffsetY = Height - CircularR - Space;
                    path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);

                    {
                        OffsetX = 0;
                        {
                            OffsetY = Space + CircularR;
                            final float RoundRectBottom = Height - CircularR - Space;
                            path.addRect(OffsetX, OffsetY, OffsetX + CircularSize, RoundRectBottom, Path.Direction.CW);
                        }
                    }
                }
                {
                    // Top row: centre line at y = 2·CircularR, from x = 2·CircularSize to Width −
                    // CircularR. In the example the caps are at (40, 20) and (110, 20) and the
                    // rectangle spans y 10–30.
                    final float RectHeight = CircularR * 1.0f;
                    OffsetX = CircularSize + CircularSize;
                    OffsetY = CircularR + CircularR;
                    path.addCircle(OffsetX, OffsetY, RectHeight, Path.Direction.CW);
                    OffsetX = Width - CircularR;
                    OffsetY = CircularR + CircularR;
                    path.addCircle(OffsetX, OffsetY, RectHeight, Path.Direction.CW);

                    {
                        OffsetX = CircularSize + CircularSize;
                        OffsetY = CircularR + CircularR - RectHeight;
                        {
                            final float RoundRectRight = Width - CircularR;
                            final float RoundRectBottom = OffsetY + RectHeight * 2;
                            path.addRect(OffsetX, OffsetY, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                        }
                    }
                }

                {
                    // 每一行比上一行缩短一段
                    int ReducedWidth = (int) (Width - (CircularSize + CircularR));
                    // Middle row on CenterY; its right cap sits at ReducedWidth − CircularR, where
                    // ReducedWidth is Width − 3·CircularR truncated to int. In the example the
                    // right cap is at 80 and the rectangle spans x 40–80, y 50–70.
                    OffsetX = CircularSize + CircularSize;
                    OffsetY = CenterY;
                    path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                    OffsetX = ReducedWidth - CircularR;
                    OffsetY = CenterY;
                    path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);


                    {
                        OffsetX = CircularSize + CircularSize;
                        OffsetY = CenterY - CircularR;
                        {
                            final float RoundRectRight = ReducedWidth - CircularR;
                            final float RoundRectBottom = OffsetY + CircularSize;
                            path.addRect(OffsetX, OffsetY, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                        }
                    }

                    {
                        // Another 3·CircularR is subtracted, again truncated to int, and the row's
                        // centre is Height − 2·CircularR. In the example the caps are at (40, 100)
                        // and (50, 100) and the rectangle spans y 90–110.
                        ReducedWidth = (int) (ReducedWidth - (CircularSize + CircularR));
                        OffsetX = CircularSize + CircularSize;
                        OffsetY = Height - CircularR - CircularR;
                        path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);
                        OffsetX = ReducedWidth - CircularR;
                        OffsetY = Height - CircularR - CircularR;
                        path.addCircle(OffsetX, OffsetY, CircularR, Path.Direction.CW);


                        {
                            OffsetX = CircularSize + CircularSize;
                            OffsetY = Height - CircularSize - CircularR;
                            {
                                final float RoundRectRight = ReducedWidth - CircularR;
                                final float RoundRectBottom = OffsetY + CircularSize;
                                path.addRect(OffsetX, OffsetY, RoundRectRight, RoundRectBottom, Path.Direction.CW);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Each factory call constructs a new object and none is cached, so two calls never return the
     * same instance.
     */
    public AnimationButtonForAdd GetAnimationButtonForAdd() {
        return new AnimationButtonForAdd();
    }

    public AnimationButtonForReduce GetAnimationButtonForReduce() {
        return new AnimationButtonForReduce();
    }

    /**
     * Returns the Canvas-based magnifier, the only class here that implements OnCanvasDraw instead
     * of OnDrawPath.
     */
    public AnimationButtonForSearch GetAnimationButtonForSearch() {
        return new AnimationButtonForSearch();
    }

    public AnimationButtonForListLoop GetAnimationButtonForListLoop() {
        return new AnimationButtonForListLoop();
    }

    public AnimationButtonForList GetAnimationButtonForList() {
        return new AnimationButtonForList();
    }

    public AnimationButtonForSingleTrackLoop GetAnimationButtonForSingleTrackLoop() {
        return new AnimationButtonForSingleTrackLoop();
    }

    public AnimationButtonForShuffle GetAnimationButtonForShuffle() {
        return new AnimationButtonForShuffle();
    }

    public AnimationButtonForSortMethod GetAnimationButtonForSortMethod() {
        return new AnimationButtonForSortMethod();
    }

    public AnimationButtonForMenu GetAnimationButtonForMenu() {
        return new AnimationButtonForMenu();
    }


    public AnimationButtonForHorizontalMenu GetAnimationButtonForHorizontalMenu() {
        return new AnimationButtonForHorizontalMenu();
    }

    /**
     * The returned object draws the full-size rounded triangle through its own copy of the
     * geometry.
     */
    public AnimationButtonForBack GetAnimationButtonForBack() {
        return new AnimationButtonForBack();
    }
}
