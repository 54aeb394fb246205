package com.peldafen.expensedivider.ui.activity

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ActivityViewModel.loadMore]. */
internal class ActivityScreenActivityListClosure2x2x2x2x1x3(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, ActivityViewModel::class.java, "loadMore", "loadMore()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as ActivityViewModel).loadMore()
    }
}
