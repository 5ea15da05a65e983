/*
 * Returns a regex match's first capture group with surrounding whitespace trimmed.
 */
package com.obmetor.author

import kotlin.text.MatchResult

object ManualSectionTitle : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = it.groupValues[1].trim()
}
