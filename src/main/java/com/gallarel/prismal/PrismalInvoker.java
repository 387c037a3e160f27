/*
 * Holds a deferred call as a type code, a receiver and an argument; invoke() routes it to one of
 * four static Prismal methods and returns that method's result.
 */
package com.gallarel.prismal;

import android.view.View;

import com.gallarel.prismal.filters.PrismalFilter;

public final class PrismalInvoker implements callbacks.Invokable {
    public final int type;
    public final Object receiver;
    public final Object argument;

    public PrismalInvoker(int type, Object receiver, Object argument) {
        this.type = type;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        // The casts run only here, so a receiver or argument of the wrong class throws
        // ClassCastException when invoked, not when constructed; any code other than 0, 1 or 2
        // reaches the icon-button branch.
        return switch (type) {
            case 0 -> PrismalButton.notifyClick((View.OnClickListener) receiver, (PrismalButton) argument);
            case 1 -> PrismalFrameLayout.applyFilter((PrismalFrameLayout) receiver, (PrismalFilter) argument);
            case 2 -> PrismalFrameLayout.notifyClick((View.OnClickListener) receiver, (PrismalFrameLayout) argument);
            default -> PrismalIconButton.notifyClick((View.OnClickListener) receiver, (PrismalIconButton) argument);
        };
    }
}
