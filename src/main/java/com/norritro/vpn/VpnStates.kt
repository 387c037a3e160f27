package com.norritro.vpn

/*
 * The VPN states, one class per wire name (the extra_state_name of STATE_CHANGED):
 *
 *   Idle            IdleState            = DefaultVpnState
 *   Connecting      ConnectingState
 *   XrayStarting    XrayStartingState    = EmptyState
 *   VpnEstablished  VpnEstablishedState  = DisconnectedState2
 *   CoreStarted     CoreStartedState
 *   Verifying       VerifyingState       = ConnectingState2
 *   Connected       ConnectedState
 *   Reconnecting    ReconnectingState    = DefaultVpnPolicy
 *   Disconnecting   DisconnectingState
 *   Disconnected    DisconnectedState
 *   Error           ErrorState           = ErrorState2(message)
 *
 * The older classes on the right are the same states under the names the first layer gave them.
 */

/** Base of DefaultVpnState (Idle) and DefaultVpnPolicy (Reconnecting). */
abstract class VpnState : StateBase()

object ConnectingState : StateBase()

object CoreStartedState : StateBase()

object ConnectedState : StateBase()

object DisconnectingState : StateBase()

object DisconnectedState : StateBase()

typealias IdleState = DefaultVpnState

typealias XrayStartingState = EmptyState

typealias VpnEstablishedState = DisconnectedState2

typealias VerifyingState = ConnectingState2

typealias ReconnectingState = DefaultVpnPolicy

typealias ErrorState = ErrorState2
