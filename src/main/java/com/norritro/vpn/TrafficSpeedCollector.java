/*
 * Receives speed samples from a flow and writes the upload and download rates, formatted by
 * FirstFragment, into the fragment's two speed text views.
 */
package com.norritro.vpn;

import android.widget.TextView;

import com.norritro.vpn.databinding.FragmentFirstBinding;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class TrafficSpeedCollector implements FlowCollector {
    public final FirstFragment fragment;

    public TrafficSpeedCollector(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        VpnStateManager.TrafficData trafficData = (VpnStateManager.TrafficData) value;
        FirstFragment fragment = this.fragment;
        // Returns without touching views when the fragment is detached or its binding is null;
        // every path returns Unit to the flow.
        if (!fragment.isAdded() || fragment._binding == null) {
            return Unit.INSTANCE;
        }
        FragmentFirstBinding binding = fragment._binding;
        TextView uploadTextView = binding != null ? binding.uploadSpeed : null;
        if (uploadTextView != null) {
            uploadTextView.setText(fragment.formatSpeed(trafficData.getUploadSpeed()));
        }
        // The binding is read again and each view null-checked separately, so a missing view skips
        // only its own text.
        FragmentFirstBinding binding2 = fragment._binding;
        TextView downloadTextView = binding2 != null ? binding2.downloadSpeed : null;
        if (downloadTextView != null) {
            downloadTextView.setText(fragment.formatSpeed(trafficData.getDownloadSpeed()));
        }
        return Unit.INSTANCE;
    }
}
