/*
 * Keeps the current state, speeds and quota in StateFlows that start at Idle and zero. The
 * WithBroadcast methods set the local flows first and then send the matching intent. The
 * FromBroadcast methods set only the flows and send nothing, so a receiver can call them without
 * starting another broadcast. State travels as a wire name from wireNameOf, and an ErrorState also
 * carries its message.
 */
package com.norritro.vpn

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The VPN state and traffic figures of this process. The service sets them and broadcasts them
 * (STATE_CHANGED, TRAFFIC_UPDATE); StateChangeReceiver and TrafficUpdateReceiver bring the
 * broadcasts back in on the UI side.
 */
object VpnStateManager {
    const val ACTION_STATE_CHANGED = "com.norritro.vpn.STATE_CHANGED"
    const val ACTION_TRAFFIC_UPDATE = "com.norritro.vpn.TRAFFIC_UPDATE"

    /** Speeds in bytes per second. */
    data class TrafficData(val uploadSpeed: Long, val downloadSpeed: Long)

    data class TrafficQuotaData(
        val uploadBytes: Long,
        val downloadBytes: Long,
        val totalBytesLimit: Long,
        val trafficExceeded: Boolean,
        val enabled: Boolean = true,
    )

    private val _state = MutableStateFlow<StateBase>(IdleState.INSTANCE)
    val state: StateFlow<StateBase> = _state.asStateFlow()

    /**
     * The JvmName keeps this getter from clashing on the JVM with getCurrentState() below, since
     * both would otherwise compile to the same signature.
     */
    @get:JvmName("currentStateValue")
    val currentState: StateBase get() = _state.value

    fun getCurrentState(): StateBase = _state.value

    private val _traffic = MutableStateFlow(TrafficData(0L, 0L))
    val traffic: StateFlow<TrafficData> = _traffic.asStateFlow()

    private val _trafficQuota = MutableStateFlow(TrafficQuotaData(0L, 0L, 0L, false))
    val trafficQuota: StateFlow<TrafficQuotaData> = _trafficQuota.asStateFlow()

    /**
     * The names match the wire names in the VpnStates table. A subclass not listed here falls back
     * to its simple class name.
     */
    fun wireNameOf(state: StateBase): String = when (state) {
        is IdleState -> "Idle"
        is ConnectingState -> "Connecting"
        is XrayStartingState -> "XrayStarting"
        is VpnEstablishedState -> "VpnEstablished"
        is CoreStartedState -> "CoreStarted"
        is VerifyingState -> "Verifying"
        is ConnectedState -> "Connected"
        is ReconnectingState -> "Reconnecting"
        is DisconnectingState -> "Disconnecting"
        is DisconnectedState -> "Disconnected"
        is ErrorState -> "Error"
        else -> state.javaClass.simpleName
    }

    fun updateStateFromBroadcast(state: StateBase) {
        _state.value = state
    }

    /** Sets the state here and sends it to the other side as STATE_CHANGED. */
    fun updateStateWithBroadcast(context: Context, state: StateBase) {
        _state.value = state
        // setPackage limits delivery to receivers in this app's own package.
        val intent = Intent(ACTION_STATE_CHANGED).setPackage(context.packageName)
        intent.putExtra("extra_state_name", wireNameOf(state))
        // Only an ErrorState adds extra_error_msg; every other state sends just its name.
        if (state is ErrorState) intent.putExtra("extra_error_msg", state.message)
        context.sendBroadcast(intent)
    }

    /**
     * Speeds are left as they are, and enabled is stored as given.
     */
    fun updateTrafficQuota(upload: Long, download: Long, totalLimit: Long, exceeded: Boolean, enabled: Boolean) {
        _trafficQuota.value = TrafficQuotaData(upload, download, totalLimit, exceeded, enabled)
    }

    fun updateTrafficFromBroadcast(
        upload: Long, download: Long, uploadSpeed: Long, downloadSpeed: Long, totalLimit: Long, exceeded: Boolean
    ) {
        _traffic.value = TrafficData(uploadSpeed, downloadSpeed)
        // This path cannot pass enabled, so the quota is reset to the default true.
        _trafficQuota.value = TrafficQuotaData(upload, download, totalLimit, exceeded)
    }

    /** Sets the figures here and sends them to the other side as TRAFFIC_UPDATE. */
    fun updateTrafficWithBroadcast(
        context: Context, upload: Long, download: Long, uploadSpeed: Long, downloadSpeed: Long,
        totalLimit: Long, exceeded: Boolean
    ) {
        // The local flows are updated before the intent is sent.
        updateTrafficFromBroadcast(upload, download, uploadSpeed, downloadSpeed, totalLimit, exceeded)
        val intent = Intent(ACTION_TRAFFIC_UPDATE).setPackage(context.packageName)
        intent.putExtra("extra_up_bytes", upload)
        intent.putExtra("extra_down_bytes", download)
        intent.putExtra("extra_up_speed", uploadSpeed)
        intent.putExtra("extra_down_speed", downloadSpeed)
        intent.putExtra("extra_total_limit", totalLimit)
        intent.putExtra("extra_exceeded", exceeded)
        context.sendBroadcast(intent)
    }
}
