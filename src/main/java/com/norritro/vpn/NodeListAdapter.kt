/*
 * Shows server nodes in a RecyclerView with flag, name, recommendation badge, coloured latency and
 * a signal-bar strength indicator. submitList swaps the backing list and dispatches a DiffUtil
 * diff, while setSelectedServerId moves the check mark by rebinding only the affected rows. Row
 * clicks pass the bound Server to the supplied lambda.
 */
package com.norritro.vpn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * 服务器节点列表 Adapter (RecyclerView 版)
 */
class NodeListAdapter(
    private val onItemClick: ServerSelectLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only by submitList; an empty list shows no rows.
     */
    private var items = emptyList<NodeItem>()
    /**
     * Starts at -1, which marks no row unless some server has that id.
     */
    internal var selectedServerId: Int = -1

    fun setSelectedServerId(serverId: Int) {
        val old = selectedServerId
        selectedServerId = serverId
        // Repeating the same id does nothing; otherwise every row whose server id matches the old
        // or new id is rebound, e.g. moving from 3 to 7 refreshes only those rows.
        if (old != serverId) {
            items.forEachIndexed { index, item ->
                if (item.server.id == old || item.server.id == serverId) {
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_node_list, parent, false)
        return NodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as NodeViewHolder
        val item = items[position]
        val server = item.server
        val latency = item.latency
        val ctx = vh.itemView.context

        vh.tvFlag.text = CountryFlags.getFlagEmoji(server.country)
        vh.tvNodeName.text = server.name
        vh.tvRecommend.visibility = if (server.is_recommend) View.VISIBLE else View.GONE

        // Zero or negative latency is treated as unmeasured: the text shows dashes and all four
        // bars are hidden.
        if (latency <= 0) {
            vh.tvLatency.text = "--"
            vh.tvLatency.setTextColor(ContextCompat.getColor(ctx, R.color.text_subtitle))
            vh.vSignalBar1.visibility = View.INVISIBLE
            vh.vSignalBar2.visibility = View.INVISIBLE
            vh.vSignalBar3.visibility = View.INVISIBLE
            vh.vSignalBar4.visibility = View.INVISIBLE
        } else {
            vh.tvLatency.text = "${latency}ms"
            val latencyColor = when {
                latency < 60 -> ContextCompat.getColor(ctx, R.color.node_latency_green)
                latency < 120 -> ContextCompat.getColor(ctx, R.color.node_latency_orange)
                else -> ContextCompat.getColor(ctx, R.color.node_latency_red)
            }
            vh.tvLatency.setTextColor(latencyColor)

            val signalColor = when {
                latency < 60 -> ContextCompat.getColor(ctx, R.color.node_signal_bar_green)
                latency < 120 -> ContextCompat.getColor(ctx, R.color.node_signal_bar_orange)
                else -> ContextCompat.getColor(ctx, R.color.node_signal_bar_red)
            }
            vh.vSignalBar1.setBackgroundColor(signalColor)
            vh.vSignalBar2.setBackgroundColor(signalColor)
            vh.vSignalBar3.setBackgroundColor(signalColor)
            vh.vSignalBar4.setBackgroundColor(signalColor)

            // For example, 45ms gives green with four bars, 80ms orange with three, and 150ms red
            // with two; bars 1 and 2 show whenever latency is positive.
            val bars = when {
                latency < 60 -> 4
                latency < 120 -> 3
                else -> 2
            }
            vh.vSignalBar1.visibility = View.VISIBLE
            vh.vSignalBar2.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden bar's layout space.
            vh.vSignalBar3.visibility = if (bars >= 3) View.VISIBLE else View.INVISIBLE
            vh.vSignalBar4.visibility = if (bars >= 4) View.VISIBLE else View.INVISIBLE
        }

        vh.ivSelected.visibility = if (item.server.id == selectedServerId) View.VISIBLE else View.GONE
        // Set on every bind so a recycled view reports the server it currently shows.
        vh.itemView.setOnClickListener { onItemClick(server) }
    }

    fun submitList(newItems: List<NodeItem>) {
        val old = items
        items = newItems
        // detectMoves is false, so reordered items are dispatched as removals and insertions
        // rather than moves.
        DiffUtil.calculateDiff(ItemDiffCallback(old, newItems, this), false).dispatchUpdatesTo(this)
    }
}
