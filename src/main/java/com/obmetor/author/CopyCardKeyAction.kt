/*
 * Copies the card's full key to the clipboard, shows a short confirmation toast, then closes the
 * action menu by clearing the action card.
 */
package com.obmetor.author

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyCardKeyAction(
    private val clipboard: ClipboardManager,
    private val card: CardItem,
    private val context: Context,
    private val actionCard: MutableState<CardItem?>
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(card.fullKey))
        Toast.makeText(context, "卡密已复制", Toast.LENGTH_SHORT).show()
        actionCard.value = null
    }
}
