/*
 * Lists apps in a RecyclerView, and tapping a row adds or removes that app's package name in the
 * activity's selectedPackages set. The set lives only in the activity, so binding and
 * AppFilterDiffCallback both read it from there. updateItems replaces the list and lets DiffUtil
 * work out which rows changed.
 */
package com.norritro.vpn

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norritro.vpn.AppFilterActivity.AppInfo

/**
 * 应用过滤列表适配器
 */
class AppFilterAdapter(val activity: AppFilterActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = listOf<AppInfo>()

    fun updateItems(newItems: List<AppInfo>) {
        val oldItems = this.items
        this.items = newItems
        // The new list is stored before dispatch, so getItemCount and any binds during dispatch
        // see it. Passing false turns off move detection, so a reordered item shows as a removal
        // plus an insertion.
        DiffUtil.calculateDiff(
            AppFilterDiffCallback(
                oldItems = oldItems,
                newItems = newItems,
                activity = activity,
            ),
            false,
        ).dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as AppViewHolder
        val item = items[position]

        holder.icon.setImageDrawable(item.icon)
        holder.name.text = item.name
        holder.packageName.text = item.packageName
        holder.checkbox.setChecked(activity.selectedPackages.contains(item.packageName))

        // The listener is set again on each bind, so it acts on the item this row now shows. After
        // the toggle it re-reads the checkbox state from the set and calls updateAppCount.
        holder.itemView.setOnClickListener {
            val packageName = item.packageName
            if (activity.selectedPackages.contains(packageName)) {
                activity.selectedPackages.remove(packageName)
            } else {
                activity.selectedPackages.add(packageName)
            }
            holder.checkbox.isChecked = activity.selectedPackages.contains(packageName)
            activity.updateAppCount()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_app_filter, parent, false)
        return AppViewHolder(view)
    }
}
