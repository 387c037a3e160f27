/*
 * Runs ApkVerifier's signature check as a SuspendBlock, checking apkFile against expectedSha256
 * with the controller's activity.
 */
package com.norritro.vpn

import java.io.File

internal class VerifyApkCoroutine(
    private val controller: UpdateDialogController,
    private val apkFile: File,
    private val expectedSha256: String,
) : SuspendBlock {
    override suspend fun invoke(): ApkVerifier.Result {
        val activity = controller.activity
        return ApkVerifier.verifyApkSignature(activity, expectedSha256, apkFile)
    }
}
