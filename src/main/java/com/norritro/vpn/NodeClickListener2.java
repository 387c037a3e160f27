package com.norritro.vpn;

import android.view.View;

public final class NodeClickListener2 implements View.OnClickListener {
    public final NodeAdapter owner;
    public final NodeSummary item;
    public final int position;

    public NodeClickListener2(NodeAdapter owner, NodeSummary item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Passes the position captured at construction, not one looked up at click time.
        NodeAdapter.Companion.dispatchItemClick(owner, item, position);
    }
}
