/*
 * Routes a view click to one AppFilterActivity handler picked by an index fixed at construction,
 * so a single listener class can serve several views.
 */
package com.norritro.vpn;

import android.view.View;

public final class AppFilterClickListener implements View.OnClickListener {
    public final int index;
    public final AppFilterActivity activity;

    public AppFilterClickListener(AppFilterActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0 -> AppFilterActivity.onBackClick(this.activity, view);
            case 1 -> AppFilterActivity.onPermissionHintClick(this.activity, view);
            case 2 -> AppFilterActivity.onModeToggle(this.activity, view);
            case 3 -> AppFilterActivity.onSelectAll(this.activity, view);
            case 4 -> AppFilterActivity.onSelectNone(this.activity, view);
            // Any index outside 0 to 4, for example 5 or -1, falls through to save.
            default -> AppFilterActivity.onSave(this.activity, view);
        }
    }
}
