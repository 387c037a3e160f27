/*
 * Lets the user choose which installed apps go on the VPN app filter list and whether that list is
 * used as a blacklist, a whitelist or not at all. onCreate binds the views, reads the saved mode
 * and package set into currentMode and selectedPackages, then starts loadInstalledAppList on the
 * IO dispatcher. Typing in the search box narrows allApps into filteredApps after a 200 ms pause
 * and pushes the result to the adapter. The button handlers live in the companion object and act
 * on the activity's shared fields through with(activity). Saving stores the mode and list, asks
 * MyVpnService to restart when a connection is up or starting, and closes the screen.
 */
package com.norritro.vpn

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppFilterActivity : AppCompatActivity() {

    /**
     * One row of the list: packageName is the key stored in selectedPackages, and both name and
     * packageName are matched by the search.
     */
    data class AppInfo(val packageName: String, val name: String, val icon: Drawable)

    internal lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var tvMode: TextView
    private lateinit var tvModeHint: TextView
    private lateinit var tvAppCount: TextView
    private lateinit var btnSave: TextView
    private lateinit var btnSelectAll: TextView
    private lateinit var btnSelectNone: TextView
    private lateinit var btnBack: ImageView
    internal lateinit var tvPermissionHint: TextView

    /**
     * allApps is the full list and filteredApps the part of it on screen; both stay empty until
     * something assigns them, so filtering before that yields an empty list.
     */
    internal var allApps: List<AppInfo> = emptyList()
    internal var filteredApps: List<AppInfo> = emptyList()
    /**
     * Package names the user has ticked; it can hold packages that the current search hides.
     */
    internal val selectedPackages = mutableSetOf<String>()
    /**
     * Changed only in memory by onModeToggle and onSave; it is persisted only when onSave runs.
     */
    private var currentMode = AppFilterMode.NONE
    /**
     * Bound to the main looper, so the delayed filterApps call runs on the UI thread and may touch
     * the adapter.
     */
    @JvmField internal val searchHandler = Handler(Looper.getMainLooper())
    @JvmField internal var searchRunnable: Runnable? = null
    /**
     * Kept so that loadInstalledApps can cancel a previous load before starting another one.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.applyOrientation(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_filter)
        setupEdgeToEdge()

        // initViews must run before loadCurrentConfig, because updateModeDisplay and
        // updateAppCount write into lateinit views and would throw
        // UninitializedPropertyAccessException if those were still unset.
        initViews()
        loadCurrentConfig()
        loadInstalledApps()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        searchRunnable?.let { searchHandler.removeCallbacks(it) }
        // Clears every pending callback on the handler, so no debounced filterApps runs against a
        // destroyed activity.
        searchHandler.removeCallbacksAndMessages(null)
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recyclerView)
        searchView = findViewById(R.id.searchView)
        tvMode = findViewById(R.id.tvMode)
        tvModeHint = findViewById(R.id.tvModeHint)
        tvAppCount = findViewById(R.id.tvAppCount)
        btnSave = findViewById(R.id.btnSave)
        btnSelectAll = findViewById(R.id.btnSelectAll)
        btnSelectNone = findViewById(R.id.btnSelectNone)
        btnBack = findViewById(R.id.btnBack)
        tvPermissionHint = findViewById(R.id.tvPermissionHint)

        btnBack.setOnClickListener {
            onBackClick(this, it)
        }

        tvPermissionHint.setOnClickListener {
            onPermissionHintClick(this, it)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting drops any pending debounced filter and filters at once with the
                // submitted text.
                searchHandler.removeCallbacksAndMessages(null)
                filterApps(query ?: "")
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Debounce: each keystroke cancels the previous pending filter, so typing "m",
                // "ma", "map" within 200 ms runs filterApps only once, with "map".
                searchHandler.removeCallbacksAndMessages(null)
                searchRunnable = Runnable {
                    filterApps(newText ?: "")
                }
                searchHandler.postDelayed(searchRunnable!!, 200)
                return true
            }
        })

        btnSelectAll.setOnClickListener {
            onSelectAll(this, it)
        }

        btnSelectNone.setOnClickListener {
            onSelectNone(this, it)
        }

        btnSave.setOnClickListener {
            onSave(this, it)
        }
        
        tvMode.setOnClickListener {
            onModeToggle(this, it)
        }
        
        searchView.requestFocus()
    }

    /**
     * Case-insensitive substring match on the label or the package, so "MAP" matches the name
     * "Maps" and the package "com.example.maps"; a blank query, including spaces only, restores
     * the full list.
     */
    fun filterApps(query: String) {
        filteredApps = if (query.isBlank()) {
            allApps
        } else {
            val lowerQuery = query.lowercase()
            allApps.filter { app ->
                app.name.lowercase().contains(lowerQuery) ||
                app.packageName.lowercase().contains(lowerQuery)
            }
        }
        
        val adapter = recyclerView.adapter
        // Before an AppFilterAdapter is attached, only filteredApps changes and nothing is
        // redrawn.
        if (adapter is AppFilterAdapter) {
            adapter.updateItems(filteredApps)
        }
    }

    /**
     * Replaces the in-memory selection with the saved list, so duplicates collapse into the set.
     */
    private fun loadCurrentConfig() {
        currentMode = AppFilterPrefs.getFilterMode(this)
        selectedPackages.clear()
        selectedPackages.addAll(AppFilterPrefs.getFilterList(this))
        
        updateModeDisplay()
        
        updateAppCount()
        
        // Not stored in loadJob, so loadInstalledApps does not cancel it; it ends only when
        // lifecycleScope is cancelled on destroy.
        lifecycleScope.launch(Dispatchers.IO) {
            filterInstalledAppsCoroutine(this@AppFilterActivity)
        }
    }

    private fun loadInstalledApps() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            this@AppFilterActivity.loadInstalledAppList()
        }
    }

    internal fun updateAppCount() {
        // Counts every selected package, not only those matching the current search.
        tvAppCount.text = getString(R.string.app_filter_selected_count, selectedPackages.size)
    }

    private fun updateModeDisplay() {
        tvMode.text = when (currentMode) {
            AppFilterMode.NONE -> getString(R.string.app_filter_off)
            AppFilterMode.BLACKLIST -> getString(R.string.app_filter_blacklist)
            AppFilterMode.WHITELIST -> getString(R.string.app_filter_whitelist)
        }
        tvModeHint.text = when (currentMode) {
            AppFilterMode.NONE -> getString(R.string.app_filter_hint_none)
            AppFilterMode.BLACKLIST -> getString(R.string.app_filter_hint_blacklist)
            AppFilterMode.WHITELIST -> getString(R.string.app_filter_hint_whitelist)
        }
        
        // In NONE mode the select buttons are hidden and the save button takes the whole row;
        // otherwise it shares the row by weight.
        val shouldShowList = currentMode != AppFilterMode.NONE
        btnSelectAll.visibility = if (shouldShowList) View.VISIBLE else View.GONE
        btnSelectNone.visibility = if (shouldShowList) View.VISIBLE else View.GONE

        btnSave.visibility = View.VISIBLE
        // Width 0 with weight 1 lets the LinearLayout split the space; the cast yields null when
        // the parent is not a LinearLayout, and then the sizing is skipped.
        val layoutParams = btnSave.layoutParams as? LinearLayout.LayoutParams
        if (shouldShowList) {
            layoutParams?.weight = 1f
            layoutParams?.width = 0
        } else {
            layoutParams?.weight = 0f
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        btnSave.layoutParams = layoutParams
    }

    private fun setupEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        
        // uiMode holds several flags, so only the night bits are compared; in dark mode the bar
        // icons are set to their light-on-dark look.
        val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDarkMode
        insetsController.isAppearanceLightNavigationBars = !isDarkMode

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { _, insets ->
            // Pad the top bar below the status bar
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val topBar: View? = findViewById(R.id.topBarContainer)
            topBar?.setPadding(topBar.paddingStart, top, topBar.paddingEnd, topBar.paddingBottom)
            // Returning CONSUMED stops the insets from reaching child views, so only the top bar
            // padding reacts to the status bar.
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun openAppDetailsSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        // If no activity can open the settings page, the exception is caught and a toast is shown
        // instead of crashing.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.app_filter_open_settings_failed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAppListPermissionDialog() {
        AlertDialog.Builder(this, R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.app_perm_title))
            .setMessage(getString(R.string.app_perm_message))
            .setPositiveButton(getString(R.string.dialog_go_settings)) { _, _ ->
                openAppDetailsSettings()
            }
            .setNegativeButton(getString(R.string.dialog_cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Routes the toolbar up button through the same back dispatcher as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /** The controls' click handlers; the listeners in initViews and AppFilterClickListener call them. */
    companion object {
        @JvmStatic
        fun onBackClick(activity: AppFilterActivity, view: View) = with(activity) {
            onBackPressedDispatcher.onBackPressed()
        }

        @JvmStatic
        fun onPermissionHintClick(activity: AppFilterActivity, view: View) = with(activity) {
            showAppListPermissionDialog()
        }

        @JvmStatic
        fun onSelectAll(activity: AppFilterActivity, view: View) = with(activity) {
            // Adds only the visible packages and keeps earlier choices: with 3 already selected
            // and 2 other apps shown, the count becomes 5.
            selectedPackages.addAll(filteredApps.map { it.packageName })
            (recyclerView.adapter as? AppFilterAdapter)?.notifyItemRangeChanged(0, filteredApps.size)
            updateAppCount()
        }

        @JvmStatic
        fun onSelectNone(activity: AppFilterActivity, view: View) = with(activity) {
            // Clears every selection, including packages hidden by the current search.
            selectedPackages.clear()
            (recyclerView.adapter as? AppFilterAdapter)?.notifyItemRangeChanged(0, filteredApps.size)
            updateAppCount()
        }

        @JvmStatic
        fun onSave(activity: AppFilterActivity, view: View) = with(activity) {
            // An empty whitelist is stored as NONE and the user is told, so saving never leaves a
            // whitelist with nothing in it.
            if (currentMode == AppFilterMode.WHITELIST && selectedPackages.isEmpty()) {
                currentMode = AppFilterMode.NONE
                Toast.makeText(this, getString(R.string.app_filter_whitelist_empty_fallback), Toast.LENGTH_SHORT).show()
            }
            // These strings are the values written under "app_filter_mode"; the mode is written
            // straight into the "app_filter_prefs" file, while the list goes through
            // AppFilterPrefs.
            val modeValue = when (currentMode) {
                AppFilterMode.NONE -> "none"
                AppFilterMode.WHITELIST -> "whitelist"
                AppFilterMode.BLACKLIST -> "blacklist"
            }
            getSharedPreferences("app_filter_prefs", MODE_PRIVATE).edit()
                .putString("app_filter_mode", modeValue)
                .apply()
            AppFilterPrefs.saveFilterList(this, selectedPackages.toList())
            val currentState = VpnStateManager.getCurrentState()
            // The new filter only needs a restart while a tunnel is connected or being set up;
            // otherwise it is saved without touching the service.
            if (currentState is ConnectedState || currentState is ConnectingState) {
                val prefs = getSharedPreferences("vpn_prefs", MODE_PRIVATE)
                val lastServerId = prefs.getInt("last_server_id", -1)
                // The default -1 means no server was stored, and 0 is skipped as well, so without
                // a positive id nothing restarts.
                if (lastServerId > 0) {
                    Toast.makeText(this, getString(R.string.app_filter_saved_reconnecting), Toast.LENGTH_SHORT).show()
                    // The restart request carries the last server id and a fixed mode_name string
                    // in the extras.
                    val intent = Intent(this, MyVpnService::class.java).apply {
                        action = "com.norritro.vpn.RESTART_VPN"
                        putExtra("server_id", lastServerId)
                        putExtra("mode_name", "应用过滤变更")
                    }
                    startService(intent)
                }
            }
            // The screen closes after every save, whether or not a restart was requested.
            finish()
        }

        @JvmStatic
        fun onModeToggle(activity: AppFilterActivity, view: View) = with(activity) {
            // Cycles NONE, then BLACKLIST, then WHITELIST, then back to NONE; the selection is
            // kept across modes and nothing is stored until onSave.
            currentMode = when (currentMode) {
                AppFilterMode.NONE -> AppFilterMode.BLACKLIST
                AppFilterMode.BLACKLIST -> AppFilterMode.WHITELIST
                AppFilterMode.WHITELIST -> AppFilterMode.NONE
            }
            updateModeDisplay()
        }

        /** The app-list permission dialog's positive button: opens this app's settings page. */
        @JvmStatic
        fun onDialogConfirmClick(activity: AppFilterActivity, dialog: DialogInterface, which: Int) = activity.openAppDetailsSettings()

        /** The app-list permission dialog's cancel button: it only closes the dialog. */
        @JvmStatic
        fun onDialogCancelClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }
}
