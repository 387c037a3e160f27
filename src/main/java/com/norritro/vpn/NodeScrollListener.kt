/*
 * A scroll listener that refreshes the bottom tab bar's background each time the node list
 * scrolls.
 */
package com.norritro.vpn

import androidx.recyclerview.widget.RecyclerView
import com.gallarel.prismal.PrismalTabBar

/** NodeFragment 列表滚动时刷新底部导航栏背景 */
class NodeScrollListener(
    private val fragment: NodeFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Runs on every scroll step. When the fragment is detached, activity is null and nothing
        // happens.
        fragment.activity?.findViewById<PrismalTabBar>(R.id.glassBottomNav)?.updateBackground()
    }
}
