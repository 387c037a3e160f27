package com.norritro.vpn

/*
 * The VPN states, one class per wire name (the extra_state_name of STATE_CHANGED):
 *
 *   Idle            IdleState
 *   Connecting      ConnectingState
 *   XrayStarting    XrayStartingState
 *   VpnEstablished  VpnEstablishedState
 *   CoreStarted     CoreStartedState
 *   Verifying       VerifyingState
 *   Connected       ConnectedState
 *   Reconnecting    ReconnectingState
 *   Disconnecting   DisconnectingState
 *   Disconnected    DisconnectedState
 *   Error           ErrorState(message)
 *
 * The objects are declared below; IdleState, XrayStartingState, VpnEstablishedState, VerifyingState,
 * ReconnectingState and ErrorState have files of their own.
 */

/** Base of IdleState and ReconnectingState. */
abstract class VpnState : StateBase()

object ConnectingState : StateBase()

object CoreStartedState : StateBase()

object ConnectedState : StateBase()

object DisconnectingState : StateBase()

object DisconnectedState : StateBase()
