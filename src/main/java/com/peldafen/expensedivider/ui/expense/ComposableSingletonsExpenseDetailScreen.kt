/*
 * Keeps two composable lambdas that draw the Edit and Delete icons for the expense detail screen.
 * Each is built once through composableLambdaInstance under a fixed integer key and stored in this
 * object, so callers reuse the same instance on every composition. Both check their change flags
 * first and skip drawing when the caller reports no change and does not force a run.
 */
package com.peldafen.expensedivider.ui.expense

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsExpenseDetailScreenKt {
    internal val `lambda$42348561`: Function2<Composer, Int, Unit> = composableLambdaInstance(42348561, false, { composer: Composer, changed: Int ->
        sourceInformation(composer, "C112@3945L53:ExpenseDetailScreen.kt#s48teq")
        // The body runs unless the low two bits equal 2. So changed 2 skips and keeps the earlier
        // output, while 0 (unknown) or 3 (forced) draws the icon.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(42348561, changed, -1, "com.peldafen.expensedivider.ui.expense.ComposableSingletons\$ExpenseDetailScreenKt.lambda\$42348561.<anonymous> (ExpenseDetailScreen.kt:112)")
            }
            // The second argument is the icon's content description, read by accessibility
            // services.
            Icon(Icons.Default.Edit, "Edit")
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }) as Function2<Composer, Int, Unit>

    /**
     * Same shape as the Edit lambda, under its own key, so the two keep separate groups.
     */
    internal val `lambda$-1276400326`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1276400326, false, { composer: Composer, changed: Int ->
        sourceInformation(composer, "C115@4102L57:ExpenseDetailScreen.kt#s48teq")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1276400326, changed, -1, "com.peldafen.expensedivider.ui.expense.ComposableSingletons\$ExpenseDetailScreenKt.lambda\$-1276400326.<anonymous> (ExpenseDetailScreen.kt:115)")
            }
            // Draws the delete icon with "Delete" as its content description.
            Icon(Icons.Default.Delete, "Delete")
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }) as Function2<Composer, Int, Unit>
}
