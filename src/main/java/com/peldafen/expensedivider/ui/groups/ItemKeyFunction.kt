/*
 * Makes a per-item key function index-based; an out-of-range index throws.
 */
package com.peldafen.expensedivider.ui.groups

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
