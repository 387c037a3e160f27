/*
 * Debounces typing in the app filter search: each text change cancels the filter task held in the
 * activity's searchRunnable and posts a new one on the activity's searchHandler.
 */
package com.norritro.vpn;

import android.widget.SearchView;

// 搜索输入防抖：取消尚未执行的搜索，200ms 后执行新的搜索。
public final class AppFilterSearchListener implements SearchView.OnQueryTextListener {
    public final AppFilterActivity activity;

    public AppFilterSearchListener(AppFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        AppFilterActivity filterActivity = activity;
        Runnable pending = filterActivity.searchRunnable;
        if (pending != null) {
            filterActivity.searchHandler.removeCallbacks(pending);
        }
        // The lambda captures this change's text, so only the text typed last within the delay
        // reaches filterApps.
        Runnable run = () -> filterActivity.filterApps(newText);
        filterActivity.searchRunnable = run;
        filterActivity.searchHandler.postDelayed(run, 200L);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling, and filtering happens
        // only on text change.
        return false;
    }
}
