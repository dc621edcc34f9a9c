package UI.Helpers;

import UI.Core.Units.TypedValueHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Builds background drawables in pixel units. Radii, insets and paddings are expected to be
 * converted to pixels already.
 */
public class DrawableHelper {

    /**
     * Создаёт простую закруглённую прямоугольную форму
     * @param Context - контекст приложения
     * @return Закруглённая форма
     */
    public static Drawable MakeRoundedRectangle(Context Context) {
        // The default fill is an ARGB value with alpha 0x2F and zero RGB, so it is a translucent
        // black. The corner radius is 28 dp converted to pixels.
        return MakeRoundedRectangle(
                Context,
                0x2F000000,
                TypedValueHelper.dp2px(Context, 28));
    }

    /**
     * Создаёт простую закруглённую прямоугольную форму
     * @param Context - контекст приложения
     * @param Color - цвет закруглённого прямоугольника (argb)
     * @param Radius - радиус закруглений
     * @return Закруглённая прямоугольная форма
     */
    public static Drawable MakeRoundedRectangle(Context Context, int Color, float Radius) {
        GradientDrawable MyGradientDrawable;
        MyGradientDrawable = new GradientDrawable();
        MyGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        MyGradientDrawable.setColor(Color);
        MyGradientDrawable.setCornerRadius(Radius);
        return (Drawable) MyGradientDrawable;
    }

    /**
     * Формирует стандартный Drawable для кнопки
     * @param ColorNormal Цвет кнопки в обычном состоянии (ARGB: #AARRGGBB)
     * @param ColorControlHighlight Цвет кнопки в нажатом состоянии (ARGB: #AARRGGBB)
     * @param CornerRadius Радиус закругления углов
     * @param InsetHorizontal Горизонтальный отступ кнопки
     * @param InsetVertical Вертикальный отступ кнопки
     * @param PaddingHorizontal Горизонтальный паддинг контента кнопки
     * @param PaddingVertical Вертикальный паддинг контента кнопки
     * @return Готовый Drawable
     */
    public static Drawable CreateButtonDrawable(int ColorNormal,
                                                int ColorControlHighlight,
                                                int CornerRadius,
                                                int InsetHorizontal,
                                                int InsetVertical,
                                                int PaddingHorizontal,
                                                int PaddingVertical) {
        // Each horizontal value is used for both left and right, and each vertical value for both
        // top and bottom. This applies to insets and paddings alike.
        return CreateButtonDrawable(ColorNormal, ColorControlHighlight, CornerRadius, InsetHorizontal, InsetVertical, InsetHorizontal, InsetVertical, PaddingHorizontal, PaddingVertical, PaddingHorizontal, PaddingVertical);
    }

    /**
     * Формирует стандартный Drawable для кнопки
     * @param ColorNormal Цвет кнопки в обычном состоянии (ARGB: #AARRGGBB).
     * @param ColorControlHighlight Цвет кнопки в нажатом состоянии (ARGB: #AARRGGBB).
     * @param CornerRadius Радиус закругления углов.
     * @param InsetLeft Левый отступ кнопки.
     * @param InsetTop Верхний отступ кнопки.
     * @param InsetRight Правый отступ кнопки.
     * @param InsetBottom Нижний отступ кнопки.
     * @return Готовый Drawable.
     */
    public static Drawable CreateButtonDrawable(int ColorNormal,
                                                int ColorControlHighlight,
                                                int CornerRadius,
                                                int InsetLeft,
                                                int InsetTop,
                                                int InsetRight,
                                                int InsetBottom,
                                                int PaddingLeft,
                                                int PaddingTop,
                                                int PaddingRight,
                                                int PaddingBottom) {
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so every
        // corner gets the same circular radius.
        float[] OuterR = new float[8];
        for (int I = 0; I < 8; I++) {
            OuterR[I] = CornerRadius;
        }
        // Null inner rect and inner radii give a filled shape with no hole.
        RoundRectShape RoundedRectShape = new RoundRectShape(OuterR, null, null);
        ShapeDrawable ShapeDrawable1 = new ShapeDrawable(RoundedRectShape);
        ShapeDrawable1.getPaint().setColor(ColorNormal);
        // The inset is added to this padding to give the content padding the view sees. For
        // example, an inset of 4 and a padding of 12 leave 16 pixels on that side.
        ShapeDrawable1.setPadding(
                PaddingLeft,
                PaddingTop,
                PaddingRight,
                PaddingBottom);
        // The insets shrink the visible shape inside the view bounds and leave a transparent
        // margin around it.
        InsetDrawable _InsetDrawable = new InsetDrawable(ShapeDrawable1, InsetLeft, InsetTop, InsetRight, InsetBottom);
        // With a null mask the ripple is bounded by the content layer, so it follows the inset
        // rounded shape. The highlight color is used for every state.
        RippleDrawable _RippleDrawable = new RippleDrawable(ColorStateList.valueOf(ColorControlHighlight), _InsetDrawable, null);
        return _RippleDrawable;
    }
}
