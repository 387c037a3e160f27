/*
 * Shows a help page in a WebView loaded from BuildConfig.API_BASE_URL plus "/help/index.html".
 * onCreate sets up the binding, the toolbar back arrow, the WebView settings and the dark-mode
 * handling, then installs HelpWebViewClient and HelpBackPressedCallback, both built with this
 * activity. The pause, resume and destroy callbacks pass the lifecycle on to the same WebView and
 * ignore any exception.
 */
package com.norritro.vpn

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.norritro.vpn.databinding.ActivityHelpBinding

class HelpActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityHelpBinding

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        OrientationHelper.applyOrientation(this)
        super.onCreate(savedInstanceState)
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        val pb = binding.progressBar
        val wv = binding.webView
        val s = wv.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        // Together these make the page honour its viewport meta tag and start zoomed out to fit
        // the screen width.
        s.loadWithOverviewMode = true
        s.useWideViewPort = true
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        s.builtInZoomControls = true
        s.displayZoomControls = false
        s.allowFileAccess = false
        s.allowContentAccess = false
        // This has to come after the binding is assigned, because it reads binding.webView.
        applyWebViewDarkMode()

        wv.webViewClient = HelpWebViewClient(pb, this)
        wv.loadUrl(BuildConfig.API_BASE_URL + "/help/index.html")

        onBackPressedDispatcher.addCallback(this, HelpBackPressedCallback(this))
    }

    /**
     * The bg_surface background is always set, which keeps the WebView from flashing its default
     * colour before the page paints. Only a dark UI mode goes on to ask the engine to darken the
     * page.
     */
    private fun applyWebViewDarkMode() {
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkTheme = nightMode == Configuration.UI_MODE_NIGHT_YES
        binding.webView.setBackgroundColor(
            ContextCompat.getColor(this, R.color.bg_surface)
        )
        if (!isDarkTheme) return
        // ALGORITHMIC_DARKENING is tried first and FORCE_DARK is the fallback. If neither is
        // supported, the page shows unchanged on the bg_surface background.
        when {
            WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING) ->
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.settings, true)
            WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) ->
                WebSettingsCompat.setForceDark(binding.webView.settings, WebSettingsCompat.FORCE_DARK_ON)
        }
    }

    override fun onDestroy() {
        try {
            // The WebView is detached from its parent before destroy(). The catch also covers a
            // binding that was never assigned, because reading an unset lateinit property throws.
            val wv = binding.webView
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Passing the pause and resume on lets the WebView stop and restart its own processing
        // while the activity is hidden.
        try { binding.webView.onPause() } catch (_: Exception) {}
    }

    override fun onResume() {
        super.onResume()
        try { binding.webView.onResume() } catch (_: Exception) {}
    }
}
