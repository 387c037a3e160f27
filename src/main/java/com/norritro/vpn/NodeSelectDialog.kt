/*
 * Builds the dialog's view from its arguments: the traffic panel is filled by showTraffic, and the
 * node list is a RecyclerView driven by NodeAdapter. Latencies are read once from NodeLatencyCache
 * when the view is created and handed to the adapter with the selected id. A tap sets a result on
 * parentFragmentManager and dismisses the dialog, so the caller must listen on that manager for
 * the result key.
 */
package com.norritro.vpn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norritro.vpn.databinding.DialogTrafficNodeBinding

/**
 * The home screen's node picker (dialog_traffic_node): the package traffic on top, the nodes
 * below. showNodeSelect (NodeSelectLauncher.kt) fills its arguments. A tapped node is handed back
 * as the fragment result "node_selected" {server_id, server_name, country, latency}.
 */
class NodeSelectDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogTrafficNodeBinding.inflate(inflater).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val nodes = (args.getSerializable("nodes") as? ArrayList<NodeSummary>) ?: arrayListOf()
        val selectedId = args.getInt("selected_id", -1)
        // Missing longs read as 0, which showTraffic treats as no limit.
        showTraffic(view, args.getLong("used_bytes"), args.getLong("total_bytes_limit"), args.getBoolean("traffic_exceeded"))

        ViewCompat.requireViewById<TextView>(view, Ids.tvDialogNodeCount).text = nodes.size.toString()
        // Read once, so latencies do not change while the dialog is open; duplicate ids keep the
        // last value.
        val latencies = nodes.associate { it.id to NodeLatencyCache.getLatency(requireContext(), it.id) }
        val list = ViewCompat.requireViewById<RecyclerView>(view, Ids.rvDialogNodes)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The latency comes from the adapter rather than being looked up again here.
        list.adapter = NodeAdapter(nodes, selectedId, latencies) { node, latency ->
            parentFragmentManager.setFragmentResult(
                "node_selected",
                bundleOf(
                    "server_id" to node.id,
                    "server_name" to node.name,
                    "country" to node.country,
                    "latency" to latency,
                )
            )
            // Dismissed after the result is set, so the listener receives it even though the
            // dialog is gone.
            dismiss()
        }
    }

    /** A limit of 0 or below means no limit: total and remaining show ∞. */
    private fun showTraffic(view: View, usedBytes: Long, totalBytesLimit: Long, exceeded: Boolean) {
        ViewCompat.requireViewById<TextView>(view, Ids.tvDialogUsedTraffic).text = VpnApiClient.formatBytes(usedBytes)
        val progress = ViewCompat.requireViewById<ProgressBar>(view, Ids.pbTrafficProgress)
        progress.max = 100
        if (totalBytesLimit > 0) {
            // Example: 3 GB used of a 4 GB limit gives 75; exceeded forces 100, and usage past the
            // limit is clamped to 100.
            val percent = if (exceeded) 100 else (usedBytes * 100 / totalBytesLimit).toInt().coerceIn(0, 100)
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogTotalTraffic).text = VpnApiClient.formatBytes(totalBytesLimit)
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogRemainingTraffic).text =
                VpnApiClient.formatBytes(maxOf(0L, totalBytesLimit - usedBytes))
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogTrafficPercent).text = "$percent%"
            progress.progress = percent
        } else {
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogTotalTraffic).text = "∞"
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogRemainingTraffic).text = "∞"
            ViewCompat.requireViewById<TextView>(view, Ids.tvDialogTrafficPercent).text = "--"
            progress.progress = 0
        }
    }
}
