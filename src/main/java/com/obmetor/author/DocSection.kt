package com.obmetor.author

/** A docs section: a title, its body text and its sub-items. */
data class DocSection(val title: String, val body: String, val subs: List<String>)
