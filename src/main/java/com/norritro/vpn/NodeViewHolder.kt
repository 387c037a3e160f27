/*
 * Holds the views of one node row so the adapter can bind them without repeated lookups. The row
 * shows the flag, the name, a recommended tag, the latency, a speed tag, four signal bars and a
 * selection mark. Each view is found once by id when the holder is created, and the layout must
 * contain every id or creation fails.
 */
package com.norritro.vpn

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class NodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFlag: TextView = itemView.findViewById(R.id.tvFlag)
        val tvNodeName: TextView = itemView.findViewById(R.id.tvNodeName)
        val tvRecommend: TextView = itemView.findViewById(R.id.tvRecommend)
        val tvLatency: TextView = itemView.findViewById(R.id.tvLatency)
        val tvSpeedTag: TextView = itemView.findViewById(R.id.tvSpeedTag)
        val llSignalBars: LinearLayout = itemView.findViewById(R.id.llSignalBars)
        val vSignalBar1: View = itemView.findViewById(R.id.vSignalBar1)
        val vSignalBar2: View = itemView.findViewById(R.id.vSignalBar2)
        val vSignalBar3: View = itemView.findViewById(R.id.vSignalBar3)
        val vSignalBar4: View = itemView.findViewById(R.id.vSignalBar4)
        val ivSelected: ImageView = itemView.findViewById(R.id.ivSelected)
    }
