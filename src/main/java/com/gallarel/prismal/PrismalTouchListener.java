/*
 * Routes touch events to the static handleTouch of the widget class matching a fixed type code,
 * and returns its result as the consumed flag that Android's touch dispatch expects.
 */
package com.gallarel.prismal;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class PrismalTouchListener implements View.OnTouchListener {
    public final int type;
    public final FrameLayout target;

    public PrismalTouchListener(FrameLayout target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any code other than 0 and 1 is treated as a slider; target must be of the matching class
        // or the cast throws.
        return switch (type) {
            case 0 -> PrismalButton.handleTouch((PrismalButton) target, view, event);
            case 1 -> PrismalIconButton.handleTouch((PrismalIconButton) target, view, event);
            default -> PrismalSlider.handleTouch((PrismalSlider) target, view, event);
        };
    }
}
