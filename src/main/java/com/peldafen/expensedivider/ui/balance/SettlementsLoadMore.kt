package com.peldafen.expensedivider.ui.balance

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettlementsLoadMore(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, SettlementsViewModel::class.java, "loadMore", "loadMore()V", 0),
    () -> Unit {
    override fun invoke() { (receiver as SettlementsViewModel).loadMore() }
}
