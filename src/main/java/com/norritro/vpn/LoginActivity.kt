/*
 * Runs the sign-in screen: one form that switches between account login and registration through
 * two tabs, a captcha image fetched as base64 and decoded into a bitmap, an emailed code for
 * registration, an optional Google sign-in button, a forgot-password dialog with its own captcha,
 * and an update check started at launch. onCreate skips all setup and goes straight to
 * MainActivity when a username, uid and JWT are already stored, unless the force-login extra is
 * set. Submissions check their fields in a fixed order, take the captcha ID held in
 * currentCaptchaId, and run the network call in lifecycleScope. Account and email-code calls
 * re-enable their controls and fetch a new captcha when they fail. The captcha IDs, the retry
 * counter, the login/register flag and the Google loading flag are state shared by several
 * handlers. A successful account or Google login ends in startMainActivity, which clears the task.
 */
package com.norritro.vpn

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.norritro.vpn.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every coroutine here is launched in lifecycleScope, so pending captcha loads, countdowns and API
 * calls are cancelled when the activity is destroyed rather than touching a dead binding.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Holds the intent extra key, the retry limit and the username rule, plus static click entry
     * points that take the activity as a parameter so they can reach its internal members.
     */
    companion object {
        private const val TAG = "LoginActivity"
        /** 强制显示登录页（即使已登录） */
        private const val EXTRA_FORCE_LOGIN = "extra_force_login"
        /** 验证码加载失败时最多自动重试次数 */
        private const val MAX_CAPTCHA_RETRY = 2
        /** 用户名格式：字母数字下划线，长度 3-32 */
        private val USERNAME_PATTERN = Regex("^[a-zA-Z0-9_]{3,32}$")

        // Handlers that LoginClickListener dispatches to by action index; each does what the
        // listener of the matching view does.
        @JvmStatic
        fun onUpdateCheckClicked(activity: LoginActivity, view: View) = activity.checkUpdate(manual = true)

        @JvmStatic
        fun onForgotPasswordClicked(activity: LoginActivity, view: View) = activity.showForgotPasswordDialog()

        @JvmStatic
        fun onSendEmailCodeClicked(activity: LoginActivity, view: View) = activity.requestEmailCode()

        /**
         * Zeroes the shared retry counter before loading, the same as tapping the image or the
         * status text, so a manual retry gets the full MAX_CAPTCHA_RETRY automatic retries again.
         */
        @JvmStatic
        fun onCaptchaRetryClicked(activity: LoginActivity, view: View) = with(activity) {
            captchaRetryCount = 0
            loadCaptcha(autoRetry = true)
        }

        @JvmStatic
        fun onGoogleLoginClicked(activity: LoginActivity, view: View) = activity.onGoogleButtonTap()

        @JvmStatic
        fun onPrimaryButtonClicked(activity: LoginActivity, view: View) = activity.submitLoginOrRegister()
    }

    /**
     * Assigned in onCreate before any listener or coroutine is set up; every other member reaches
     * the views through it.
     */
    internal lateinit var binding: ActivityLoginBinding
    /**
     * True while tab 0 (login) is selected; the tab listener changes it, updateUiMode reads it to
     * show or hide the register-only fields, and submitLoginOrRegister reads it to choose the
     * regex check and the API call.
     */
    internal var isLoginMode = true
    /** 登录/注册用验证码 ID */
    internal var currentCaptchaId: String? = null
    /** 忘记密码弹窗用验证码 ID */
    internal var forgotCaptchaId: String? = null
    /** 验证码自动重试次数 */
    internal var captchaRetryCount = 0
    /**
     * Kept so that a new countdown can cancel the running one instead of two loops both writing
     * the send button's text.
     */
    private var emailCodeCountdownJob: Job? = null
    /**
     * Set only through setGoogleLoading; while it is true, onGoogleButtonTap ignores taps.
     */
    private var isGoogleLoading = false
    /**
     * Time of the last Google tap that was accepted, in milliseconds; ignored taps leave it
     * unchanged.
     */
    private var lastGoogleClickAt = 0L

    // 安装权限回调
    private val installPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The callback runs only when the settings screen returns RESULT_OK; apkInstallHelper
            // is null until setupUpdateCheck runs, and the safe call then does nothing.
            apkInstallHelper?.installPendingApk()
        }
    }

    /**
     * Created in setupUpdateCheck with the launcher above; registering the launcher as a property
     * initializer meets the Activity Result API rule that registration happen before the activity
     * is started.
     */
    internal var apkInstallHelper: UpdateDialogController? = null

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and before the content view is set.
        OrientationHelper.applyOrientation(this)
        super.onCreate(savedInstanceState)
        // The layout is inflated before the logged-in check, so setContentView has already run
        // even when the activity finishes at once.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        enableEdgeToEdge()

        // 已登录则直接进主界面
        val forceLogin = intent.getBooleanExtra(EXTRA_FORCE_LOGIN, false)
        // Returning here skips every setup call below, so no captcha fetch, no update check and no
        // listeners are set up for a screen that is about to close.
        if (!forceLogin && isAlreadyLoggedIn()) {
            startMainActivity()
            return
        }

        // setupCaptcha starts the first captcha request, and the tab listener set up first only
        // runs on later tab changes; updateUiMode then lays out the default login mode.
        setupTabs()
        setupCaptcha()
        setupSendEmailCode()
        setupButtons()
        setupGoogleLogin()
        setupUpdateCheck()
        updateUiMode()
        disableAutofillHighlight(
            binding.etUsername, binding.etPassword, binding.etConfirmPassword,
            binding.etEmail, binding.etEmailCode, binding.etCaptcha
        )
    }

    // ==================== 初始化 ====================

    private fun isAlreadyLoggedIn(): Boolean {
        // All three stored values must be non-empty; for example, a saved username and uid with no
        // JWT counts as logged out and shows the form.
        val username = VpnApiClient.getUsername(this)
        val uid = VpnApiClient.loadUid(this)
        val jwtToken = VpnApiClient.loadJwtToken(this)
        return !username.isNullOrEmpty() && !uid.isNullOrEmpty() && !jwtToken.isNullOrEmpty()
    }

    /**
     * Lets the layout draw under the status and navigation bars, then picks dark or light bar
     * icons from the night-mode bits of uiMode.
     */
    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits; only UI_MODE_NIGHT_YES
        // counts as dark, so an undefined night mode gets dark icons on light bars.
        val isDarkMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDarkMode
            isAppearanceLightNavigationBars = !isDarkMode
        }
    }

    /**
     * Tab 0 is login and tab 1 is register; the position check below depends on this order.
     */
    private fun setupTabs() {
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.login_tab_account)))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.login_tab_register)))
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab gives false and so register mode; only position 0 means login.
                isLoginMode = tab?.position == 0
                updateUiMode()
                // Clears the error detail that setCaptchaError stored in the tag, the typed code
                // and its error, then fetches a new captcha without automatic retries for the new
                // mode.
                binding.tvCaptchaStatus.tag = null
                binding.etCaptcha.text = null
                binding.tilCaptcha.error = null
                loadCaptcha(autoRetry = false)
                binding.tilPassword.error = null
                binding.tilConfirmPassword.error = null
                binding.tilCaptcha.error = null
                // The email fields are cleared only when moving to register mode, the mode in
                // which they are shown.
                if (!isLoginMode) {
                    binding.tilEmail.error = null
                    binding.tilEmailCode.error = null
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    // ==================== 验证码 ====================

    private fun setupCaptcha() {
        // The first load uses automatic retry; the two tap handlers below reset the shared counter
        // so a manual reload gets the full retry allowance again.
        loadCaptcha(autoRetry = true)
        binding.ivCaptcha.setOnClickListener {
            captchaRetryCount = 0
            loadCaptcha(autoRetry = true)
        }
        binding.tvCaptchaStatus.setOnClickListener {
            captchaRetryCount = 0
            loadCaptcha(autoRetry = true)
        }
    }

    /**
     * setCaptchaLoading clears currentCaptchaId first, so a submission made while the request is
     * in flight fails in getCaptchaId instead of sending an old ID. With autoRetry, every failure
     * path reloads while captchaRetryCount is below MAX_CAPTCHA_RETRY: the counter goes 0→1 and
     * 1→2 with a reload each time, and a third failure stops at 2, so there are three attempts in
     * all. The counter is reset only by the tap handlers, so once the retries are spent, later
     * autoRetry loads just show the error.
     */
    internal fun loadCaptcha(autoRetry: Boolean = false) {
        setCaptchaLoading()

        lifecycleScope.launch {
            // Resolves to a Result of a pair, destructured below into the captcha ID and the image
            // text.
            val result = VpnApiClient.fetchCaptcha(this@LoginActivity)

            result.fold(
                onSuccess = { (captchaId, imageBase64) ->
                    currentCaptchaId = captchaId
                    try {
                        // Accepts a data URI such as "data:image/png;base64,<payload>" by keeping
                        // only the part after "base64,", or decodes a bare base64 string as is.
                        val imageBytes = if (imageBase64.startsWith("data:")) {
                            val base64Data = imageBase64.substringAfter("base64,")
                            Base64.decode(base64Data, Base64.DEFAULT)
                        } else Base64.decode(imageBase64, Base64.DEFAULT)

                        // decodeByteArray returns null rather than throwing when the bytes are not
                        // a supported image, so that case gets its own error and retry branch.
                        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                        if (bitmap != null) {
                            binding.ivCaptcha.setImageBitmap(bitmap)
                            // Removes the padding and background used for the placeholder so the
                            // bitmap fills the view.
                            binding.ivCaptcha.setPadding(0, 0, 0, 0)
                            binding.ivCaptcha.background = null
                            setCaptchaLoaded()
                        } else {
                            setCaptchaError(getString(R.string.login_captcha_invalid_image))
                            if (autoRetry && captchaRetryCount < MAX_CAPTCHA_RETRY) {
                                captchaRetryCount++
                                loadCaptcha(autoRetry = true)
                            }
                        }
                    } catch (e: Exception) {
                        // Base64.decode throws IllegalArgumentException on malformed input; its
                        // message, or a generic string, becomes the error detail.
                        setCaptchaError(e.message ?: getString(R.string.login_captcha_decode_failed))
                        if (autoRetry && captchaRetryCount < MAX_CAPTCHA_RETRY) {
                            captchaRetryCount++
                            loadCaptcha(autoRetry = true)
                        }
                    }
                },
                onFailure = { error ->
                    val detail = error.message ?: getString(R.string.login_captcha_unknown_error)
                    setCaptchaError(detail)
                    if (autoRetry && captchaRetryCount < MAX_CAPTCHA_RETRY) {
                        captchaRetryCount++
                        loadCaptcha(autoRetry = true)
                    }
                }
            )
        }
    }

    /**
     * Swaps the status text for the image; the two views are never both visible after any of these
     * three state methods.
     */
    internal fun setCaptchaLoaded() {
        binding.tvCaptchaStatus.visibility = View.GONE
        binding.ivCaptcha.visibility = View.VISIBLE
    }

    /**
     * Shows a fixed "load failed" label and keeps the specific reason in contentDescription and in
     * the view's tag, which the tab listener clears.
     */
    internal fun setCaptchaError(detail: String?) {
        binding.tvCaptchaStatus.apply {
            text = getString(R.string.login_captcha_load_failed)
            setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.error))
            setBackgroundResource(R.drawable.captcha_error_bg)
            visibility = View.VISIBLE
            contentDescription = "加载失败：$detail"
            tag = detail
        }
        binding.ivCaptcha.visibility = View.INVISIBLE
    }

    /**
     * Clearing currentCaptchaId here marks the captcha as unusable until a new ID arrives.
     */
    private fun setCaptchaLoading() {
        currentCaptchaId = null
        binding.tvCaptchaStatus.apply {
            text = getString(R.string.login_captcha_loading)
            setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_tertiary))
            setBackgroundResource(R.drawable.captcha_status_bg)
            visibility = View.VISIBLE
        }
        binding.ivCaptcha.visibility = View.INVISIBLE
    }

    /**
     * Returns the current ID, or shows a toast, starts a fresh load without automatic retry and
     * returns null so the caller stops early.
     */
    private fun getCaptchaId(): String? {
        return currentCaptchaId ?: run {
            Toast.makeText(this, getString(R.string.login_captcha_not_loaded), Toast.LENGTH_SHORT).show()
            loadCaptcha()
            null
        }
    }

    /**
     * Trims the typed code; a blank or whitespace-only entry sets the field error and returns
     * null, and a valid entry clears any earlier error.
     */
    private fun getCaptchaCode(): String? {
        val captchaCode = binding.etCaptcha.text.toString().trim()
        if (captchaCode.isEmpty()) {
            binding.tilCaptcha.error = getString(R.string.login_captcha_error_empty)
            return null
        }
        binding.tilCaptcha.error = null
        return captchaCode
    }

    // ==================== 邮箱验证码 ====================

    private fun setupSendEmailCode() {
        // The companion's onSendEmailCodeClicked reaches the same method.
        binding.btnSendEmailCode.setOnClickListener { requestEmailCode() }
    }

    /** The send-code button's click. */
    private fun requestEmailCode() {
        // Checks run in order (non-empty, email pattern, captcha ID, captcha code), and the first
        // failure returns with its error shown.
        val email = binding.etEmail.text.toString().trim()
        if (email.isEmpty()) {
            binding.tilEmail.error = getString(R.string.login_email_required)
            return
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.tilEmail.error = getString(R.string.login_email_invalid)
            return
        }
        binding.tilEmail.error = null

        val captchaId = getCaptchaId() ?: return
        val captchaCode = getCaptchaCode() ?: return

        // Disabled before the request so repeated taps cannot send twice; the success path keeps
        // it disabled through the countdown, and the failure path turns it back on.
        binding.btnSendEmailCode.isEnabled = false
        lifecycleScope.launch {
            val result = sendRegisterEmailCode(email, captchaId, captchaCode, this@LoginActivity)
            // Whether the send succeeds or fails, a new captcha replaces the one just used.
            result.fold(
                onSuccess = {
                    Toast.makeText(this@LoginActivity, getString(R.string.login_email_code_sent), Toast.LENGTH_SHORT).show()
                    startEmailCodeCountdown()
                    loadCaptcha()
                },
                onFailure = { error ->
                    val msg = when ((error as? CodedException)?.code) {
                        "EMAIL_ALREADY_REGISTERED" -> getString(R.string.login_email_registered)
                        "RATE_LIMITED" -> getString(R.string.login_email_code_rate_limited)
                        else -> getString(R.string.login_email_code_failed, error.message ?: getString(R.string.login_unknown_error))
                    }
                    Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                    binding.btnSendEmailCode.isEnabled = true
                    loadCaptcha()
                }
            )
        }
    }

    /**
     * Shows 60, 59 … 1 with a one-second delay between values, so the button stays disabled for
     * about 60 seconds before its normal label returns; calling this again restarts from 60.
     */
    internal fun startEmailCodeCountdown() {
        emailCodeCountdownJob?.cancel()
        emailCodeCountdownJob = lifecycleScope.launch {
            var seconds = 60
            binding.btnSendEmailCode.isEnabled = false
            while (seconds > 0) {
                binding.btnSendEmailCode.text = getString(R.string.login_email_code_resend_countdown, seconds)
                delay(1000)
                seconds--
            }
            binding.btnSendEmailCode.isEnabled = true
            binding.btnSendEmailCode.text = getString(R.string.login_email_code_send)
        }
    }

    // ==================== Google 登录 ====================

    private fun setupGoogleLogin() {
        // 未配置 Web Client ID 时隐藏 Google 登录入口
        if (BuildConfig.GOOGLE_WEB_CLIENT_ID.isBlank()) {
            // With no client ID set, the divider and button stay hidden and no click listener is
            // attached.
            binding.llGoogleDivider.visibility = View.GONE
            binding.btnGoogleLogin.visibility = View.GONE
            return
        }

        binding.llGoogleDivider.visibility = View.VISIBLE
        binding.btnGoogleLogin.visibility = View.VISIBLE
        binding.btnGoogleLogin.setOnClickListener { onGoogleButtonTap() }
    }

    /** The Google button's click. */
    private fun onGoogleButtonTap() {
        // For example, an accepted tap at 1000 ms makes a tap at 1500 ms (500 ms later) be
        // ignored, while one at 1900 ms (900 ms later) is accepted; taps are also ignored while a
        // sign-in is running.
        val now = System.currentTimeMillis()
        // 登录中 + 防抖：忽略连点
        if (isGoogleLoading || (now - lastGoogleClickAt) < 800) return
        lastGoogleClickAt = now
        launchGoogleLogin()
    }

    /**
     * The loading flag is set before the coroutine starts and cleared either by doGoogleLogin once
     * the server call returns or by the catch block, so an exception from either step ends up in
     * the catch.
     */
    private fun launchGoogleLogin() {
        setGoogleLoading(true)
        lifecycleScope.launch {
            try {
                // Suspends until the sign-in flow returns an ID token, which is then passed to the
                // server login.
                val idToken = GoogleSignInHelper.launchGoogleSignIn(this@LoginActivity)
                doGoogleLogin(idToken)
            } catch (e: Exception) {
                // Cleared before the message is chosen so that the early return for CANCELED also
                // leaves the button enabled.
                setGoogleLoading(false)
                val msg = when (e) {
                    is GoogleSignInHelper.GoogleSignInException -> {
                        when (e.errorType) {
                            // A user cancel ends the coroutine without a toast.
                            GoogleSignInHelper.GoogleSignInException.ErrorType.CANCELED -> return@launch
                            GoogleSignInHelper.GoogleSignInException.ErrorType.NO_NETWORK ->
                                getString(R.string.google_login_no_network)
                            GoogleSignInHelper.GoogleSignInException.ErrorType.NOT_AVAILABLE ->
                                getString(R.string.google_login_not_available)
                            GoogleSignInHelper.GoogleSignInException.ErrorType.SERVER_ERROR,
                            GoogleSignInHelper.GoogleSignInException.ErrorType.NO_TOKEN,
                            GoogleSignInHelper.GoogleSignInException.ErrorType.UNKNOWN ->
                                getString(R.string.google_login_error, e.message ?: getString(R.string.login_unknown_error))
                            else ->
                                getString(R.string.google_login_error, e.message ?: getString(R.string.login_unknown_error))
                        }
                    }
                    else -> getString(R.string.google_login_error, e.message ?: getString(R.string.login_unknown_error))
                }
                // Long toast with the reason chosen above; the user can tap the button again since
                // loading is off.
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sends the Google ID token together with Build.MODEL as the device model, and clears the
     * loading state before handling either outcome.
     */
    internal suspend fun doGoogleLogin(idToken: String) {
        val deviceModel = Build.MODEL
        val result = VpnApiClient.googleLogin(this, idToken, deviceModel)
        setGoogleLoading(false)
        result.fold(
            onSuccess = {
                Toast.makeText(this@LoginActivity, getString(R.string.login_success), Toast.LENGTH_SHORT).show()
                startMainActivity()
            },
            onFailure = { error ->
                val msg = when (error) {
                    is CodedException -> {
                        // DEVICE_ALREADY_REGISTERED gets its own message; any other code, or an
                        // exception with no code, gets the generic format with its message or
                        // "--".
                        when (error.code) {
                            "DEVICE_ALREADY_REGISTERED" -> getString(R.string.google_login_device_registered)
                            else -> getString(R.string.login_failed_format, error.message ?: "--")
                        }
                    }
                    else -> getString(R.string.login_failed_format, error.message ?: "--")
                }
                Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
            }
        )
    }

    /**
     * Keeps the flag, the button's enabled state and the spinner in step.
     */
    internal fun setGoogleLoading(loading: Boolean) {
        isGoogleLoading = loading
        binding.btnGoogleLogin.isEnabled = !loading
        binding.googleProgressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    // ==================== UI 模式 ====================

    internal fun updateUiMode() {
        // Login mode hides the confirm-password, email and email-code fields and shows the
        // forgot-password link; register mode does the opposite and changes the button and
        // subtitle text.
        if (isLoginMode) {
            binding.tilConfirmPassword.visibility = View.GONE
            binding.llEmailRow.visibility = View.GONE
            binding.tilEmailCode.visibility = View.GONE
            binding.btnAction.text = getString(R.string.login_btn_login)
            binding.tvForgotPassword.visibility = View.VISIBLE
            binding.tvSubtitle.text = getString(R.string.login_subtitle_login)
        } else {
            binding.tilConfirmPassword.visibility = View.VISIBLE
            binding.llEmailRow.visibility = View.VISIBLE
            binding.tilEmailCode.visibility = View.VISIBLE
            binding.btnAction.text = getString(R.string.login_btn_register)
            binding.tvForgotPassword.visibility = View.GONE
            binding.tvSubtitle.text = getString(R.string.login_subtitle_register)
        }
    }

    // ==================== 登录/注册 ====================

    /** The primary button's click. */
    private fun submitLoginOrRegister() {
        // The password is trimmed like the other fields, so surrounding spaces are not part of
        // what is checked or sent.
        val username = binding.etUsername.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()

        // Checks stop at the first failure in this order: username, username format (register
        // only), password length, captcha ID, captcha code, then the register-only fields; for
        // example, "ab" passes in login mode but fails the 3–32 character pattern in register
        // mode.
        if (username.isEmpty()) {
            binding.tilUsername.error = getString(R.string.login_username_error_empty)
            return
        }
        // 注册模式：限制为字母数字下划线
        if (!isLoginMode && !USERNAME_PATTERN.matches(username)) {
            binding.tilUsername.error = getString(R.string.login_username_error_format)
            return
        }
        binding.tilUsername.error = null

        // For example, a five-character password is rejected and a six-character one passes.
        if (password.length < 6) {
            binding.tilPassword.error = getString(R.string.login_password_error_short)
            return
        }
        binding.tilPassword.error = null

        // The ID is checked before the typed code, so with no captcha loaded the user gets the
        // toast and a reload rather than a field error.
        val captchaId = getCaptchaId() ?: return
        val captchaCode = getCaptchaCode() ?: return

        if (isLoginMode) {
            doLogin(username, password, captchaId, captchaCode)
        } else {
            val confirmPassword = binding.etConfirmPassword.text.toString().trim()
            val email = binding.etEmail.text.toString().trim()
            val emailCode = binding.etEmailCode.text.toString().trim()

            // Compared after trimming, so the two entries match if they differ only in surrounding
            // spaces.
            if (password != confirmPassword) {
                binding.tilConfirmPassword.error = getString(R.string.login_confirm_mismatch)
                return
            }
            binding.tilConfirmPassword.error = null

            if (email.isEmpty()) {
                binding.tilEmail.error = getString(R.string.login_email_required)
                return
            }
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.tilEmail.error = getString(R.string.login_email_invalid)
                return
            }
            binding.tilEmail.error = null

            if (emailCode.isEmpty()) {
                binding.tilEmailCode.error = getString(R.string.login_email_code_empty)
                return
            }
            // The code must be exactly six characters; its contents are not checked here.
            if (emailCode.length != 6) {
                binding.tilEmailCode.error = getString(R.string.login_email_code_length)
                return
            }
            binding.tilEmailCode.error = null

            doRegister(username, password, email, emailCode, captchaId, captchaCode)
        }
    }

    /**
     * The companion's onPrimaryButtonClicked and onForgotPasswordClicked reach the same two
     * methods.
     */
    private fun setupButtons() {
        binding.btnAction.setOnClickListener { submitLoginOrRegister() }

        binding.tvForgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }
    }

    /**
     * Disables the button and shows the spinner for the length of the request, then restores both
     * whatever the outcome.
     */
    private fun doLogin(username: String, password: String, captchaId: String, captchaCode: String) {
        binding.btnAction.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            val result = VpnApiClient.accountLogin(this@LoginActivity, username, password, captchaId, captchaCode)

            // The activity's lifecycleScope already runs on the main dispatcher, so the views are
            // updated on the main thread here.
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                binding.btnAction.isEnabled = true
            }

            result.fold(
                onSuccess = {
                    Toast.makeText(this@LoginActivity, getString(R.string.login_success), Toast.LENGTH_SHORT).show()
                    startMainActivity()
                },
                onFailure = { error ->
                    val msgFailed = getString(R.string.login_failed_format, error.message ?: getString(R.string.login_unknown_error))
                    Toast.makeText(this@LoginActivity, msgFailed, Toast.LENGTH_LONG).show()
                    loadCaptcha(autoRetry = true)
                }
            )
        }
    }

    /**
     * Same button and spinner handling as doLogin, with the email code added to the request.
     */
    private fun doRegister(
        username: String,
        password: String,
        email: String,
        emailCode: String,
        captchaId: String,
        captchaCode: String
    ) {
        binding.btnAction.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            val result = VpnApiClient.registerAccount(
                this@LoginActivity,
                username,
                password,
                email,
                emailCode,
                captchaId,
                captchaCode
            )

            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                binding.btnAction.isEnabled = true
            }

            result.fold(
                onSuccess = {
                    Toast.makeText(this@LoginActivity, getString(R.string.login_register_success), Toast.LENGTH_SHORT).show()
                    binding.tabLayout.getTabAt(0)?.select()
                    binding.etPassword.setText("")
                    binding.etConfirmPassword.setText("")
                    binding.etEmail.setText("")
                    binding.etEmailCode.setText("")
                    loadCaptcha(autoRetry = false)
                },
                onFailure = { error ->
                    val msg = if (error is CodedException && error.code == "EMAIL_ALREADY_REGISTERED") {
                        // EMAIL_ALREADY_REGISTERED gets its own message; any other failure shows
                        // the server message or a generic one.
                        getString(R.string.login_email_registered)
                    } else {
                        getString(R.string.login_register_failed, error.message ?: getString(R.string.login_unknown_error))
                    }
                    Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                    loadCaptcha(autoRetry = true)
                }
            )
        }
    }

    // ==================== 启动更新 ====================

    private fun setupUpdateCheck() {
        // Must be created before checkUpdate runs below, since the install permission callback
        // reaches it through apkInstallHelper.
        apkInstallHelper = UpdateDialogController(this, installPermissionLauncher)

        // 显示版本号
        val versionName = try {
            // Falls back to an empty version name if the lookup throws or the package has no
            // versionName.
            packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) { "" }
        binding.tvVersionName.text = getString(R.string.update_version_format, versionName)

        // 点击触发手动检测
        binding.llVersionUpdate.setOnClickListener {
            checkUpdate(manual = true)
        }

        // 启动时自动检测
        checkUpdate(manual = false)
    }

    /**
     * Shows the checking label at once and passes the manual flag on; both the startup check and
     * taps on the version row come here.
     */
    private fun checkUpdate(manual: Boolean) {
        binding.tvCheckUpdate.text = getString(R.string.checking)

        lifecycleScope.launch {
            checkUpdateAndNotify(manual)
        }
    }

    // ==================== 忘记密码 ====================

    private fun showForgotPasswordDialog() {
        // show() runs before the lookups because the dialog installs its content view only as it
        // is first shown, so the findViewById calls below would find nothing earlier.
        val dlg = AlertDialog.Builder(this, R.style.Theme_SimpleVPN_Dialog)
            .setTitle(getString(R.string.forgot_password_title))
            .setView(R.layout.dialog_forgot_password)
            .create()
        dlg.show()

        // Every view is looked up as nullable, and each use goes through a safe call or a null
        // check.
        val etUsername = dlg.findViewById<TextInputEditText>(R.id.etDialogUsername)
        val etResetCode = dlg.findViewById<TextInputEditText>(R.id.etDialogResetCode)
        val etNewPassword = dlg.findViewById<TextInputEditText>(R.id.etDialogNewPassword)
        val etCaptcha = dlg.findViewById<TextInputEditText>(R.id.etDialogCaptcha)
        val ivCaptcha = dlg.findViewById<ImageView>(R.id.ivDialogCaptcha)
        val tilDialogCaptcha = dlg.findViewById<TextInputLayout>(R.id.tilDialogCaptcha)
        val tilResetCode = dlg.findViewById<TextInputLayout>(R.id.tilDialogResetCode)
        val btnConfirm = dlg.findViewById<android.widget.Button>(R.id.btnDialogConfirm)
        val btnSendCode = dlg.findViewById<MaterialButton>(R.id.btnDialogSendCode)

        disableAutofillHighlight(etUsername, etResetCode, etNewPassword, etCaptcha)

        // 加载验证码
        loadForgotCaptcha(ivCaptcha)
        // Tapping the dialog's image reloads its captcha; this uses forgotCaptchaId, so it never
        // changes the main form's currentCaptchaId.
        ivCaptcha?.setOnClickListener {
            loadForgotCaptcha(ivCaptcha)
        }

        // 发送重置密码验证码
        btnSendCode?.setOnClickListener {
            val username = etUsername?.text.toString().trim()
            val code = etCaptcha?.text.toString().trim()

            // The send-code checks need only the username and captcha; the reset code and new
            // password are checked on confirm.
            if (username.isEmpty()) {
                etUsername?.error = getString(R.string.login_username_error_empty)
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                tilDialogCaptcha?.error = getString(R.string.login_captcha_error_empty)
                return@setOnClickListener
            }
            tilDialogCaptcha?.error = null

            // No ID yet means the dialog's captcha has not loaded; a toast is shown, a reload
            // starts, and the tap is dropped.
            val captchaId = forgotCaptchaId ?: run {
                Toast.makeText(this, getString(R.string.login_captcha_not_loaded), Toast.LENGTH_SHORT).show()
                loadForgotCaptcha(ivCaptcha)
                return@setOnClickListener
            }

            // Disabled before the request is launched so a second tap cannot send again.
            btnSendCode.isEnabled = false
            lifecycleScope.launch {
                ForgotPasswordSender(this@LoginActivity, username, captchaId, code, btnSendCode, etCaptcha, ivCaptcha)
            }
        }

        // 确认重置
        btnConfirm?.setOnClickListener {
            val username = etUsername?.text.toString().trim()
            val resetCode = etResetCode?.text.toString().trim()
            val newPassword = etNewPassword?.text.toString().trim()
            val captchaCode = etCaptcha?.text.toString().trim()

            // Checks stop at the first failure in this order: username, reset code, password
            // length of at least six characters, captcha code, captcha ID.
            if (username.isEmpty()) {
                etUsername?.error = getString(R.string.login_username_error_empty)
                return@setOnClickListener
            }
            if (resetCode.isEmpty()) {
                tilResetCode?.error = getString(R.string.forgot_password_reset_code_empty)
                return@setOnClickListener
            }
            tilResetCode?.error = null

            if (newPassword.length < 6) {
                etNewPassword?.error = getString(R.string.login_password_error_short)
                return@setOnClickListener
            }
            if (captchaCode.isEmpty()) {
                tilDialogCaptcha?.error = getString(R.string.login_captcha_error_empty)
                return@setOnClickListener
            }
            tilDialogCaptcha?.error = null

            val captchaId = forgotCaptchaId ?: run {
                Toast.makeText(this, getString(R.string.login_captcha_not_loaded), Toast.LENGTH_SHORT).show()
                loadForgotCaptcha(ivCaptcha)
                return@setOnClickListener
            }

            // Disabled before the reset request is launched; the dialog, captcha field and image
            // are passed along with it.
            btnConfirm.isEnabled = false
            lifecycleScope.launch {
                forgotPasswordCoroutine(this@LoginActivity, username, resetCode, newPassword, captchaId, captchaCode, btnConfirm, dlg, etCaptcha, ivCaptcha)
            }
        }
    }

    /**
     * A null image view returns before forgotCaptchaId is cleared; otherwise the ID is cleared and
     * the image dimmed to half opacity so the dialog's checks reject a submit until a new captcha
     * arrives.
     */
    internal fun loadForgotCaptcha(ivCaptcha: android.widget.ImageView?, retryCount: Int = 0) {
        if (ivCaptcha == null) return
        forgotCaptchaId = null
        ivCaptcha.alpha = 0.5f
        lifecycleScope.launch {
            loadCaptchaWithRetry(ivCaptcha, retryCount)
        }
    }

    /**
     * setAutofillHighlightColor is called by reflection only on API 26 and later; 0 is a fully
     * transparent ARGB color, null views are skipped, and any reflection failure is ignored.
     */
    private fun disableAutofillHighlight(vararg views: View?) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            views.forEach { v ->
                v?.let {
                    try {
                        // 使用反射调用 setAutofillHighlightColor
                        val method = View::class.java.getMethod(
                            "setAutofillHighlightColor",
                            Int::class.java
                        )
                        method.invoke(it, 0)
                    } catch (_: Exception) {
                        // 忽略，反射调用失败不影响功能
                    }
                }
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK leaves MainActivity as the only activity in a fresh task, so Back
     * does not return to this screen; finish() then closes this instance.
     */
    internal fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
