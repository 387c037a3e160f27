/*
 * Inflates each generated view binding in the list through a themed inflater and checks that it
 * yields a root view, so a layout that cannot inflate under the app theme fails the test.
 */
package com.norritro.vpn

import android.app.Application
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import com.norritro.vpn.databinding.*
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutBindingTest {
    /** Each binding inflates its own layout under the app theme: a wrong id, view class or theme throws. */
    @Test
    fun everyLayoutInflatesThroughItsBindingUnderTheAppTheme() {
        // ContextThemeWrapper lays R.style.Theme_SimpleVPN over the application context, so theme
        // attributes used by the layouts resolve the way they would in an activity that uses that
        // theme.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SimpleVPN))
        val bindings = listOf(
            ActivityAppFilterBinding::class.java, ActivityHelpBinding::class.java, ActivityLoginBinding::class.java,
            DialogChangePasswordBinding::class.java, DialogForgotPasswordBinding::class.java,
            DialogGooglePasswordBinding::class.java, DialogHostBlockBinding::class.java,
            DialogModernAboutBinding::class.java, DialogModernAccountBinding::class.java,
            DialogModernActivateBinding::class.java, DialogModernClearCacheBinding::class.java,
            DialogModernDarkModeBinding::class.java, DialogModernDownloadBinding::class.java,
            DialogModernLanguageBinding::class.java, DialogModernNetworkConfirmBinding::class.java,
            DialogModernNotificationBinding::class.java, DialogModernTipBinding::class.java,
            DialogModernUpdateBinding::class.java, DialogNetworkModeBinding::class.java,
            DialogNodeSelectBinding::class.java, DialogNotificationDetailBinding::class.java,
            DialogTrafficNodeBinding::class.java, FragmentMemberBinding::class.java, FragmentNodeBinding::class.java,
            FragmentProfileBinding::class.java, ItemAppFilterBinding::class.java, ItemNodeListBinding::class.java,
            ItemNodeSelectBinding::class.java,
        )
        for (type in bindings) {
            // Each generated binding class has a static inflate(LayoutInflater), reached here by
            // reflection so one loop covers the whole list. The null receiver works because the
            // method is static, and an inflation error surfaces as an InvocationTargetException
            // that fails the test.
            val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            // The binding's simple class name is the assertion message, so a null root names the
            // failing layout.
            assertNotNull(type.simpleName, type.getMethod("getRoot").invoke(binding) as View)
        }
    }
}
