/*
 * Shows a list of servers with Recommend and All tabs, a search box, a smart-recommend button and
 * a refresh button. onViewCreated first reads the saved selection and wires each control.
 * loadServers then reads the cached servers off the main thread into allServers. applyNodeState
 * and filterServers build the visible list from allServers, currentTab, the search query, cached
 * latencies and selectedServerId, and submit it to nodeAdapter. A chosen id is stored through
 * saveSelectedServer in the vpn_prefs preferences.
 */
package com.norritro.vpn

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norritro.vpn.databinding.FragmentNodeBinding
import com.gallarel.prismal.PrismalTabBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NodeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws once this is null, so use
     * it only while the view exists.
     */
    internal var _binding: FragmentNodeBinding? = null
    internal val binding get() = _binding!!
    /**
     * Holds TAB_RECOMMEND or TAB_ALL, starts on the recommend tab, and drives both updateTabUI and
     * filterServers.
     */
    private var currentTab = TAB_RECOMMEND
    internal lateinit var nodeAdapter: NodeListAdapter
    /**
     * Every filter starts from this list; it stays empty until a cache read finishes.
     */
    internal var allServers: List<ServerConfig> = emptyList()
    /**
     * -1 means no selection was saved; filterServers compares it with each server id to set
     * isSelected.
     */
    internal var selectedServerId: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNodeBinding.bind(inflater.inflate(R.layout.fragment_node, container, false))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before the list is first built, so the saved server is marked from the start.
        selectedServerId = getSelectedServerId()

        setupRecyclerView()
        setupTabs()
        setupSearch()
        setupSmartRecommend()
        setupRefresh()
        binding.nodesList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Fades the activity's bottom bar to 0.08 alpha while the list is dragged or
                    // settling, and restores full opacity when it is idle; the safe call skips a
                    // missing view.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        requireActivity().findViewById<View>(
                            R.id.glassBottomNav
                        )?.alpha = 0.08f
                    } else {
                        requireActivity().findViewById<View>(
                            R.id.glassBottomNav
                        )?.alpha = 1f
                    }
                }
            }
        )

        // Runs after setupRecyclerView, because its coroutine ends in filterServers, which submits
        // to nodeAdapter.
        loadServers()
    }

    private fun loadServers() {
        // Tied to the view's lifecycle, so the coroutine is cancelled with the view. The loading
        // text shows and the list hides until the cache read returns.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.emptyText.text = getString(R.string.node_loading)
            binding.emptyText.visibility = View.VISIBLE
            binding.nodesList.visibility = View.GONE

            val servers = withContext(Dispatchers.IO) {
                RemoteConfigFetcher.getCachedServers(requireContext())
            }

            allServers = servers
            // Loaded: an empty list or a search with no hits says node_empty, not node_loading.
            binding.emptyText.text = getString(R.string.node_empty)
            applyNodeState()
            // Then refreshes the config (ConfigManager keeps its 10-minute cache) and shows the expired banner.
            loadNodes()
        }
    }

    internal fun applyNodeState() {
        // An empty list shows emptyText. Otherwise filterServers sets visibility from the filtered
        // result.
        if (allServers.isEmpty()) {
            binding.emptyText.visibility = View.VISIBLE
            binding.nodesList.visibility = View.GONE
            return
        }

        binding.emptyText.visibility = View.GONE
        binding.nodesList.visibility = View.VISIBLE
        filterServers()
    }

    private fun getSelectedServerId(): Int {
        val prefs = requireContext().getSharedPreferences(
            "vpn_prefs",
            Context.MODE_PRIVATE
        )
        // Uses the same file and key as saveSelectedServer and returns -1 when nothing is stored.
        return prefs.getInt("selected_server_id", -1)
    }

    internal fun saveSelectedServer(serverId: Int) {
        val prefs = requireContext().getSharedPreferences(
            "vpn_prefs",
            Context.MODE_PRIVATE
        )
        prefs.edit { putInt("selected_server_id", serverId) }
    }

    private fun setupRecyclerView() {
        // Must run before setupTabs and loadServers, which reach filterServers and need the
        // lateinit adapter.
        nodeAdapter = NodeListAdapter(ServerSelectLambda(this))
        binding.nodesList.layoutManager = LinearLayoutManager(requireContext())
        binding.nodesList.adapter = nodeAdapter
    }

    private fun setupTabs() {
        updateTabUI()
        binding.tabRecommendText.setOnClickListener {
            currentTab = TAB_RECOMMEND
            updateTabUI()
            filterServers()
        }
        binding.tabAllText.setOnClickListener {
            currentTab = TAB_ALL
            updateTabUI()
            filterServers()
        }
    }

    private fun setupSearch() {
        // Filters only when the keyboard action fires, not on each keystroke; returning true marks
        // the action as handled.
        binding.searchEdit.setOnEditorActionListener { _, _, _ ->
            val query = binding.searchEdit.text.toString().trim()
            filterServers(query)
            true
        }
    }

    private fun setupSmartRecommend() {
        binding.smartRecommendLayout.setOnClickListener { pickRecommended() }
    }

    /** The smart-recommend click. */
    private fun pickRecommended() {
        if (allServers.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.node_no_available), Toast.LENGTH_SHORT).show()
            return
        }
        // Recommended servers are preferred, with all servers as the fallback. Ranking example:
        // latencies 120, 0 and 80 become 120, Int.MAX_VALUE and 80, so the 80 ms server wins; when
        // none is measured all tie and the first is picked.
        val availableServers = allServers.filter { it.is_recommend }.ifEmpty { allServers }
        // Servers without a measured latency are ranked last
        val recommended = availableServers.minByOrNull { getCachedLatency(it.id).let { lat -> if (lat > 0) lat else Int.MAX_VALUE } }
            ?: availableServers.first()
        // The choice is stored, mirrored in the field filterServers reads, and pushed to the
        // adapter.
        saveSelectedServer(recommended.id)
        selectedServerId = recommended.id
        nodeAdapter.setSelectedServerId(recommended.id)
        Toast.makeText(requireContext(), getString(R.string.node_random_selected, recommended.name), Toast.LENGTH_SHORT).show()
        viewLifecycleOwner.lifecycleScope.launch {
            delay(POP_BACK_DELAY_TICKS * 50L)
            parentFragmentManager.popBackStack()
        }
    }

    private fun setupRefresh() {
        binding.refreshText.setOnClickListener { refreshNodes() }
    }

    /** The refresh click: reloads the cached node list. */
    private fun refreshNodes() {
        // The button is disabled so taps cannot start overlapping refreshes; it is re-enabled at
        // the end of the coroutine.
        binding.refreshText.isEnabled = false
        binding.refreshText.text = getString(R.string.node_refreshing)
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1_000)

            val servers = withContext(Dispatchers.IO) {
                RemoteConfigFetcher.getCachedServers(requireContext())
            }
            allServers = servers
            // Rebuilds the list for the current tab with an empty search query.
            applyNodeState()

            binding.refreshText.text = getString(R.string.node_refresh)
            binding.refreshText.isEnabled = true
        }
    }

    private fun updateTabUI() {
        // The active tab gets on_primary text over bg_tab_selected; the other tab gets
        // text_secondary over bg_tab_unselected.
        val selectedColor = ContextCompat.getColor(requireContext(), R.color.on_primary)
        val unselectedColor = ContextCompat.getColor(requireContext(), R.color.text_secondary)
        val selectedDrawable = R.drawable.bg_tab_selected
        val unselectedDrawable = R.drawable.bg_tab_unselected
        binding.tabRecommendText.setTextColor(if (currentTab == TAB_RECOMMEND) selectedColor else unselectedColor)
        binding.tabRecommendText.setBackgroundResource(if (currentTab == TAB_RECOMMEND) selectedDrawable else unselectedDrawable)
        binding.tabAllText.setTextColor(if (currentTab == TAB_ALL) selectedColor else unselectedColor)
        binding.tabAllText.setBackgroundResource(if (currentTab == TAB_ALL) selectedDrawable else unselectedDrawable)
    }

    internal fun filterServers(query: String = "") {
        val tabFiltered = when (currentTab) {
            // If no server is recommended, this tab shows the first three servers, or fewer when
            // the list is shorter.
            TAB_RECOMMEND -> allServers.filter { it.is_recommend }.ifEmpty { allServers.take(3) }
            TAB_ALL -> allServers
            else -> allServers
        }

        val searchFiltered = tabFiltered.filter { server ->
            if (query.isEmpty()) return@filter true
            server.name.contains(query, ignoreCase = true) ||
            server.country.contains(query, ignoreCase = true) ||
            CountryFlags.getFlagEmoji(server.country).contains(query)
        }

        val nodeItems = searchFiltered.map { server ->
            val latency = getCachedLatency(server.id)
            NodeItem(server = server, latency = latency, isSelected = server.id == selectedServerId)
        }

        nodeAdapter.submitList(nodeItems)
        // Visibility follows the filtered list, so a tab or search with no hits shows emptyText
        // even when allServers has entries.
        if (nodeItems.isEmpty()) {
            binding.emptyText.visibility = View.VISIBLE
            binding.nodesList.visibility = View.GONE
        } else {
            binding.emptyText.visibility = View.GONE
            binding.nodesList.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume: the status bar gets home_backdrop_base, the navigation bar
        // becomes transparent, and bar icons are dark only outside night mode.
        activity?.window?.apply {
            statusBarColor = ContextCompat.getColor(requireContext(), R.color.home_backdrop_base)
            navigationBarColor = Color.TRANSPARENT
            val isDark = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val insetsController = WindowCompat.getInsetsController(this, decorView)
            insetsController.isAppearanceLightStatusBars = !isDark
            insetsController.isAppearanceLightNavigationBars = !isDark
            // Also resets the activity's root background and bottom bar colour; both lookups are
            // null-safe.
            activity?.findViewById<ConstraintLayout>(R.id.rootLayout)?.setBackgroundResource(R.drawable.bg_home_backdrop)
            activity?.findViewById<PrismalTabBar>(R.id.glassBottomNav)?.setContainerColor(ContextCompat.getColor(requireContext(), R.color.bottom_nav_bg))
        }
    }

    private fun getCachedLatency(serverId: Int): Int {
        // pickRecommended treats only values above 0 from here as measured.
        return NodeLatencyCache.getLatency(requireContext(), serverId)
    }

    companion object {
        /**
         * pickRecommended multiplies this by 50 ms: 4 gives a 200 ms wait before the back stack is
         * popped.
         */
        private const val POP_BACK_DELAY_TICKS = 4
        const val TAB_RECOMMEND = 0
        const val TAB_ALL = 1

        // Handlers that NodeClickListener dispatches to by action; each does what the listener of
        // the matching view does.
        @JvmStatic
        fun onRecommendTabClick(fragment: NodeFragment, view: View) = with(fragment) {
            // Does the same steps as the recommend tab listener in setupTabs, so a change to one
            // must be made in both.
            currentTab = TAB_RECOMMEND
            updateTabUI()
            filterServers()
        }

        @JvmStatic
        fun onAllTabClick(fragment: NodeFragment, view: View) = with(fragment) {
            currentTab = TAB_ALL
            updateTabUI()
            filterServers()
        }

        @JvmStatic
        fun onRefreshClick(fragment: NodeFragment, view: View) = fragment.refreshNodes()

        @JvmStatic
        fun onSmartRecommendClick(fragment: NodeFragment, view: View) = fragment.pickRecommended()
    }
}
