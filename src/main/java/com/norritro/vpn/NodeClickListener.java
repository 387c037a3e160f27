/*
 * One listener class serves four node-screen controls. The action code chosen at construction
 * selects which static NodeFragment handler receives the fragment and the clicked view.
 */
package com.norritro.vpn;

import android.view.View;

public final class NodeClickListener implements View.OnClickListener {
    public final int action;
    public final NodeFragment fragment;

    public NodeClickListener(NodeFragment nodeFragment, int i) {
        this.action = i;
        this.fragment = nodeFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                NodeFragment.onRecommendTabClick(fragment, view);
                return;
            case 1:
                NodeFragment.onAllTabClick(fragment, view);
                return;
            case 2:
                NodeFragment.onRefreshClick(fragment, view);
                return;
            // Any action other than 0, 1 or 2, including negative values, falls through to the
            // smart-recommend handler.
            default:
                NodeFragment.onSmartRecommendClick(fragment, view);
                return;
        }
    }
}
