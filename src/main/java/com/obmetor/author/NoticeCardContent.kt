/*
 * Renders one notice as a card body. A header row holds an optional unread dot, the title and a
 * shortened timestamp. Below it sit up to three lines of content and a fixed hint line. The unread
 * flag controls both the dot and whether the title is bold or semibold.
 */
package com.obmetor.author

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NoticeCardContent(
    private val notice: NoticeItem,
    private val unread: Boolean,
) {
    @Composable fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Unread indicator dot
                if (unread) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(AegisError))
                    Spacer(Modifier.width(7.dp))
                }
                // Weight 1f lets the title fill the leftover width and ellipsize, so the timestamp
                // beside it stays visible.
                Text(
                    notice.title, color = AegisText, fontWeight = if (unread) FontWeight.Bold else FontWeight.SemiBold,
                    fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Swaps the first-level 'T' for a space and keeps 16 characters, so
                // "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd HH:mm"; shorter strings appear whole.
                Text(notice.createdAt.replace('T',' ').take(16), color = AegisMuted, fontSize = 9.sp)
            }
            Spacer(Modifier.height(7.dp))
            // Content is dimmed and cut to three lines with an ellipsis.
            Text(
                notice.content, color = AegisText.copy(alpha = 0.78f), fontSize = 12.sp, lineHeight = 19.sp,
                maxLines = 3, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Text("点击查看全文 ›", color = AegisAccent, fontSize = 10.sp)
        }
    }
}
