/*
 * Opens the update URL through an ACTION_VIEW intent when it is non-blank, then dismisses the
 * prompt only for non-forced updates. A forced update's prompt stays shown even after the link
 * opens.
 */
package com.obmetor.author

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class StartupDialogsOpenUpdate(private val info: ClientVersion, private val context: Context, private val vm: AuthorViewModel) : Function0<Unit> {
    override fun invoke() {
        if (info.url.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
        if (!info.force) vm.dismissUpdate()
    }
}
