package com.norritro.vpn

import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.norritro.vpn.databinding.DialogHostBlockBinding
import com.norritro.vpn.databinding.DialogNetworkModeBinding
import com.norritro.vpn.databinding.FragmentProfileBinding

// The names ProfileFragment and its split files give views of their layouts, and the binding
// fields (or ids) they are.

/** tvUid */
val FragmentProfileBinding.tvUid: TextView get() = uidText

/** tvCheckUpdateLabel */
val FragmentProfileBinding.tvCheckUpdate: TextView get() = checkUpdateLabel

/** rgNetworkMode, which the binding checks but keeps no field for */
val DialogNetworkModeBinding.routingModeGroup: RadioGroup get() = ViewCompat.requireViewById(root, R.id.rgNetworkMode)

/** btnHostBlockOk */
val DialogHostBlockBinding.closeButton: TextView get() = okButton
