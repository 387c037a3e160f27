/*
 * Shows the user's membership state and lets them activate a code, refresh their status or copy
 * their UID. Every status path ends in updateMemberUI, which takes a fresh
 * VpnApiClient.UserStatus, or falls back to the session cache and stored prefs, and redraws the
 * card. Network calls run in lifecycleScope coroutines, and their results may arrive after the
 * view is gone, so view access after a suspension goes through the nullable _binding.
 * VpnApiClient.initialize must run before any other client call on this screen. The companion
 * exposes the same actions as static entry points.
 */
package com.norritro.vpn

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norritro.vpn.databinding.DialogModernActivateBinding
import com.norritro.vpn.databinding.FragmentMemberBinding
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.min

class MemberFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, and is null outside that
     * span.
     */
    internal var _binding: FragmentMemberBinding? = null
    /**
     * Throws IllegalStateException if used while _binding is null, so code that can run after
     * onDestroyView reads _binding directly.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMemberBinding.bind(inflater.inflate(R.layout.fragment_member, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first in onViewCreated because the click handlers and the three calls at the end of
        // this method all use the client.
        VpnApiClient.initialize(requireContext())

        ViewCompat.setOnApplyWindowInsetsListener(binding.memberContentScroll) { v, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Converts 28dp to pixels, for example 28 × 2.75 density = 77px, and adds it below the
            // navigation bar inset so the last content clears the bar.
            val extraBottomPadding = (28 * resources.displayMetrics.density).toInt()
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                navigationInsets.bottom + extraBottomPadding
            )
            // Returning CONSUMED stops these insets from reaching the scroll view's children, so
            // they do not add the bottom inset again.
            WindowInsetsCompat.CONSUMED
        }

        binding.backIcon.setOnClickListener {
            findNavController().popBackStack()
        }

        binding.activateButton.setOnClickListener {
            showActivateDialog()
        }

        binding.activateCard.setOnClickListener {
            showActivateDialog()
        }

        binding.refreshStatusLayout.setOnClickListener {
            refreshStatus()
        }

        binding.copyUidLayout.setOnClickListener {
            // Nothing is copied and no toast is shown while no UID has been stored, for example
            // before registration finishes.
            val uid = VpnApiClient.loadUid(requireContext())
            if (uid != null) {
                val clipboard =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip =
                    android.content.ClipData.newPlainText(
                        "UID",
                        uid
                    )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(requireContext(), getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
            }
        }

        binding.benefitSupportLayout.setOnClickListener {
            val url = "https://t.me/example_support"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        // ensureRegistered registers in the background, while updateMemberUI draws at once from
        // cached data, and autoLoadStatus fetches only if a UID already exists.
        ensureRegistered()
        updateMemberUI()
        autoLoadStatus()
    }

    override fun onResume() {
        super.onResume()

        // The activity may already be gone, in which case none of the window styling below is
        // applied.
        val window = activity?.window ?: return
        val isDarkMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.home_backdrop_base)
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Dark icons are used on light backgrounds and light icons in night mode.
            isAppearanceLightStatusBars = !isDarkMode
            isAppearanceLightNavigationBars = !isDarkMode
        }
        // Resets the host activity's root background each time this screen resumes.
        activity?.findViewById<ConstraintLayout>(R.id.rootLayout)
            ?.setBackgroundResource(R.drawable.bg_home_backdrop)

        // Refreshes the status on every return to the screen, with no loading indicator, unlike
        // refreshStatus.
        autoLoadStatus()
    }

    internal fun autoLoadStatus() {
        // Guards against a call made when no view exists, since requireContext and the UI update
        // below both need this fragment to be attached.
        if (_binding == null) return
        val uid = VpnApiClient.loadUid(requireContext())

        if (uid != null) {
            lifecycleScope.launch {
                updateMemberUI(VpnApiClient.fetchStatus(requireContext()))
            }
        }
    }

    /**
     * Registers only when no UID is stored, then redraws from cache so the new UID appears in the
     * UID field.
     */
    private fun ensureRegistered() {
        val uid = VpnApiClient.loadUid(requireContext())

        if (uid == null) {
            lifecycleScope.launch {
                VpnApiClient.registerDevice(requireContext())
                updateMemberUI()
            }
        }
    }

    /**
     * 手动刷新状态（带Loading）
     */
    private fun refreshStatus() {
        lifecycleScope.launch {
            // 先显示Loading
            showLoading(true)
            // 加载状态
            updateMemberUI(VpnApiClient.fetchStatus(requireContext()))
            // Runs after fetchStatus returns, whatever the result, so the loading state is always
            // cleared.
            showLoading(false)
        }
    }

    /**
     * 显示/隐藏Loading
     * @param show true显示Loading，false隐藏Loading
     */
    internal fun showLoading(show: Boolean) {
        val b = _binding ?: return
        b.loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
        // Disables the activate button and the refresh row while a request is running, so they
        // cannot be tapped again until it finishes.
        b.activateButton.isEnabled = !show
        b.refreshStatusLayout.isEnabled = !show
    }

    @SuppressLint("InflateParams")
    private fun showActivateDialog() {
        val dialogBinding = DialogModernActivateBinding.inflate(layoutInflater)
        val displayMetrics = resources.displayMetrics
        // Sets the dialog to 86% of the screen width, capped at 480dp. For example, 1080px at
        // 2.625 density gives min(928, 1260) = 928px.
        val widthPx = (displayMetrics.widthPixels * 0.86f).toInt()
        val maxWidthPx = (480 * displayMetrics.density).toInt()
        val targetWidth = min(widthPx, maxWidthPx)

        val dialog = AppCompatDialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogBinding.root)
            // The transparent window background lets the dialog layout's own rounded background
            // show without a frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT)
            // Opens the keyboard together with the dialog and resizes the window so the code field
            // stays visible.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        dialogBinding.confirmButton.setOnClickListener { confirmActivation(dialogBinding, dialog) }

        dialog.show()
    }

    /** The activate dialog's confirm button. */
    private fun confirmActivation(dialogBinding: DialogModernActivateBinding, dialog: AppCompatDialog) {
        // Trims the code, so input made only of whitespace is treated as empty. The hint toast is
        // then shown and the dialog stays open.
        val code = dialogBinding.activationCodeInput.text.toString().trim()
        if (code.isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.member_activate_hint),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            activateCode(code, onSuccess = { dialog.dismiss() })
        }
    }

    /**
     * Passing null draws from the session cache, or failing that from the "expire_at" preference
     * and the local expiry check. It returns quietly if the view is gone.
     */
    internal fun updateMemberUI(status: VpnApiClient.UserStatus? = null) {
        val b = _binding ?: return
        val context = b.root.context
        val uid = VpnApiClient.loadUid(requireContext())
        val realStatus = status ?: VpnApiClient.getSessionStatusCache()
        // Expiry is stored in epoch seconds, so 0 marks a user who has never activated and can
        // never count as valid.
        val expireAt = realStatus?.expireAt
            ?: requireContext().getSharedPreferences("vpn_user", Context.MODE_PRIVATE)
                .getLong("expire_at", 0)
        val isExpired = realStatus?.expired ?: VpnApiClient.isExpiredLocally(requireContext())
        // Converts to seconds so it matches the seconds in expireAt.
        val now = System.currentTimeMillis() / 1000

        b.uidInfo.text = getString(R.string.uid_format, uid ?: "--")

        // Both conditions must hold. A server "expired" flag overrides a future expiry date, and a
        // past date overrides a false flag.
        val isValid = !isExpired && expireAt > now
        if (isValid) {
            b.crownIcon.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.member_gold))
            b.memberTitle.text = getString(R.string.member_premium)
            b.memberTitle.setTextColor(
                ContextCompat.getColor(context, R.color.vip_card_text_main)
            )

            val expireMs = expireAt * 1000
            val expireTime = SimpleDateFormat(
                "yyyy.MM.dd",
                Locale.getDefault()
            ).format(Date(expireMs))
            b.expireInfo.text = getString(R.string.member_expire_format, expireTime)
            b.expireInfo.setTextColor(
                ContextCompat.getColor(context, R.color.vip_card_text_sub)
            )

            val diff = expireMs - System.currentTimeMillis()
            // toDays truncates, so 36 hours left shows as 1 day. A negative value, possible
            // because the clock is read again here, is shown as 0.
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            b.remainingDays.text = if (days < 0) "0" else "$days"

            b.activateDate.text = getString(R.string.member_activated)

            // When drawing from the cached expiry date with no status, both values are 0, so the
            // traffic section falls into the unlimited branch.
            val totalUsed = realStatus?.totalUsed ?: 0L
            val totalBytesLimit = realStatus?.totalBytesLimit ?: 0L

            // Only with both a limit and some usage is a used share computed. A limit with zero
            // usage takes the next branch, and no limit means unlimited.
            if (totalBytesLimit > 0 && totalUsed > 0) {
                // Usage above the limit yields 0 remaining instead of a negative amount.
                val remaining = (totalBytesLimit - totalUsed).coerceAtLeast(0)
                b.trafficRemaining.text =
                    getString(
                        R.string.member_traffic_remaining_format,
                        VpnApiClient.formatBytes(remaining)
                    )
                b.trafficTotal.text =
                    getString(
                        R.string.member_traffic_total_format,
                        VpnApiClient.formatBytes(totalBytesLimit)
                    )

                // For example, 2,500 used of 10,000 gives 25%. An overage such as 12,000 gives
                // 120, which is clamped to 100 below.
                val usedPercent = (totalUsed.toFloat() / totalBytesLimit.toFloat() * 100)
                    .toInt()
                val progress = usedPercent.coerceIn(0, 100)
                b.vipProgressBar.progress = progress
                b.trafficPercent.text = getString(R.string.member_used_percent, "$progress")
            } else if (totalBytesLimit > 0) {
                b.trafficRemaining.text =
                    getString(
                        R.string.member_traffic_remaining_format,
                        VpnApiClient.formatBytes(totalBytesLimit)
                    )
                b.trafficTotal.text =
                    getString(
                        R.string.member_traffic_total_format,
                        VpnApiClient.formatBytes(totalBytesLimit)
                    )
                b.vipProgressBar.progress = 0
                b.trafficPercent.text = getString(R.string.member_used_percent, "0")
            } else {
                b.trafficRemaining.text = getString(R.string.member_traffic_unlimited)
                b.trafficTotal.text = getString(R.string.member_traffic_total_unlimited)
                b.vipProgressBar.progress = 0
                b.trafficPercent.text = "∞"
            }
        } else {
            // Covers expired users and those who have never activated alike. Every traffic field
            // is reset to placeholders so no old values remain.
            b.crownIcon.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vip_card_text_sub))

            b.memberTitle.text = getString(R.string.member_regular_user)
            b.memberTitle.setTextColor(
                ContextCompat.getColor(context, R.color.vip_card_text_main)
            )

            b.expireInfo.text = getString(R.string.member_activate_prompt)
            b.expireInfo.setTextColor(
                ContextCompat.getColor(context, R.color.vip_card_text_sub)
            )

            b.vipProgressBar.progress = 0
            b.remainingDays.text = "0"
            b.activateDate.text = getString(R.string.member_not_activated)

            b.trafficRemaining.text = getString(R.string.member_traffic_remaining_format, "--")
            b.trafficTotal.text = getString(R.string.member_traffic_total_format, "--")
            b.trafficPercent.text = getString(R.string.member_used_percent, "--")
        }
    }

    /**
     * 激活UID
     */
    private fun activateCode(code: String, onSuccess: () -> Unit) {
        lifecycleScope.launch {
            // Reads the UID inside the coroutine. When none is stored, an empty string is sent to
            // activateUid.
            val uid = VpnApiClient.loadUid(requireContext())

            // 显示Loading
            showLoading(true)

            // 激活UID
            if (VpnApiClient.activateUid(requireContext(), uid ?: "", code)) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.activate_success),
                    Toast.LENGTH_SHORT
                ).show()
                // Dismisses the dialog only on success. After a failure it stays open with the
                // code kept, so the user can correct it.
                onSuccess()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.activate_failed_prefix),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Fetches the status after either outcome, so the card shows the server's state and
            // not an assumed one.
            updateMemberUI(VpnApiClient.fetchStatus(requireContext()))
            showLoading(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the view hierarchy is not held past its lifetime. Late coroutine
        // work sees null and skips its UI updates.
        _binding = null
    }

    // Handlers that MemberFragmentClickListener dispatches to by action index.
    companion object {
        @JvmStatic
        fun onActivateButtonClick(fragment: MemberFragment, v: View) = fragment.showActivateDialog()

        @JvmStatic
        fun onActivateLinkClick(fragment: MemberFragment, v: View) = fragment.showActivateDialog()

        @JvmStatic
        fun onBackClick(fragment: MemberFragment, v: View) {
            fragment.findNavController().popBackStack()
        }

        @JvmStatic
        fun onRefreshClick(fragment: MemberFragment, v: View) = fragment.refreshStatus()

        @JvmStatic
        fun onCopyUidClick(fragment: MemberFragment, v: View) {
            // Triggers the view's own listener, so copying behaves the same as a direct tap. It
            // throws if the fragment has no view.
            fragment.binding.copyUidLayout.performClick()
        }

        @JvmStatic
        fun onTelegramClick(fragment: MemberFragment, v: View) {
            // Reuses the support row's listener, which opens the support link in an outside app.
            fragment.binding.benefitSupportLayout.performClick()
        }

        /** The activate dialog's confirm button, as showActivateDialog wires it; ClickHandler type 1 calls it. */
        @JvmStatic
        fun onDialogConfirmClick(dialogBinding: DialogModernActivateBinding, fragment: MemberFragment, dialog: AppCompatDialog, v: View) =
            fragment.confirmActivation(dialogBinding, dialog)
    }
}
