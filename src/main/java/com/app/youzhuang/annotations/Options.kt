/*
 * Annotations that configure a screen's action bar and bottom bar; AppFragment reads
 * ActionBarOptions on each resume.
 */
package com.app.youzhuang.annotations

annotation class ActionBarOptions(
    val back: Boolean = true,
    val title: Int = 0,
    val save: Boolean = false,
    val visibleHome: Boolean = true,
    val visible: Boolean = true,
    val visibleCancel: Boolean = false
)

annotation class MainBottomBarOption(val visible: Boolean = true)
