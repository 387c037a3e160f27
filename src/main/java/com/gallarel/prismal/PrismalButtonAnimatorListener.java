/*
 * Forwards each ValueAnimator frame to one of two static PrismalButton handlers, chosen by a type
 * code fixed at construction.
 */
package com.gallarel.prismal;

import android.animation.ValueAnimator;

public final class PrismalButtonAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final int type;
    public final PrismalButton button;

    public PrismalButtonAnimatorListener(PrismalButton button, int type) {
        this.type = type;
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only 0 picks the primary handler; any other value goes to the secondary one.
        switch (type) {
            case 0 -> PrismalButton.onPrimaryAnimationUpdate(button, animation);
            default -> PrismalButton.onSecondaryAnimationUpdate(button, animation);
        }
    }
}
