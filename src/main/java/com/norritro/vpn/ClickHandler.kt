/*
 * Routes a view click to one of three actions chosen by clickType, casting the untyped owner,
 * payload and extra to the types that action expects. A mismatched combination throws
 * ClassCastException.
 */
package com.norritro.vpn

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.norritro.vpn.databinding.DialogModernActivateBinding

class ClickHandler(private val owner: Any, private val payload: Any, private val extra: Any, private val clickType: Int) : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (clickType) {
                        0 -> {
                            // Toggles the package in the activity's selection set, sets the row
                            // checkbox from the resulting membership, then refreshes the count.
                            val adapter = owner as AppFilterActivity
                            val app = payload as AppFilterActivity.AppInfo
                            val holder = extra as AppViewHolder
                            if (adapter.selectedPackages.contains(app.packageName)) {
                                adapter.selectedPackages.remove(app.packageName)
                            } else {
                                adapter.selectedPackages.add(app.packageName)
                            }
                            holder.checkbox.isChecked = adapter.selectedPackages.contains(app.packageName)
                            adapter.updateAppCount()
                        }
                        1 -> {
                            // Hands off to MemberFragment; v must be non-null, or the !! throws.
                            MemberFragment.onDialogConfirmClick(owner as DialogModernActivateBinding, payload as MemberFragment, extra as AppCompatDialog, v!!)
                        }
                        else -> {
                            // Any clickType other than 0 or 1 goes to the password-change
                            // confirmation.
                            ProfileFragment.onChangePasswordConfirmed(owner as View, payload as ProfileFragment, extra as AlertDialog, v!!)
                        }
                    }
                }
            }
