/*
 * Renders one lazy-list row as a clickable section title; a click stores that title in
 * selectedTitle, and the row whose title matches it is drawn blue and bold.
 */
package com.obmetor.author

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ManualIntegrationItemContent(
    private val items: List<Any?>,
    private val selectedTitle: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Items are untyped, so the entry at index must be a DocSection or the cast throws.
        val section = items[index] as DocSection
        // Selection compares title text, so sections sharing a title highlight together.
        Text(
            section.title,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = ManualSectionClick(section, selectedTitle))
                .padding(start = 3.dp, top = 7.dp, end = 3.dp, bottom = 3.dp),
            color = if (selectedTitle.value == section.title) Color(0xFF1D4ED8) else Color(0xFF0F172A),
            fontSize = 11.sp,
            fontWeight = if (selectedTitle.value == section.title) FontWeight.Bold else FontWeight.SemiBold,
        )
    }
}
