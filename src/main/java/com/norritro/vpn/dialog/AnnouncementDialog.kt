/*
 * Shows one announcement in a borderless dialog sized to 90% of the screen width. The title,
 * content and close button are looked up by Ids in the inflated layout. The close button dismisses
 * the dialog.
 */
package com.norritro.vpn.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import com.norritro.vpn.Ids
import com.norritro.vpn.NotificationItem
import com.norritro.vpn.databinding.DialogNotificationDetailBinding

/** The announcement detail (dialog_notification_detail) and the home ticker's switch interval. */
object AnnouncementDialog {
    /** How long the home ticker shows one announcement before the next. */
    const val ANNOUNCEMENT_SWITCH_INTERVAL_MS = 8000L

    /** Shows the announcement at startFrom (the one the ticker shows). */
    fun show(activity: Activity, notices: List<NotificationItem>, startFrom: Int = 0) {
        // Returns without showing anything for a finishing activity or an empty list.
        if (activity.isFinishing || notices.isEmpty()) return
        // An out-of-range index is clamped. With 3 notices, startFrom 5 shows index 2 and
        // startFrom -1 shows index 0.
        val notice = notices[startFrom.coerceIn(0, notices.size - 1)]
        val binding = DialogNotificationDetailBinding.inflate(activity.layoutInflater)
        ViewCompat.requireViewById<TextView>(binding.root, Ids.tvDialogTitle).text = notice.title
        ViewCompat.requireViewById<TextView>(binding.root, Ids.tvDialogContent).text = notice.content
        val dialog = AppCompatDialog(activity)
        // The no-title feature has to be requested before setContentView.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        // A transparent window background lets the layout's own background and shape show through.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // On a 1080 px wide screen the dialog is 972 px wide, and its height follows the content.
        dialog.window?.setLayout(
            (activity.resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT
        )
        ViewCompat.requireViewById<TextView>(binding.root, Ids.tvCloseBtn).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
