/*
 * Binds a fixed node list to item_node_select rows: flag, name, recommend tag, a colored latency
 * looked up in latencyMap, and a check mark on the node whose id equals selectedId. Each row gets
 * a NodeSelectClickListener built from the adapter, the node and the latency shown, and
 * dispatchItemClick is the public route from outside the class to the private onItemClick
 * callback, which then receives that same node and latency.
 */
package com.norritro.vpn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 节点列表适配器
 * @param nodes 节点列表
 * @param selectedId 当前选中的节点 ID
 * @param latencyMap 延迟结果缓存（nodeId → 毫秒数）
 * @param onItemClick 点击回调
 */
class NodeAdapter(
    private val nodes: List<NodeSummary>,
    val selectedId: Int,
    private val latencyMap: Map<Int, Int>,
    private val onItemClick: (NodeSummary, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = nodes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates NodeSelectViewHolder, so this cast holds.
        val vh = holder as NodeSelectViewHolder
        val node = nodes[position]

        // 国旗
        vh.tvFlag.text = CountryFlags.getFlagEmoji(node.country)

        // 节点名
        vh.tvNodeName.text = node.name

        // 推荐标签
        vh.tvRecommend.visibility = if (node.isRecommend) View.VISIBLE else View.GONE

        // 延迟显示
        val latency = latencyMap[node.id] ?: 0
        // A missing map entry, zero or a negative value all render as "--" in gray.
        if (latency <= 0) {
            vh.tvLatency.text = "--"
            vh.tvLatency.setTextColor(ContextCompat.getColor(vh.itemView.context, android.R.color.darker_gray))
        } else {
            vh.tvLatency.text = "${latency}ms"
            // Thresholds: under 60 ms green, 60 to 119 orange, 120 and up red; e.g. 85 ms shows
            // "85ms" in orange.
            val colorRes = when {
                latency < 60  -> android.R.color.holo_green_dark
                latency < 120 -> android.R.color.holo_orange_dark
                else          -> android.R.color.holo_red_dark
            }
            vh.tvLatency.setTextColor(ContextCompat.getColor(vh.itemView.context, colorRes))
        }

        // 选中标记
        vh.ivCheck.visibility = if (node.id == selectedId) View.VISIBLE else View.GONE

        // A fresh listener per bind captures this row's node and latency, so a recycled view never
        // clicks through to the node it showed before; latency is 0 when the map had no entry.
        vh.itemView.setOnClickListener(NodeSelectClickListener(this, node, latency))
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_node_select, parent, false
        )
        return NodeSelectViewHolder(view)
    }

    companion object {
        /** 供 NodeSelectClickListener 调用的分发函数 */
        fun dispatchItemClick(adapter: NodeAdapter, node: NodeSummary, latency: Int) {
            adapter.onItemClick.invoke(node, latency)
        }
    }
}
