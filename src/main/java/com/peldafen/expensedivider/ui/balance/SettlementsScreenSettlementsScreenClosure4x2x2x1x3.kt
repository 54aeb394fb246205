package com.peldafen.expensedivider.ui.balance

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettlementsScreenSettlementsScreenClosure4x2x2x1x3(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, SettlementsViewModel::class.java, "loadMore", "loadMore()V", 0),
    () -> Unit {
    override fun invoke() { (receiver as SettlementsViewModel).loadMore() }
}
