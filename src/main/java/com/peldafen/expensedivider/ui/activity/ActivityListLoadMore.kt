/*
 * A no-argument function value that calls loadMore on the view model passed in.
 */
package com.peldafen.expensedivider.ui.activity

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ActivityViewModel.loadMore]. */
internal class ActivityListLoadMore(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, ActivityViewModel::class.java, "loadMore", "loadMore()V", 0),
    () -> Unit {
    /**
     * A null or other-typed receiver fails this cast.
     */
    override fun invoke() {
        (receiver as ActivityViewModel).loadMore()
    }
}
