package app.parcel

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment

/**
 * Fragment.createFixedWidthDialog in the call form ProfileFragment uses, with the fragment as the
 * first argument.
 */
fun createFixedWidthDialog(fragment: Fragment, context: Context, view: View, widthPercent: Double): AppCompatDialog =
    fragment.createFixedWidthDialog(context, view, widthPercent)
