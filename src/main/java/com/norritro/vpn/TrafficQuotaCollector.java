/*
 * Receives traffic quota updates from a flow and feeds them to FirstFragment, caching the totals
 * on the fragment and then refreshing its package display and exceeded dialog.
 */
package com.norritro.vpn;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class TrafficQuotaCollector implements FlowCollector {
    public final FirstFragment fragment;

    public TrafficQuotaCollector(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        VpnStateManager.TrafficQuotaData quotaData = (VpnStateManager.TrafficQuotaData) value;
        FirstFragment fragment = this.fragment;
        // Drops the update while the fragment is detached or its binding is null, so no view is
        // touched after it is gone.
        if (!fragment.isAdded() || fragment._binding == null) {
            return Unit.INSTANCE;
        }

        // Used traffic is upload plus download, e.g. 300 plus 700 bytes gives 1000, passed on
        // beside the limit.
        long usedBytes = quotaData.getUploadBytes() + quotaData.getDownloadBytes();
        fragment.currentUsedBytes = usedBytes;
        fragment.currentTotalBytesLimit = quotaData.getTotalBytesLimit();
        fragment.currentTrafficExceeded = quotaData.getTrafficExceeded();

        fragment.updatePackageTrafficDisplay(usedBytes, quotaData.getTotalBytesLimit(), quotaData.getTrafficExceeded());
        fragment.maybeShowTrafficExceededDialog(quotaData.getTrafficExceeded());
        return Unit.INSTANCE;
    }
}
