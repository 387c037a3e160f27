/*
 * Hosts the app's main navigation. attachBaseContext sets the language from the "settings"
 * preferences, and onCreate applies the saved dark mode before super.onCreate. After the layout is
 * inflated, onCreate lays the window out edge to edge, builds the PrismalTabBar from a menu
 * resource and links it to the Navigation controller, and asks for notification permission. It
 * also registers the ban and session-expired receivers and a session-expired listener on
 * VpnApiClient, and onDestroy removes all three. showUserBanDialog and returnToLogin are public,
 * and each returns at once if the activity is finishing or destroyed.
 */
package com.norritro.vpn

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.NavHostFragment
import com.gallarel.prismal.PrismalTabBar
import java.util.Locale

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * onRequestPermissionsResult compares against this code to pick out the result of the
         * notification request.
         */
        private const val REQUEST_CODE_NOTIFICATION_PERMISSION = 1001

        // Handlers that ActivityDialogClickListener, DialogActionClickListener and TabBarRunnable
        // dispatch to; each does what the matching dialog button or posted step here does.

        /** The notification dialog's positive button: opens the notification settings. */
        @JvmStatic
        fun onDialogConfirmClick(activity: MainActivity, dialog: DialogInterface, which: Int) = activity.openNotificationSettings()

        /** The notification dialog's negative button: it only closes the dialog. */
        @JvmStatic
        fun onDialogCancelClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** The ban dialog's OK button: it only closes the dialog. */
        @JvmStatic
        fun onDialogCloseClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** The step setupBottomNav posts after a destination change: redraws the tab bar's glass. */
        @JvmStatic
        fun refreshTabBarBackground(bar: PrismalTabBar) = bar.updateBackground()
    }

    /** 封禁广播接收器 */
    private val userBanReceiver = UserBanReceiver(this@MainActivity)

    /** 会话失效广播接收器 */
    private val sessionExpiredReceiver =
        SessionExpiredReceiver(this@MainActivity)


    /**
     * Any stored value other than "en" selects Chinese, including a missing key. For example, "fr"
     * ends up as Locale("zh").
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("settings", MODE_PRIVATE)
        val lang = prefs.getString("app_language", "zh")

        val locale = if (lang == "en") {
            Locale("en")
        } else {
            Locale("zh")
        }

        // This also changes the JVM default locale, so Locale.getDefault() in showUserBanDialog
        // formats dates in the chosen language.
        Locale.setDefault(locale)

        // The configuration is copied so the base context's own configuration is not changed. The
        // wrapped context then carries the locale for every resource lookup.
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)

        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    /**
     * 0 follows the system, 1 forces light and 2 forces dark. Any other stored value leaves the
     * current default night mode as it is.
     */
    private fun applyDarkModeSetting() {
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        val mode = prefs.getInt("dark_mode", 0)
        when (mode) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.applyOrientation(this)
        // This runs only when the activity is rebuilt from saved state.
        if (savedInstanceState != null) {
            applyLanguageSetting()
        }

        // The night mode is set before super.onCreate, so the first inflation already uses the
        // chosen theme.
        applyDarkModeSetting()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()
        // This and setupBottomNav look up views and the nav host fragment by id, so both have to
        // come after setContentView.
        enableEdgeToEdgeStable()
        setupBottomNav()
        checkAndRequestNotificationPermission() // 通知权限检查
        registerUserBanReceiver()
        registerSessionExpiredReceiver()
        registerSessionExpiredListener()
    }

    /**
     * The saved language is reduced to "en" or "zh" and compared with the language of the current
     * resources. On a mismatch, for example saved "en" but resources "zh", the activity is
     * recreated so attachBaseContext runs again.
     */
    private fun applyLanguageSetting() {
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        val savedLang = prefs.getString("app_language", "zh")
        val currentLang = resources.configuration.locales[0]?.language ?: "zh"
        if (currentLang != (if (savedLang == "en") "en" else "zh")) {
            recreate()
        }
    }

    /**
     * 检查并申请通知权限 (Android 13+)
     */
    private fun checkAndRequestNotificationPermission() {
        // Below Android 13 nothing is requested. When the permission is already granted, the empty
        // branch does nothing either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            } else {
                // The user's answer arrives in onRequestPermissionsResult under
                // REQUEST_CODE_NOTIFICATION_PERMISSION.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_CODE_NOTIFICATION_PERMISSION
                )
            }
        }
    }

    /**
     * The window draws behind transparent status and navigation bars. An insets listener then puts
     * the space back by hand: a bottom margin on the tab bar and top padding on the nav host.
     */
    private fun enableEdgeToEdgeStable() {
        // 标准 Edge-to-Edge 设置
        val window = window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // SHORT_EDGES lets content extend into a display cutout on the short edges, from Android
        // P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.also { it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        // On API 26 to 28, the translucent-navigation flag is cleared and bar-background drawing
        // is enabled, so the transparent navigationBarColor actually takes effect.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        val wic = WindowCompat.getInsetsController(window, window.decorView)
        // Dark bar icons are used unless the UI is in night mode.
        val isLight = (resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) !=
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        wic.isAppearanceLightStatusBars = isLight
        wic.isAppearanceLightNavigationBars = isLight

        // Match bottom nav bottomMargin to navigation bar inset
        val rootLayout = findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.rootLayout)!!
        val bottomNav = findViewById<PrismalTabBar>(R.id.glassBottomNav)!!
        val navHost = findViewById<androidx.fragment.app.FragmentContainerView>(R.id.nav_host)!!
        // Despite the "Dp" names, both values are pixels. At density 2.0, gapDp is 24 px and
        // defaultMarginDp is 32 px.
        val gapDp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
        ).toInt()
        val defaultMarginDp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
        ).toInt()
        // For a 48 px navigation bar inset and a 24 px gap, the tab bar's bottomMargin becomes 72
        // px. With no inset it becomes defaultMarginDp. The nav host gets the status bar height as
        // top padding. The returned insets have both bar types set to zero so child views do not
        // apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
            val navBarInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val bnLp = bottomNav.layoutParams as android.view.ViewGroup.MarginLayoutParams
            if (navBarInset > 0) {
                bnLp.bottomMargin = navBarInset + gapDp
            } else {
                bnLp.bottomMargin = defaultMarginDp
            }
            bottomNav.layoutParams = bnLp
            navHost.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
            WindowInsetsCompat.Builder(insets)
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.NONE)
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.NONE)
                .build()
        }
    }

    /**
     * 跳转到系统设置开启通知功能
     */
    private fun openNotificationSettings() {
        // From Android O this opens the app's own notification settings page. Older versions open
        // the app details page through a package: URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
            }
        } else {
            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:$packageName")
            }
        }
        startActivity(intent)
    }

    /**
     * Both overloads throw away the given title, so no caller can show one. The destination
     * listener also clears the window title.
     */
    override fun setTitle(titleId: Int) { super.setTitle("") }
    override fun setTitle(title: CharSequence?) { super.setTitle("") }

    /**
     * 注册会话过期监听
     */
    private fun registerSessionExpiredListener() {
        // This listener is set to null again in onDestroy.
        VpnApiClient.setSessionExpiredListener(MainActivityReasonHandler(this))
    }

    private fun registerSessionExpiredReceiver() {
        // On Android 13+ the receiver is registered as not exported, so broadcasts from other apps
        // do not reach it. Older versions use the plain call.
        val intentFilter = IntentFilter("com.norritro.vpn.SESSION_EXPIRED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, sessionExpiredReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(sessionExpiredReceiver, intentFilter)
        }
    }

    private fun registerUserBanReceiver() {
        val intentFilter = IntentFilter("com.norritro.vpn.USER_BANNED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, userBanReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(userBanReceiver, intentFilter)
        }
    }

    /** 封禁弹窗：账户被封禁 + 封禁原因 + 到期时间 */
    fun showUserBanDialog(banReason: String?, bannedUntil: Long) {
        if (isFinishing || isDestroyed) return
        val reason = if (banReason.isNullOrBlank()) getString(R.string.ban_reason_default) else banReason
        val untilStr = if (bannedUntil > 0) {
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date(bannedUntil * 1000))
        } else {
            getString(R.string.ban_reason_unknown)
        }
        val message = getString(R.string.ban_reason_format, reason) + "\n\n" + getString(R.string.ban_until_format, untilStr)
        AlertDialog.Builder(this, R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.ban_title))
            .setMessage(message)
            .setPositiveButton(getString(R.string.dialog_ok)) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .show()
    }

    /** 会话失效：退出登录，回到登录页 */
    fun returnToLogin() {
        // The logout happens before LoginActivity starts. NEW_TASK together with CLEAR_TASK
        // empties the task, so Back cannot return here, and "extra_force_login" is passed as true.
        if (isFinishing || isDestroyed) return
        VpnApiClient.logout(this)
        Toast.makeText(this, getString(R.string.session_expired_toast), Toast.LENGTH_LONG).show()
        val intent = Intent(this, LoginActivity::class.java).putExtra("extra_force_login", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Each unregister is wrapped, because unregistering a receiver that is not registered throws.
     * Clearing the listener stops VpnApiClient from holding on to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try { unregisterReceiver(userBanReceiver) } catch (_: Exception) {}
        try { unregisterReceiver(sessionExpiredReceiver) } catch (_: Exception) {}
        VpnApiClient.setSessionExpiredListener(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            // An empty grantResults means the request was cancelled, and that is handled like a
            // denial. Either way the explanatory dialog appears after each refused request.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNotificationSettingsDialog()
            }
        }
    }

    /**
     * 展示通知提示对话框
     */
    private fun showNotificationSettingsDialog() {

        // Unlike the ban dialog, this one can be dismissed with Back or by tapping outside it.
        AlertDialog.Builder(this, R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.dialog_notification_title))
            .setMessage(getString(R.string.dialog_notification_message))
            .setPositiveButton(getString(R.string.dialog_notification_positive)) { dialog, which ->
                openNotificationSettings()
            }
            .setNegativeButton(getString(R.string.dialog_notification_negative)) { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * 底部 Tab 与 nav_graph 连接配置
     */
    private fun setupBottomNav() {
        // Tab index i matches itemIds[i], which is the menu item id and is also the nav
        // destination id. NavItemSelectedAction receives a copy of that list together with the
        // menu and the controller.
        val tabBar = findViewById<PrismalTabBar>(R.id.glassBottomNav)!!
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val navController = navHostFragment.navController
        // The PopupMenu is only a source of an empty Menu to inflate into. Its anchor view is
        // never attached to anything.
        val tempPopupMenu = PopupMenu(this, View(this))
        tempPopupMenu.menuInflater.inflate(R.menu.bottom_nav_menu, tempPopupMenu.menu)
        val menu = tempPopupMenu.menu
        val itemIds = mutableListOf<Int>()
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            itemIds.add(item.itemId)
            // A menu item with no title gets an empty tab label.
            tabBar.addTab(item.icon, item.title ?: "")
        }

        tabBar.setTintColor(ContextCompat.getColor(this, R.color.glass_nav_selected_icon))
        tabBar.setItemColor(ContextCompat.getColor(this, R.color.glass_nav_unselected_icon))
        tabBar.setContainerColor(ContextCompat.getColor(this, R.color.bottom_nav_bg))
        tabBar.setPillColor(ContextCompat.getColor(this, R.color.glass_nav_pill_top))
        tabBar.setOnTabSelectedListener(NavItemSelectedAction(ArrayList(itemIds), menu, navController))
        // On each destination change the tab bar is hidden for MemberFragment and shown for every
        // other destination. It selects the tab whose id matches the destination and leaves the
        // selection alone for destinations that are not in the menu.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            window.setTitle("")

            // MemberFragment 隐藏 TabBar
            tabBar.visibility =
                if (destination.id == com.norritro.vpn.R.id.MemberFragment) View.GONE else View.VISIBLE

            val tabIndex = itemIds.indexOf(destination.id)
            if (tabIndex >= 0) {
                tabBar.setSelectedTab(tabIndex, animate = true)
            }

            // The background refresh is posted 48 ms later instead of being run straight away.
            tabBar.postDelayed({ tabBar.updateBackground() }, 48L)
        }
        // If there is no current destination, nav_home is used. If that id is not in the menu, tab
        // 0 is selected, with no animation at startup.
        val initialDestId = navController.currentDestination?.id ?: R.id.nav_home
        val initialIndex = itemIds.indexOf(initialDestId)
        tabBar.setSelectedTab(if (initialIndex >= 0) initialIndex else 0, animate = false)
    }
}
