package glassview

/** Connection state shown by the power button. */
enum class ConnectState { DISCONNECTED, CONNECTING, CONNECTED }
