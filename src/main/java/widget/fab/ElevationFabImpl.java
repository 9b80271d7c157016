/*
 * Drives the button's shadow with the platform elevation and a StateListAnimator on the view q.
 * j() builds one animator set per view state with createElevationAnimatorSet and installs the
 * result on q. f() fills the padding rect from the same two conditions that isElevationSuppressed
 * tests, and e() reports q's current elevation.
 */
package widget.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import java.util.ArrayList;

public final class ElevationFabImpl extends FloatingActionButtonImpl {

    public StateListAnimator elevationAnimator;

    protected ElevationFabImpl() {
        super(null, null);
    }

    @Override
    public final float e() {
        return q.getElevation();
    }

    @Override
    public final void g() {
    }

    @Override
    public final void i(int[] stateSet) {
    }

    /**
     * Because elevationAnimator starts null, the first call rebuilds only when q has no state list
     * animator at all; once another animator replaces ours on q, later calls leave it alone.
     */
    @Override
    public final void j(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        // Only rebuild while the view still uses the animator installed here
        if (q.getStateListAnimator() == elevationAnimator) {
            final View view = q;
            StateListAnimator stateListAnimator = new StateListAnimator();
            // Animate elevation and translationZ to our presets
            AnimatorSet pressedSetAnimator = createElevationAnimatorSet(elevation, pressedTranslationZ);
            // StateListAnimator uses the first entry whose state spec matches, so the order of
            // addState calls sets precedence: C with the pressed value first, then D, E and F with
            // the hovered/focused value.
            stateListAnimator.addState(FloatingActionButtonImpl.C, pressedSetAnimator);

            AnimatorSet hoveredSetAnimator = createElevationAnimatorSet(elevation, hoveredFocusedTranslationZ);
            stateListAnimator.addState(FloatingActionButtonImpl.D, hoveredSetAnimator);

            AnimatorSet focusedSetAnimator = createElevationAnimatorSet(elevation, hoveredFocusedTranslationZ);
            stateListAnimator.addState(FloatingActionButtonImpl.E, focusedSetAnimator);

            AnimatorSet enabledSetAnimator = createElevationAnimatorSet(elevation, hoveredFocusedTranslationZ);
            stateListAnimator.addState(FloatingActionButtonImpl.F, enabledSetAnimator);

            AnimatorSet restingSetAnimator = new AnimatorSet();
            ArrayList<Animator> restingAnimatorsList = new ArrayList<>();
            // Set elevation directly, then animate translationZ back to 0
            restingAnimatorsList.add(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0L));
            // On SDK 24 and lower an extra 100 ms step holds translationZ at its current value
            // before the drop to 0, so the resting transition takes 200 ms instead of 100 ms.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // On SDK 24 and lower, first animate translationZ from its current value
                restingAnimatorsList.add(
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ()).setDuration(100L));
            }
            restingAnimatorsList.add(
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0f).setDuration(100L));
            restingSetAnimator.playSequentially(restingAnimatorsList.toArray(new Animator[0]));
            restingSetAnimator.setInterpolator(FloatingActionButtonImpl.x);
            stateListAnimator.addState(FloatingActionButtonImpl.G, restingSetAnimator);

            AnimatorSet noShadowSetAnimator = createElevationAnimatorSet(0f, 0f);
            stateListAnimator.addState(FloatingActionButtonImpl.H, noShadowSetAnimator);

            // Remembering the new animator keeps the identity check above true on the next call.
            elevationAnimator = stateListAnimator;
            view.setStateListAnimator(stateListAnimator);
        }

        if (isElevationSuppressed()) {
            n();
            throw null;
        }
    }

    /**
     * Both animators start together: elevation jumps at once (duration 0) while translationZ moves
     * to the second argument over 100 ms with interpolator x. j() passes the pressed value through
     * this parameter too.
     */
    public final AnimatorSet createElevationAnimatorSet(float elevation, float hoveredFocusedTranslationZ) {
        final View view = q;
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0L))
                .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, hoveredFocusedTranslationZ).setDuration(100L));
        set.setInterpolator(FloatingActionButtonImpl.x);
        return set;
    }

    @Override
    public final void l() {
    }

    @Override
    public final void m() {
    }

    /**
     * Tests the same two conditions that select the first two branches of f().
     */
    public final boolean isElevationSuppressed() {
        return ((FloatingActionButton.b_2) r).this$0.j ||
                (b && q.getSizeDimension() < 0);
    }

    @Override
    public final void h() {
        n();
        throw null;
    }

    @Override
    public final void f(Rect rect) {
        if (((FloatingActionButton.b_2) r).this$0.j) {
            super.f(rect);
        } else if (b && q.getSizeDimension() < 0) {
            // A negative size dimension becomes positive padding, halved with integer division:
            // -10 gives 5 on every side, and -7 gives 3.
            final int padV = (0 - q.getSizeDimension()) / 2;
            rect.set(padV, padV, padV, padV);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }
}
