package com.norritro.vpn;

import android.view.View;

public final class NodeSelectClickListener implements View.OnClickListener {
    public final NodeAdapter owner;
    public final NodeSummary item;
    public final int latency;

    public NodeSelectClickListener(NodeAdapter owner, NodeSummary item, int latency) {
        this.owner = owner;
        this.item = item;
        this.latency = latency;
    }

    @Override
    public final void onClick(View v) {
        // Passes the latency captured at construction, not one looked up at click time.
        NodeAdapter.Companion.dispatchItemClick(owner, item, latency);
    }
}
