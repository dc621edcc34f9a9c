/*
 * Builds the Z-axis press animation for a button as a StateListAnimator with three entries:
 * pressed and enabled, enabled only, and any other state. The four-argument overload does the
 * building. The Context overload supplies fixed defaults (100 ms duration, 100 ms return delay, 4
 * dp and 2 dp converted by TypedValueHelper.dp2px) and delegates to it. Every ObjectAnimator is
 * created without a target, so the result is meant to be attached to a view, which then becomes
 * the target of each animation.
 */
package UI.Helpers;

import UI.Core.Units.TypedValueHelper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;

public class StateListAnimatorHelper {

    /**
     * Формирует стандартный StateListAnimator для кнапки
     * @param PressedAnimationDuration Длительность анимации нажатия кнопки
     * @param ButtonPressedZMaterial Значение translationZ кнопки при нажатии
     * @param ButtonElevationMaterial Значение подъёма кнопки над поверхностью
     * @param ButtonPressedAnimationDelay Задержка перед возвратом translationZ после нажатия
     * @return StateListAnimator
     */
    public static StateListAnimator CreateStateListAnimator(int PressedAnimationDuration,
                                                            float ButtonPressedZMaterial,
                                                            float ButtonElevationMaterial,
                                                            int ButtonPressedAnimationDelay) {
        StateListAnimator _StateListAnimator;
        AnimatorSet PressedAnimatorSet;
        AnimatorSet BaseStateAnimatorSet;
        AnimatorSet DefaultAnimatorSet;
        ObjectAnimator TranslationZPressed;
        ObjectAnimator ElevationPressed;
        ObjectAnimator TranslationZBaseState;
        ObjectAnimator ElevationBaseState;
        ObjectAnimator TranslationZDefault;
        ObjectAnimator ElevationDefault;
        _StateListAnimator = new StateListAnimator();
        PressedAnimatorSet = new AnimatorSet();
        // A single value makes each animator run from the view's current property value to this
        // one, so a transition that interrupts another starts from wherever the view is.
        TranslationZPressed = ObjectAnimator.ofFloat(null, "translationZ", new float[] {ButtonPressedZMaterial});
        ElevationPressed = ObjectAnimator.ofFloat(null, "elevation", new float[] {ButtonElevationMaterial});
        PressedAnimatorSet.playTogether(TranslationZPressed, ElevationPressed);
        PressedAnimatorSet.setDuration(PressedAnimationDuration);
        BaseStateAnimatorSet = new AnimatorSet();
        TranslationZBaseState = ObjectAnimator.ofFloat(null, "translationZ", new float[] {0});
        ElevationBaseState = ObjectAnimator.ofFloat(null, "elevation", new float[] {ButtonElevationMaterial});
        // The delay applies only to the translationZ drop. The set's duration below overrides
        // child durations but not start delays, so with the defaults the view starts sinking after
        // 100 ms and finishes at 200 ms, while elevation settles within 100 ms.
        TranslationZBaseState.setStartDelay(ButtonPressedAnimationDelay);
        BaseStateAnimatorSet.playTogether(TranslationZBaseState, ElevationBaseState);
        BaseStateAnimatorSet.setDuration(PressedAnimationDuration);
        DefaultAnimatorSet = new AnimatorSet();
        TranslationZDefault = ObjectAnimator.ofFloat(null, "translationZ", new float[] {0});
        ElevationDefault = ObjectAnimator.ofFloat(null, "elevation", new float[] {0});
        // No duration is set on this set, so its animators keep their own default length.
        DefaultAnimatorSet.playTogether(TranslationZDefault, ElevationDefault);
        // Entries are matched in the order added and the first match wins. The pressed entry must
        // therefore come before the enabled-only one, which would also match a pressed view.
        _StateListAnimator.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, PressedAnimatorSet);
        _StateListAnimator.addState(new int[] {android.R.attr.state_enabled}, BaseStateAnimatorSet);
        // The empty state set matches every state, so it must stay last; it catches disabled views
        // and drops both values to 0.
        _StateListAnimator.addState(new int[] {}, DefaultAnimatorSet);
        return _StateListAnimator;
    }

    /**
     * Формирует стандартный StateListAnimator для кнапки.
     * Использует значения по-умолчанию.
     * @param _Context Контекст
     * @return StateListAnimator
     */
    public static StateListAnimator CreateStateListAnimator(Context _Context) {
        StateListAnimator _StateListAnimator;
        int PressedAnimationDuration;
        float ButtonPressedZMaterial = 0;
        float ButtonElevationMaterial = 0;
        int ButtonPressedAnimationDelay = 100;
        PressedAnimationDuration = 100;
        ButtonPressedZMaterial = TypedValueHelper.dp2px(_Context, 4);
        ButtonElevationMaterial = TypedValueHelper.dp2px(_Context, 2);
        _StateListAnimator = CreateStateListAnimator(PressedAnimationDuration, ButtonPressedZMaterial, ButtonElevationMaterial, ButtonPressedAnimationDelay);
        return _StateListAnimator;
    }
}
