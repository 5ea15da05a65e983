/*
 * Launches an ACTION_VIEW intent for a fixed web address from the supplied Context when invoked.
 */
package com.obmetor.author

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenWebsiteAction(private val context: Context) : Function0<Unit> {
    override operator fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example")))
    }
}
