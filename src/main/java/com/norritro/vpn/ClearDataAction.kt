/*
 * Wraps ProfileFragment.clearAllData as a no-argument function value for callers expecting one.
 */
package com.norritro.vpn

/** 清除数据操作 */
class ClearDataAction(private val fragment: ProfileFragment) : () -> Unit {
    override fun invoke() { fragment.clearAllData() }
}
