/*
 * On expiry, resets the fragment UI, tells the user to activate, and navigates to the member
 * screen.
 */
package com.norritro.vpn

import android.widget.Toast
import androidx.navigation.fragment.findNavController

private suspend fun ExpiredNavigationContinuation(fragment: FirstFragment) {
    // Stops if the fragment is detached or its view is gone, since requireContext would throw.
    if (!fragment.isAdded || fragment._binding == null) return
    fragment.updateUIState(0)
    Toast.makeText(fragment.requireContext(), fragment.getString(StringRes.expired_go_activate), Toast.LENGTH_LONG).show()
    fragment.findNavController().navigate(Ids.action_FirstFragment_to_MemberFragment)
}
