package app

import androidx.fragment.app.Fragment
import app.parcel.showModernTipDialog

/** Fragment.showModernTipDialog in the call form ProfileFragment.checkUpdateFlow uses. */
fun showTipDialog(fragment: Fragment, title: String?, message: String?) = fragment.showModernTipDialog(title, message)
