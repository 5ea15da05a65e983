/*
 * Closes the download dialog by setting its shared visibility flag to false.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

class ManualDownloadDismiss(private val showDownload: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDownload.value = false
    }
}
