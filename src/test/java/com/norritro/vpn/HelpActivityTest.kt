/*
 * Starts a BackendServer on a temporary copy of the stubs data file and update file, then opens
 * HelpActivity. Its WebView is inspected through Robolectric's shadow, which records loads and
 * history but fetches and renders nothing. The test reads the page over HTTP itself and passes the
 * page's links to the WebView client as main-frame taps. It pushes history entries by hand so that
 * back presses can be checked against goBack calls.
 */
package com.norritro.vpn

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/** The help page from the backend stand-in: its links, and back going back inside the page before leaving. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        val dir = Files.createTempDirectory("backend")
        Files.copy(Path.of("stubs/backend/data.json"), dir.resolve("data.json"))
        Files.createDirectories(dir.resolve("files"))
        Files.copy(Path.of("stubs/backend/files/app-update.apk"), dir.resolve("files/app-update.apk"))
        // Listens on the port of API_BASE_URL, so the page URL the activity loads points at this
        // server.
        server = BackendServer.start(URL(BuildConfig.API_BASE_URL).port, dir.resolve("data.json"), dir.resolve("work"), BuildConfig.CONFIG_AES_KEY)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Builds a main-frame GET request with a user gesture for the given URL, the shape
     * shouldOverrideUrlLoading receives when a link is tapped.
     */
    private fun tap(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun helpPageFromTheStandInKeepsItsOwnLinksAndBackGoesBackInsideFirst() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val webView = activity.binding.webView
        val shadow = shadowOf(webView)
        val page = shadow.lastLoadedUrl
        assertEquals(BuildConfig.API_BASE_URL + "/help/index.html", page)
        // The shadow does not fetch pages, so the HTML is read from the server directly.
        val html = URL(page).readText()
        assertTrue(html.contains("<h1>Help</h1>"))
        // The shadow's history is empty until entries are pushed. This first entry is the help
        // page itself.
        shadow.pushEntryToHistory(page)

        // The page's links: its own host stays in the WebView, another host goes to an outside app.
        val links = Regex("href=\"([^\"]+)\"").findAll(html).map { URI(page).resolve(it.groupValues[1]).toString() }.toList()
        // single() on each side requires the page to hold exactly one same-host link and exactly
        // one link to another host.
        val (own, other) = links.partition { URI(it).host == URI(page).host }
        val client = shadow.webViewClient
        // false keeps the same-host link inside the WebView. true means the activity handled the
        // link by starting an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, tap(own.single())))
        assertTrue(client.shouldOverrideUrlLoading(webView, tap(other.single())))
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(other.single(), outside.dataString)
        // A second history entry, so the first back press has somewhere to go inside the page.
        shadow.pushEntryToHistory(own.single())

        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press goes back in the WebView, which returns to the help page, and the
        // activity stays open.
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(page, webView.originalUrl)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        // goBackInvocations stays at 1, because with one history entry left the second back press
        // finishes the activity instead.
        assertEquals(1, shadow.goBackInvocations)
        assertTrue(activity.isFinishing)
    }
}
