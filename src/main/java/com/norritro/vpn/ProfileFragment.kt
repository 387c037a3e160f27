/*
 * Runs the profile screen: a member card, a grid of service rows and a list of settings rows, each
 * of which opens an activity, a dialog or a toast. View state lives in _binding, which exists only
 * between onCreateView and onDestroyView. Coroutines run in the fragment's lifecycleScope rather
 * than the view's, so they check _binding again after each suspension. accountDialogBinding,
 * lastGoogleStatus and googleBusy are shared so that Google bind and unbind results can reach an
 * open account dialog. Settings are written to SharedPreferences or RoutingStore, followed by a
 * label refresh, a VPN restart or an activity recreate, and onResume re-reads every label.
 */
package com.norritro.vpn

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.material.textfield.TextInputEditText
import com.norritro.vpn.databinding.DialogHostBlockBinding
import com.norritro.vpn.databinding.DialogModernAboutBinding
import com.norritro.vpn.databinding.DialogModernAccountBinding
import com.norritro.vpn.databinding.DialogModernClearCacheBinding
import com.norritro.vpn.databinding.DialogModernDarkModeBinding
import com.norritro.vpn.databinding.DialogModernLanguageBinding
import com.norritro.vpn.databinding.DialogNetworkModeBinding
import com.norritro.vpn.databinding.FragmentProfileBinding
import com.gallarel.prismal.PrismalTabBar
import app.parcel.bindHostBlockStatus
import app.parcel.createFixedWidthDialog
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

class ProfileFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Code that can run after the view is gone
     * checks this field for null before using binding.
     */
    internal var _binding: FragmentProfileBinding? = null
    /**
     * Throws if used while there is no view, so only call it from code that runs while the view
     * exists or that has just checked _binding.
     */
    internal val binding get() = _binding!!
    /**
     * Created in onViewCreated. The install launcher below calls back into it.
     */
    internal var apkInstallHelper: UpdateDialogController? = null
    /**
     * Non-null only while the account dialog is open, because the dialog's dismiss listener sets
     * it back to null. Bind, unbind and status updates write into it only when it is present.
     */
    internal var accountDialogBinding: DialogModernAccountBinding? = null
    /**
     * The last Google status seen, even if it arrived while no account dialog was open. A newly
     * opened account dialog renders it at once.
     */
    internal var lastGoogleStatus: VpnApiClient.GoogleBindStatus? = null
    /**
     * True while a Google bind or unbind request is in flight. It blocks a second start and skips
     * status refreshes, so they can't overwrite the outcome.
     */
    private var googleBusy = false

    companion object {
        /**
         * Every Google code path first checks that this is not blank. A blank value hides the
         * Google section and turns off status refreshes.
         */
        private const val GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

        // Handlers that ProfileDialogClickListener, DialogActionClickListener and ClickHandler
        // dispatch to; each does what the matching button of this fragment's dialogs does.

        /** The logout dialog's positive button (showLogoutConfirmDialog). */
        @JvmStatic
        fun onLogoutConfirmed(fragment: ProfileFragment, dialog: DialogInterface, which: Int) = fragment.logOutToLogin()

        /** A cancel button: it only closes its dialog. */
        @JvmStatic
        fun onDialogCancelClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** A close button: it only closes its dialog. */
        @JvmStatic
        fun onDialogCloseClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** The change-password dialog's confirm button; view is the dialog's content view. */
        @JvmStatic
        fun onChangePasswordConfirmed(view: View, fragment: ProfileFragment, dialog: AlertDialog, v: View) =
            fragment.confirmChangePassword(view, dialog)
    }

    /**
     * Registered as a field initializer, because registerForActivityResult has to run while the
     * fragment is being created, not later in its lifecycle.
     */
    private val installPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK return goes on to install the pending APK. A cancelled or refused
            // permission screen does nothing.
            apkInstallHelper?.installPendingApk()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated first and then bound, and the binding is kept until onDestroyView.
        _binding = FragmentProfileBinding.bind(inflater.inflate(R.layout.fragment_profile, container, false))
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the binding is not kept alive past the view. Later callers see
        // null instead of a detached view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here, not in a field initializer, because it needs the activity, which
        // requireActivity only provides once the fragment is attached.
        apkInstallHelper = UpdateDialogController(requireActivity(), installPermissionLauncher)

        // Each setup step attaches click listeners and fills its initial labels.
        setupUserAndMemberCard()
        setupServiceGrid()
        setupSettings()
    }

    override fun onResume() {
        super.onResume()
        // Returns early when the fragment is not attached to an activity, so the colour and label
        // updates below are skipped.
        val window = activity?.window ?: return
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.home_backdrop_base)
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // Night mode is read from the current configuration's uiMode night bits, not from the
        // saved dark_mode preference.
        val isDark = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Light status and navigation bars get dark icons, so in day mode the icons stay
            // readable on a light background.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        // The host activity's root background and the tab bar colour are set on every resume. The
        // lookups are null-safe, so an activity without these views is left as it is.
        activity?.findViewById<ConstraintLayout>(com.norritro.vpn.R.id.rootLayout)?.setBackgroundResource(com.norritro.vpn.R.drawable.bg_home_backdrop)
        activity?.findViewById<PrismalTabBar>(com.norritro.vpn.R.id.glassBottomNav)?.apply {
            setContainerColor(ContextCompat.getColor(requireContext(), com.norritro.vpn.R.color.bottom_nav_bg))
        }
        // Labels are re-read on every resume because app filter settings change in
        // AppFilterActivity and host counts change after a sync, both outside this fragment.
        updateAppFilterText()
        updateRoutingText()
        updateHostBlockText()
        refreshGoogleStatus()
    }

    private fun setupUserAndMemberCard() {
        binding.memberCard.setOnClickListener {
            val ctx = requireContext()
            // A logged-in user's tap does nothing. Only a user with no stored username is sent to
            // LoginActivity with a forced login.
            if (VpnApiClient.getUsername(ctx) != null) return@setOnClickListener
            val intent = Intent(requireContext(), LoginActivity::class.java).apply {
                putExtra("extra_force_login", true)
            }
            startActivity(intent)
        }
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        lifecycleScope.launch {
            val ctx = requireContext()
            // With no stored username, the card is drawn in its not-activated state, with login
            // prompts as the expiry label and the description.
            if (VpnApiClient.getUsername(ctx) == null) {
                bindMemberCardUi(
                    isVip = false,
                    expireLabel = getString(R.string.vip_sidebar_tap_login),
                    desc = getString(R.string.vip_tap_to_login)
                )
                return@launch
            }

            // A logged-in user's card is filled by profileMemberCardCoroutine, which is given this
            // fragment.
            profileMemberCardCoroutine(this@ProfileFragment)
        }
    }

    /**
     * Both branches set the same crown icon and the same level and description colours. They
     * differ in the level text, the expiry colour (primary for VIP, tertiary otherwise) and the
     * icon tint (gold for VIP, tertiary otherwise).
     */
    internal fun bindMemberCardUi(isVip: Boolean, expireLabel: String, desc: String) {
        val ctx = requireContext()
        // The inner layout's background is cleared before either state is drawn.
        binding.memberCardInnerLayout.background = null
        if (isVip) {
            binding.memberLevelText.text = getString(R.string.member_vip)
            binding.memberLevelText.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            binding.memberDescText.text = desc
            binding.memberDescText.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            binding.memberExpireText.text = expireLabel
            binding.memberExpireText.setTextColor(ContextCompat.getColor(ctx, R.color.primary))
            binding.memberIcon.setImageResource(R.drawable.ic_crown)
            binding.memberIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.member_gold))
        } else {
            binding.memberLevelText.text = getString(R.string.profile_member_not_activated)
            binding.memberLevelText.setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            binding.memberDescText.text = desc
            binding.memberDescText.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            binding.memberExpireText.text = expireLabel
            binding.memberExpireText.setTextColor(ContextCompat.getColor(ctx, R.color.text_tertiary))
            binding.memberIcon.setImageResource(R.drawable.ic_crown)
            binding.memberIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.text_tertiary))
        }
    }

    private fun setupServiceGrid() {
        binding.memberCenterLayout.setOnClickListener {
            findNavController().navigate(com.norritro.vpn.R.id.action_ProfileFragment_to_MemberFragment)
        }
        binding.checkUpdateLayout.setOnClickListener { checkUpdate() }
        binding.inviteFriendLayout.setOnClickListener {
            Toast.makeText(requireContext(), R.string.coming_soon_invite, Toast.LENGTH_SHORT).show()
        }
        binding.myOrderLayout.setOnClickListener {
            Toast.makeText(requireContext(), R.string.coming_soon_order, Toast.LENGTH_SHORT).show()
        }
        binding.helpLayout.setOnClickListener {
            startActivity(Intent(requireContext(), HelpActivity::class.java))
        }
        // If no installed app can handle the VIEW intent, the ActivityNotFoundException is caught
        // and a toast is shown instead of crashing.
        binding.contactLayout.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support")))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(requireContext(), R.string.coming_soon_contact, Toast.LENGTH_SHORT).show()
            }
        }
        binding.accountManagementLayout.setOnClickListener { showAccountManagementDialog() }
        binding.aboutLayout.setOnClickListener { showAboutDialog() }
    }

    // ========== 设置 ==========

    private fun setupSettings() {
        // 应用过滤
        updateAppFilterText()
        binding.appFilterLayout.setOnClickListener {
            startActivity(Intent(requireContext(), AppFilterActivity::class.java))
        }

        // 分流模式
        updateRoutingText()
        binding.routingModeLayout.setOnClickListener {
            showNetworkModeDialog()
        }

        // 广告拦截
        updateHostBlockText()
        binding.hostBlockLayout.setOnClickListener {
            showHostBlockDialog()
        }

        // 清除缓存
        binding.clearDataLayout.setOnClickListener { showClearCacheConfirmDialog() }

        // 深色模式
        binding.darkModeText.text = currentDarkModeText
        binding.darkModeLayout.setOnClickListener { showDarkModeDialog() }

        // 多语言
        updateLanguageText()
        binding.languageLayout.setOnClickListener { showLanguageDialog() }
    }

    private fun updateAppFilterText() {
        // Called from onResume as well as setup, so it does nothing when the view is gone.
        if (_binding == null) return
        val ctx = requireContext()
        // The when covers every AppFilterMode value, so each mode maps to exactly one label.
        binding.appFilterModeText.text = when (AppFilterPrefs.getFilterMode(ctx)) {
            AppFilterMode.NONE -> ctx.getString(R.string.app_filter_off)
            AppFilterMode.WHITELIST -> ctx.getString(R.string.app_filter_whitelist)
            AppFilterMode.BLACKLIST -> ctx.getString(R.string.app_filter_blacklist)
        }
    }

    internal fun updateRoutingText() {
        // May be called from the routing dialog after the view is gone, so it returns when
        // _binding is null.
        if (_binding == null) return
        binding.routingModeText.text = when (RoutingStore.getRoutingMode(requireContext())) {
            RoutingMode.GLOBAL -> getString(R.string.routing_mode_global)
            RoutingMode.SMART -> getString(R.string.routing_mode_smart)
        }
    }

    private fun updateLanguageText() {
        binding.languageText.text = currentLanguageText
    }

    // ========== 分流模式对话框 ==========

    private fun showNetworkModeDialog() {
        // Runs only when the user picks a different mode. It refreshes the label and passes the
        // enum name, for example "SMART", as the restart reason.
        val onRoutingModeChanged: (RoutingMode) -> Unit = { mode ->
            updateRoutingText()
            restartVpnIfNeeded(mode.name)
        }
        // Returns when the fragment is detached, so no dialog is built without a context.
        val ctx = context ?: return
        val bind = DialogNetworkModeBinding.inflate(layoutInflater)

        val current = RoutingStore.getRoutingMode(ctx)
        // The stored mode is checked before the dialog is shown, so the radio group opens on the
        // current choice. Any value other than SMART checks the global option.
        if (current == RoutingMode.SMART) {
            bind.rbSmartRouting.isChecked = true
        } else {
            bind.rbGlobalProxy.isChecked = true
        }

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)

        bind.btnNetworkModeOk.setOnClickListener {
            // Any checked id other than rbSmartRouting counts as GLOBAL, including -1 when nothing
            // is checked.
            val selected = when (bind.routingModeGroup.checkedRadioButtonId) {
                R.id.rbSmartRouting -> RoutingMode.SMART
                else -> RoutingMode.GLOBAL
            }
            dialog.dismiss()
            // Picking the mode that is already stored neither saves it nor restarts the VPN.
            if (selected != current) {
                RoutingStore.saveRoutingMode(ctx, selected)
                onRoutingModeChanged(selected)
            }
        }

        dialog.show()
    }

    private fun checkUpdate() {
        lifecycleScope.launch {
            // checkUpdateFlow is a suspend function, so it is launched in the fragment's
            // lifecycleScope and is cancelled when the fragment is destroyed.
            checkUpdateFlow()
        }
    }

    private fun showAboutDialog() {
        val ctx = context ?: return
        val bind = DialogModernAboutBinding.inflate(layoutInflater)
        try {
            // The version comes from the installed package's versionName. "5.4" is shown when that
            // value is null or the lookup throws.
            val versionName = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
            bind.versionText.text = getString(R.string.dialog_about_version_format, versionName ?: "5.4")
        } catch (e: Exception) {
            bind.versionText.text = getString(R.string.dialog_about_version_format, "5.4")
        }
        bind.bodyText.text = getString(R.string.dialog_about_body)

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)
        bind.okButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // ========== 账号管理对话框 ==========

    private fun showAccountManagementDialog() {
        val ctx = requireContext()
        // Logged-in here means a stored username exists. The username and uid are read again below
        // for display.
        val isLoggedIn = VpnApiClient.getUsername(ctx) != null
        val storedUsername = VpnApiClient.getUsername(requireContext())
        val uid = VpnApiClient.loadUid(requireContext())
        // The Google section is offered only to a logged-in user and only when a client id is set.
        val googleEnabled = isLoggedIn && GOOGLE_WEB_CLIENT_ID.isNotBlank()

        val onLoginClick = {
            val intent = Intent(requireContext(), LoginActivity::class.java).apply {
                putExtra("extra_force_login", true)
            }
            startActivity(intent)
        }

        val onChangePasswordClick = { showChangePasswordDialog() }

        val onLogoutClick = { showLogoutConfirmDialog() }

        val onUnbindClick = { showUnbindDialog() }

        // Google bind clicks are launched as a coroutine in the fragment's lifecycleScope.
        val onGoogleBindClick: () -> Unit = { lifecycleScope.launch { bindGoogle() } }

        val onGoogleUnbindClick = { startGoogleUnbind() }

        // Clearing the dialog binding on dismiss stops later Google or unbind results from writing
        // into a closed dialog.
        val onDismiss = { accountDialogBinding = null }
        showModernAccountDialog(
            isLoggedIn = isLoggedIn,
            username = storedUsername,
            uid = uid,
            googleEnabled = googleEnabled,
            onLoginClick = onLoginClick,
            onChangePasswordClick = onChangePasswordClick,
            onLogoutClick = onLogoutClick,
            onUnbindClick = onUnbindClick,
            onGoogleBindClick = onGoogleBindClick,
            onGoogleUnbindClick = onGoogleUnbindClick,
            onDismiss = onDismiss
        )
    }

    private fun showModernAccountDialog(
        isLoggedIn: Boolean,
        username: String?,
        uid: String?,
        googleEnabled: Boolean,
        onLoginClick: () -> Unit,
        onChangePasswordClick: () -> Unit,
        onLogoutClick: () -> Unit,
        onUnbindClick: () -> Unit,
        onGoogleBindClick: () -> Unit,
        onGoogleUnbindClick: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // Throws instead of returning quietly, because callers expect a dialog once this is
        // called.
        val ctx = context ?: throw IllegalStateException("Fragment not attached")
        val bind = DialogModernAccountBinding.inflate(layoutInflater)

        // The logged-in layout needs both the login flag and a non-null username. Otherwise the
        // dialog shows only the login button. A missing uid shows as "--".
        if (isLoggedIn && username != null) {
            bind.accountNameText.text = username
            bind.accountUidText.text = getString(R.string.uid_format, uid ?: "--")
            bind.accountInfoLayout.visibility = View.VISIBLE
            bind.loginButton.visibility = View.GONE
            bind.accountActionsLayout.visibility = View.VISIBLE
            bind.unbindButton.visibility = View.VISIBLE
            bind.googleSectionLayout.visibility = if (googleEnabled) View.VISIBLE else View.GONE
        } else {
            bind.accountInfoLayout.visibility = View.GONE
            bind.loginButton.visibility = View.VISIBLE
            bind.accountActionsLayout.visibility = View.GONE
            bind.unbindButton.visibility = View.GONE
            bind.googleSectionLayout.visibility = View.GONE
        }

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)

        // This runs for every way the dialog closes, including the buttons below and back or
        // outside taps.
        dialog.setOnDismissListener { onDismiss.invoke() }

        // The login, password, logout and unbind buttons close the account dialog before opening
        // their own screen or dialog.
        bind.loginButton.setOnClickListener { dialog.dismiss(); onLoginClick.invoke() }
        bind.changePasswordButton.setOnClickListener { dialog.dismiss(); onChangePasswordClick.invoke() }
        bind.logoutButton.setOnClickListener { dialog.dismiss(); onLogoutClick.invoke() }
        bind.unbindButton.setOnClickListener { dialog.dismiss(); onUnbindClick.invoke() }
        // The Google buttons leave the dialog open, so the result can be drawn into it through
        // accountDialogBinding.
        bind.googleBindButton.setOnClickListener { onGoogleBindClick.invoke() }
        bind.googleUnbindButton.setOnClickListener { onGoogleUnbindClick.invoke() }

        dialog.show()

        // Set after show, so renderGoogleStatus can reach the dialog. The cached status is drawn
        // at once and a fresh one is fetched only when Google is enabled.
        accountDialogBinding = bind
        lastGoogleStatus?.let { renderGoogleStatus(it) }
        if (isLoggedIn && googleEnabled) refreshGoogleStatus()
    }

    internal fun refreshGoogleStatus() {
        if (_binding == null) return
        // Skipped while a bind or unbind is running, so an older status can't replace its result.
        if (GOOGLE_WEB_CLIENT_ID.isBlank() || googleBusy) return
        lifecycleScope.launch {
            val status = VpnApiClient.getGoogleBindStatus(requireContext())
            // The view may be gone after the network call. A null status leaves the current
            // display unchanged.
            if (_binding == null) return@launch
            if (status == null) return@launch
            renderGoogleStatus(status)
        }
    }

    internal fun renderGoogleStatus(status: VpnApiClient.GoogleBindStatus) {
        // Cached before the dialog check, so a status that arrives with no dialog open is still
        // shown when the dialog next opens.
        lastGoogleStatus = status
        val bind = accountDialogBinding ?: return
        // For example, bound with emailMasked "a***@x.com" shows the email form, bound with an
        // empty email shows the plain bound text, and unbound shows the unbound text.
        bind.googleStatusText.text = when {
            status.bound && status.emailMasked.isNotEmpty() ->
                getString(R.string.profile_google_bound_email, status.emailMasked)
            status.bound -> getString(R.string.profile_google_bound)
            else -> getString(R.string.profile_google_unbound)
        }
        // Exactly one of the bind and unbind buttons is visible, chosen by status.bound.
        bind.googleBindButton.visibility = if (status.bound) View.GONE else View.VISIBLE
        bind.googleUnbindButton.visibility = if (!status.bound) View.GONE else View.VISIBLE
    }

    internal fun startGoogleBind() {
        // A second tap while a request is running is ignored. googleBusy is set inside the
        // coroutine.
        if (googleBusy) return
        lifecycleScope.launch {
            setGoogleBusy(true)
            val authRequest = VpnApiClient.buildGoogleAuthCodeRequest(requireContext(), GOOGLE_WEB_CLIENT_ID)
            // If no authorization request can be built, the flow ends the same way as a failed
            // sign-in: busy cleared and a toast.
            if (authRequest == null) {
                setGoogleBusy(false)
                Toast.makeText(requireContext(), R.string.profile_google_sign_in_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }

            // A failed authorization (no Play services or network, a bad client id) ends like a
            // request that can't be built.
            val result = try {
                Identity.getAuthorizationClient(requireContext()).authorize(authRequest).await()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops normally instead of being
                // reported as a sign-in failure.
                if (e is CancellationException) throw e
                setGoogleBusy(false)
                Toast.makeText(requireContext(), R.string.profile_google_sign_in_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The busy flag is cleared even when the view is gone, otherwise later bind attempts
            // would stay blocked.
            if (_binding == null) { setGoogleBusy(false); return@launch }
            // The user must first grant access through Google's own UI. Busy is cleared and the
            // intent sender is started, and the bind is not sent to the server here.
            if (result.hasResolution()) {
                setGoogleBusy(false)
                result.pendingIntent?.intentSender?.let { sender ->
                    startIntentSenderForResult(sender, 0, null, 0, 0, 0, null)
                }
                return@launch
            }

            // With access granted, the server auth code and granted scopes are sent to the
            // backend, which answers with a result and a fresh status.
            val response = VpnApiClient.bindGoogleAuthCode(
                requireContext(),
                result.serverAuthCode,
                result.grantedScopes
            )
            setGoogleBusy(false)
            if (_binding == null) return@launch
            renderGoogleStatus(response.status)
            // Each known result has its own message. Any other result, including an unknown one,
            // shows the generic sign-in failure.
            val messageResId = when (response.result) {
                VpnApiClient.GoogleBindResult.SUCCESS -> R.string.profile_google_bind_success
                VpnApiClient.GoogleBindResult.ALREADY_BOUND_SAME -> R.string.profile_google_already_bound
                VpnApiClient.GoogleBindResult.ALREADY_BOUND_OTHER -> R.string.profile_google_bound_other
                VpnApiClient.GoogleBindResult.UNAUTHORIZED -> R.string.session_expired_login_again
                else -> R.string.profile_google_sign_in_failed
            }
            Toast.makeText(requireContext(), messageResId, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun startGoogleUnbind() {
        if (googleBusy) return
        lifecycleScope.launch {
            // Only an explicit true from getPasswordStatus asks for a password. False or null
            // sends the unbind without one.
            val hasPassword = VpnApiClient.getPasswordStatus(requireContext()) == true
            if (_binding == null) return@launch
            // Cancelling the password prompt ends the flow before googleBusy is set, so nothing
            // needs to be reset.
            val password = if (hasPassword) {
                awaitPasswordOrNull() ?: return@launch
            } else null

            setGoogleBusy(true)
            val response = VpnApiClient.unbindGoogleWithPassword(requireContext(), password)
            setGoogleBusy(false)
            if (_binding == null) return@launch
            renderGoogleStatus(response.status)
            // UNBIND_RESTRICTED gets its own message. Results with no matching case fall back to
            // the server-busy text.
            val messageResId = when (response.result) {
                VpnApiClient.GoogleBindResult.SUCCESS -> R.string.profile_google_unbind_success
                VpnApiClient.GoogleBindResult.UNBIND_RESTRICTED -> R.string.profile_google_unbind_restricted
                VpnApiClient.GoogleBindResult.UNAUTHORIZED -> R.string.session_expired_login_again
                else -> R.string.error_server_busy
            }
            Toast.makeText(requireContext(), messageResId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resumes with the trimmed password when confirmed, or with null when the dialog closes any
     * other way. The isActive checks make sure the continuation resumes only once.
     */
    internal suspend fun awaitPasswordOrNull(): String? = suspendCancellableCoroutine { cont ->
        val view = layoutInflater.inflate(com.norritro.vpn.R.layout.dialog_google_password, null)
        // The positive button is given a null listener here and a real one after show. This keeps
        // the dialog open when validation fails, because a listener set through the builder always
        // dismisses it.
        val dialog = AlertDialog.Builder(requireContext(), com.norritro.vpn.R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.google_password_dialog_title))
            .setView(view)
            .setPositiveButton(getString(R.string.dialog_confirm), null)
            .setNegativeButton(getString(R.string.dialog_cancel)) { d, _ -> d.dismiss() }
            .create()
        // Cancel, back or an outside tap resume null. After a confirm, the continuation is already
        // resumed, so this does nothing.
        dialog.setOnDismissListener { if (cont.isActive) cont.resume(null) }
        dialog.show()
        // getButton only returns the button after show, so this listener is attached once the
        // dialog is on screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val input = ViewCompat.requireViewById<TextInputEditText>(view, com.norritro.vpn.R.id.etDialogPassword)
            val password = input.text?.toString()?.trim().orEmpty()
            // An empty or whitespace-only entry marks the field with an error and leaves the
            // dialog open.
            if (password.isEmpty()) {
                input.error = getString(R.string.hint_enter_password)
                return@setOnClickListener
            }
            // Resumed before dismiss, so the dismiss listener sees an inactive continuation and
            // does not resume null.
            if (cont.isActive) cont.resume(password)
            dialog.dismiss()
        }
    }

    internal fun setGoogleBusy(busy: Boolean) {
        // The flag and the buttons of an open account dialog change together. With no dialog open,
        // only the flag changes.
        googleBusy = busy
        accountDialogBinding?.googleBindButton?.isEnabled = !busy
        accountDialogBinding?.googleUnbindButton?.isEnabled = !busy
    }

    /**
     * Read from the "settings" preferences on every access. A missing value gives "zh".
     */
    private val currentLanguage: String
        get() = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("app_language", "zh") ?: "zh"

    private val currentLanguageText: String
        get() = if (currentLanguage == "en") "English" else getString(R.string.language_chinese)

    private val darkModeSetting: Int
        get() = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("dark_mode", 0)

    private val currentDarkModeText: String
        get() = when (darkModeSetting) {
            1 -> getString(R.string.dark_mode_light)
            2 -> getString(R.string.dark_mode_dark)
            else -> getString(R.string.dark_mode_follow)
        }

    private fun showDarkModeDialog() {
        val current = darkModeSetting
        val ctx = context ?: return
        val bind = DialogModernDarkModeBinding.inflate(layoutInflater)

        // The current choice is checked before the listener is attached, so setting it does not
        // trigger a change. A stored value outside 0 to 2 leaves nothing checked.
        when (current) {
            0 -> bind.followSystemRadio.isChecked = true
            1 -> bind.lightModeRadio.isChecked = true
            2 -> bind.darkModeRadio.isChecked = true
        }

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)

        bind.darkModeGroup.setOnCheckedChangeListener { _, checkedId ->
            val value = when (checkedId) {
                R.id.rbLightMode -> 1
                R.id.rbDarkMode -> 2
                else -> 0
            }
            // Closed first: setDarkMode recreates the activity, which would leak the dialog's window.
            dialog.dismiss()
            // Runs on every change of the checked radio, even when the same mode is picked again.
            setDarkMode(value)
        }

        bind.okButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    internal fun setDarkMode(mode: Int) {
        // Saved first so the setting outlives the activity recreate below. A mode outside 0 to 2
        // is stored, but the night mode is left unchanged.
        requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit { putInt("dark_mode", mode) }
        when (mode) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        // The activity is recreated so its views are drawn again with the new night mode.
        activity?.recreate()
    }

    private fun showLanguageDialog() {
        val current = currentLanguage
        // Picking the language that is already set does nothing. Only a real change is written and
        // triggers a recreate.
        val onLanguageSelected: (String) -> Unit = { lang ->
            if (lang != current) setLanguage(lang)
        }
        val ctx = context ?: return
        val bind = DialogModernLanguageBinding.inflate(layoutInflater)

        // A stored value other than "zh" or "en" leaves both radios unchecked.
        if (current == "zh") {
            bind.chineseRadio.isChecked = true
        } else if (current == "en") {
            bind.englishRadio.isChecked = true
        }

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)

        bind.languageGroup.setOnCheckedChangeListener { _, checkedId ->
            dialog.dismiss()
            // Any checked id other than rbEnglish is read as "zh".
            onLanguageSelected(if (checkedId == R.id.rbEnglish) "en" else "zh")
        }

        bind.okButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    internal fun updateHostBlockText() {
        if (_binding == null) return
        val ctx = requireContext()
        // For example, a count of 1200 shows the enabled text with 1200, while 0 or less shows
        // that a sync is still pending.
        val count = RoutingStore.getRemoteHostsCount(ctx)
        binding.hostBlockText.text = if (count > 0) getString(R.string.host_block_count_enabled, count) else getString(R.string.host_block_pending_sync)
    }

    private fun showClearCacheConfirmDialog() {
        val onConfirm = { clearAllData() }
        val ctx = context ?: return

        val bind = DialogModernClearCacheBinding.inflate(layoutInflater)
        // This dialog takes 0.88 of the width, where the others use 0.9.
        val dialog = createFixedWidthDialog(ctx, bind.root, 0.88)

        bind.cancelButton.setOnClickListener { dialog.dismiss() }
        bind.confirmButton.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }

        dialog.show()
    }

    internal fun clearAllData() {
        try {
            val ctx = requireContext()

            val state = VpnStateManager.currentState
            // A VPN that is neither idle nor disconnected is first sent the STOP action.
            if (state !is IdleState && state !is DisconnectedState) {
                val intent = Intent(ctx, MyVpnService::class.java).apply { action = "com.norritro.vpn.STOP" }
                ctx.startService(intent)
            }

            // The toast comes before clearApplicationUserData, because clearing the app's data
            // also ends the app's process.
            Toast.makeText(ctx, R.string.clear_cache_success, Toast.LENGTH_SHORT).show()

            (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
        } catch (e: Exception) {
            // Any failure, including a detached fragment during requireContext, is shown with the
            // exception's message.
            Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun showChangePasswordDialog() {
        // The same null-listener pattern as the password prompt: the positive listener is set
        // after show, so a failed validation leaves the dialog open.
        val bind = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val dialog = AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.btn_change_password)).setView(bind)
            .setPositiveButton(getString(R.string.dialog_confirm), null)
            .setNegativeButton(getString(R.string.dialog_cancel)) { d, _ -> d.dismiss() }.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { confirmChangePassword(bind, dialog) }
    }

    /** The change-password confirm click: validates the three fields, then changes the password. */
    private fun confirmChangePassword(bind: View, dialog: AlertDialog) {
        val etOld: TextInputEditText? = bind.findViewById(R.id.etOldPassword)
        val etNew: TextInputEditText? = bind.findViewById(R.id.etNewPassword)
        val etConfirm: TextInputEditText? = bind.findViewById(R.id.etConfirmNewPassword)
        val oldPwd = etOld?.text.toString().trim(); val newPwd = etNew?.text.toString().trim(); val confirmPwd = etConfirm?.text.toString().trim()
        // Checks run in order and only the first problem is flagged. For example, old "abc123"
        // passes with 6 characters, while new "abc12" fails with 5 before the two new entries are
        // compared.
        when {
            oldPwd.length < 6 -> etOld?.error = getString(R.string.old_password_hint)
            newPwd.length < 6 -> etNew?.error = getString(R.string.new_password_hint)
            newPwd != confirmPwd -> etConfirm?.error = getString(R.string.password_mismatch)
            else -> {
                lifecycleScope.launch {
                    // A failed Result counts as false. On failure the dialog stays open so the
                    // user can try again.
                    val success = VpnApiClient.changePassword(requireContext(), oldPwd, newPwd).getOrDefault(false)
                    if (success) {
                        Toast.makeText(requireContext(), R.string.change_password_success, Toast.LENGTH_SHORT).show()
                        // The dialog closes only after the server confirms the change.
                        dialog.dismiss()
                    } else {
                        Toast.makeText(requireContext(), R.string.change_password_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    internal fun showLogoutConfirmDialog() {
        AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.logout_title))
            .setMessage(getString(R.string.logout_confirm))
            .setPositiveButton(getString(R.string.btn_logout)) { _, _ -> logOutToLogin() }
            .setNegativeButton(getString(R.string.dialog_cancel)) { d, _ -> d.dismiss() }
            .show()
    }

    /** The logout dialog's confirm: logs out and opens the login page in a new task. */
    private fun logOutToLogin() {
        // The session is cleared before the login screen starts.
        VpnApiClient.logout(requireContext())
        Toast.makeText(requireContext(), getString(R.string.logout_success), Toast.LENGTH_SHORT).show()
        val intent = Intent(requireContext(), LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes the current task's activities, so back can't return to
        // the profile screen after logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    private fun showHostBlockDialog() {
        val onHostBlockChanged = { updateHostBlockText() }
        val ctx = context ?: return
        val bind = DialogHostBlockBinding.inflate(layoutInflater)
        bindHostBlockStatus(bind, ctx)

        val dialog = createFixedWidthDialog(ctx, bind.root, 0.9)

        bind.syncButton.setOnClickListener {
            // A tap first redraws the dialog's status and the profile label from the data already
            // stored.
            bindHostBlockStatus(bind, ctx)
            onHostBlockChanged()
            // The real sync; HostBlockSyncAction refreshes the label and restarts a running VPN.
            bind.syncButton.isEnabled = false
            bind.syncButton.text = getString(R.string.host_block_syncing)
            lifecycleScope.launch { syncHostBlockList(ctx, this@ProfileFragment, bind, HostBlockSyncAction(this@ProfileFragment)) }
        }
        bind.okButton.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    internal fun showUnbindDialog() {
        lifecycleScope.launch {
            AlertDialog.Builder(requireContext(), R.style.Theme_SimpleVPN_Dialog)
                .setTitle(R.string.unbind_title)
                .setMessage(R.string.unbind_confirm)
                .setPositiveButton(R.string.btn_unbind) { _, _ -> performUnbind() }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
        }
    }

    /**
     * Order: fetch the cooldown status, stop if time remains, ask for a password when one is set,
     * then send the unbind.
     */
    fun performUnbind() {
        lifecycleScope.launch {
            // The backend refuses an unbind inside its cooldown; its status gives the time left.
            val unbindStatus = unbindStatusCoroutine(requireContext()).getOrElse {
                // If the status can't be fetched, a toast is shown and nothing is unbound.
                Toast.makeText(requireContext(), R.string.unbind_status_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }
            if (unbindStatus.remainingSeconds > 0) {
                // formatElapsedTime turns seconds into clock text, for example 90 into "01:30" and
                // 3725 into "1:02:05".
                val wait = DateUtils.formatElapsedTime(unbindStatus.remainingSeconds)
                Toast.makeText(requireContext(), getString(R.string.unbind_cooldown_format, wait), Toast.LENGTH_LONG).show()
                return@launch
            }
            val hasPassword = VpnApiClient.getPasswordStatus(requireContext())
            // Only an explicit true asks for a password. Cancelling the prompt stops the unbind.
            val password = if (hasPassword == true) {
                awaitPasswordOrNull() ?: return@launch
            } else null
            val success = VpnApiClient.unbindDevice(requireContext(), password)
            if (success) {
                Toast.makeText(requireContext(), R.string.unbind_success, Toast.LENGTH_SHORT).show()
                // These changes reach the account dialog only if one is open at this moment. Its
                // unbind button closes it, and closing it clears accountDialogBinding.
                accountDialogBinding?.loginButton?.visibility = View.VISIBLE
                accountDialogBinding?.accountInfoLayout?.visibility = View.GONE
                accountDialogBinding?.accountActionsLayout?.visibility = View.GONE
                accountDialogBinding?.unbindButton?.visibility = View.GONE
                accountDialogBinding?.googleSectionLayout?.visibility = View.GONE
            } else {
                Toast.makeText(requireContext(), R.string.unbind_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A restart is requested only in connected or connecting state and only when a saved server id is
     * above 0. The default -1 means no server has been saved.
     */
    internal fun restartVpnIfNeeded(reason: String) {
        val currentState = VpnStateManager.currentState
        if (currentState is ConnectedState || currentState is ConnectingState) {
            val prefs = requireContext().getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
            // The RESTART_VPN intent carries the stored server id and, as mode_name, the given
            // reason.
            val lastServerId = prefs.getInt("last_server_id", -1)
            if (lastServerId > 0) {
                val ctx = requireContext()
                val intent = Intent(requireContext(), MyVpnService::class.java).apply {
                    action = "com.norritro.vpn.RESTART_VPN"
                    putExtra("server_id", lastServerId)
                    putExtra("mode_name", reason)
                }
                ctx.startService(intent)
            }
        }
    }

    private fun setLanguage(lang: String) {
        val prefs = requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Written before the recreate, so the rebuilt activity reads the new language.
        prefs.edit { putString("app_language", lang) }
        requireActivity().recreate()
    }
}
