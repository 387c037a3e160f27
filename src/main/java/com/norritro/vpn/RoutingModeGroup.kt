package com.norritro.vpn

import android.widget.RadioGroup
import androidx.core.view.ViewCompat
import com.norritro.vpn.databinding.DialogNetworkModeBinding

/** rgNetworkMode, which the binding checks but keeps no field for */
val DialogNetworkModeBinding.routingModeGroup: RadioGroup get() = ViewCompat.requireViewById(root, R.id.rgNetworkMode)
