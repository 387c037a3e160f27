/*
 * Handles a server picked in NodeFragment. It saves the id, updates the fragment field and the
 * adapter highlight, and shows a toast with the server's name. Then it runs nodePopBackCoroutine.
 */
package com.norritro.vpn

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * NodeFragment 选择服务器后的回调
 */
class ServerSelectLambda(
    private val fragment: NodeFragment,
) : (ServerConfig) -> Unit {
    override fun invoke(config: ServerConfig) {
        // 保存选中的node
        fragment.saveSelectedServer(config.id)
        fragment.selectedServerId = config.id
        fragment.nodeAdapter.setSelectedServerId(config.id)
        Toast.makeText(
            fragment.requireContext(),
            fragment.getString(StringRes.node_selected, config.name),
            Toast.LENGTH_SHORT,
        ).show()
        // The view lifecycle scope cancels this coroutine if the view is destroyed first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            nodePopBackCoroutine(fragment)
        }
    }
}
