/*
 * Applies the per-item content-type function to items[it], making it index-based; an out-of-range
 * index throws.
 */
package com.peldafen.expensedivider.ui.groups

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
