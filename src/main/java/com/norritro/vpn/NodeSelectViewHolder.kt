/*
 * Looks up the five row views once per holder, so NodeAdapter's bind step sets text and visibility
 * without repeated findViewById calls.
 */
package com.norritro.vpn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** 节点列表项 ViewHolder */
class NodeSelectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvFlag: TextView = itemView.findViewById(R.id.tvFlag)
    val tvNodeName: TextView = itemView.findViewById(R.id.tvNodeName)
    val tvRecommend: TextView = itemView.findViewById(R.id.tvRecommend)
    val tvLatency: TextView   = itemView.findViewById(R.id.tvLatency)
    val ivCheck: ImageView    = itemView.findViewById(R.id.ivCheck)
}
