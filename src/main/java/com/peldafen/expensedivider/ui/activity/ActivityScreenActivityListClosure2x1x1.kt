package com.peldafen.expensedivider.ui.activity

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [ActivityViewModel.pullRefresh]. */
internal class ActivityScreenActivityListClosure2x1x1(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, ActivityViewModel::class.java, "pullRefresh", "pullRefresh()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as ActivityViewModel).pullRefresh()
    }
}
