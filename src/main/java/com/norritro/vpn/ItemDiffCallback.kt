/*
 * Feeds DiffUtil the old and new node lists, matching rows by server id and counting a row as
 * changed when its data differs or it moved into or out of the current selection.
 */
package com.norritro.vpn

import androidx.recyclerview.widget.DiffUtil

/**
 * 列表差异计算：选中状态变化也视为内容变化
 */
class ItemDiffCallback(
    private val oldList: List<NodeItem>,
    private val newList: List<NodeItem>,
    private val selection: NodeListAdapter
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].server.id == newList[newItemPosition].server.id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Equal data with a flipped selection flag still returns false, so the row is rebound and
        // its highlight updates.
        return oldItem == newItem &&
                (oldItem.server.id == selection.selectedServerId) ==
                (newItem.server.id == selection.selectedServerId)
    }
}
