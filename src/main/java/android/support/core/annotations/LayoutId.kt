/*
 * Marks a screen class with the layout resource it inflates.
 */
package android.support.core.annotations

annotation class LayoutId(val value: Int)
