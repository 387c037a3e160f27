package com.norritro.vpn

/** Error state carrying a message. Extends StateBase. */
data class ErrorState2(val message: String) : StateBase() {
  /**
   * Prints as Error(message=...) rather than the generated ErrorState2(message=...) form.
   */
  override fun toString(): String = "Error(message=$message)"
}
