/*
 * Holds each fixed piece of the balances screen's UI as one shared composable lambda. Each is
 * built once by composableLambdaInstance under its own integer key, so every use passes Compose
 * the same object rather than a fresh lambda on each recomposition. The bodies capture nothing and
 * draw only constant content: a text label, a section header, an empty-state block, or an
 * icon-and-label row. Every body follows the same order: record source information, ask
 * composer.shouldExecute whether to run, and wrap the content in paired trace start and end events
 * while tracing is active; otherwise it calls skipToGroupEnd. RowScope lambdas fit row-content
 * slots, and LazyItemScope lambdas fit items in a lazy list.
 */
package com.peldafen.expensedivider.ui.balance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldafen.expensedivider.ui.common.EmptyState
import com.peldafen.expensedivider.ui.common.SectionHeader

// Cached composable lambdas shared by the balances screen.
internal object `ComposableSingletons$BalancesScreenKt` {
  /**
   * Label for a RowScope content slot. The key 84398098 given to composableLambdaInstance is the
   * same one passed to traceEventStart below, so trace events line up with this lambda. The false
   * argument is the tracked flag, left off because the body reads nothing that can change.
   */
  internal val `lambda$84398098`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
      84398098, false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C107@4309L15:BalancesScreen.kt#c2mnvi")
    // The first argument is true unless the masked bits equal exactly 16, and the second passes
    // the lowest bit on its own. For example, changed = 16 gives 16 and 0x11 = 16, so false and 0,
    // and the composer may skip. changed = 17 gives 17 != 16, and also a low bit of 1, so the body
    // runs. changed = 0 gives 0 != 16, so it runs.
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      // The isTraceInProgress check keeps the named trace event from being built and sent unless a
      // trace is being recorded. Start and end must stay paired around the content.
      if (isTraceInProgress()) {
        traceEventStart(84398098, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$84398098.<anonymous> (BalancesScreen.kt:107)")
      }
      Text("History")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // When shouldExecute returns false, skipToGroupEnd makes the composer keep what this group
      // emitted last time instead of running the body again.
      composer.skipToGroupEnd()
    }
    // Unit is the last expression, so the lambda's result matches Function3's Unit return type,
    // and the cast that follows fixes the field's declared type.
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Lazy-list item content showing a SectionHeader with a fixed title. Because it is one shared
   * instance, the list gets the same object each time it composes this item.
   */
  internal val `lambda$1721155196`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1721155196,
      false) { item: LazyItemScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C219@10286L30:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(1721155196, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$1721155196.<anonymous> (BalancesScreen.kt:219)")
      }
      SectionHeader("Who owes whom")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy-list item that passes three fixed strings to EmptyState. It uses the same skip and trace
   * steps as the others, under its own key, which also appears in its trace name.
   */
  internal val `lambda$-649335592`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-649335592,
      false) { item: LazyItemScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C222@10414L219:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-649335592, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-649335592.<anonymous> (BalancesScreen.kt:222)")
      }
      // All three arguments are literals, so this call's inputs never change between
      // recompositions.
      EmptyState("🎉", "Everyone is square",
          "No payments needed in this group right now.")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * A second SectionHeader item. It has its own key, so the composer tracks it as a separate group
   * from the header lambda above, even though both draw the same kind of content.
   */
  internal val `lambda$1772198811`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1772198811,
      false) { item: LazyItemScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C240@11200L28:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(1772198811, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$1772198811.<anonymous> (BalancesScreen.kt:240)")
      }
      SectionHeader("Each person")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Row label whose only inputs are the scope, the composer and the changed mask. Its output
   * therefore depends only on whether shouldExecute lets it run.
   */
  internal val `lambda$-1024172268`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1024172268,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C272@12972L24:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1024172268, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-1024172268.<anonymous> (BalancesScreen.kt:272)")
      }
      Text("Record a payment")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Row label with a fixed text; it follows the same shouldExecute check and trace pairing as the
   * first lambda.
   */
  internal val `lambda$1659383932`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1659383932,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C380@17327L19:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(1659383932, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$1659383932.<anonymous> (BalancesScreen.kt:380)")
      }
      Text("Pay via UPI")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * This lambda and the ones keyed -1753823867 and 2037049626 draw identical text, but they are
   * separate instances with separate keys. The composer treats each as its own group.
   */
  internal val `lambda$1261489150`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1261489150,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C383@17516L22:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(1261489150, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$1261489150.<anonymous> (BalancesScreen.kt:383)")
      }
      Text("Record payment")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Same text as the lambda above, but under a different key, so neither instance can stand in for
   * the other.
   */
  internal val `lambda$-1753823867`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1753823867,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C387@17733L22:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1753823867, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-1753823867.<anonymous> (BalancesScreen.kt:387)")
      }
      Text("Record payment")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Row label with fixed text, handled like every other row lambda here.
   */
  internal val `lambda$-220369306`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-220369306,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C394@18027L28:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-220369306, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-220369306.<anonymous> (BalancesScreen.kt:394)")
      }
      Text("Record their payment")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Third instance with this exact label. The only things that tell it apart are its key and its
   * source information string.
   */
  internal val `lambda$2037049626`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2037049626,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C436@19572L22:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(2037049626, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$2037049626.<anonymous> (BalancesScreen.kt:436)")
      }
      Text("Record payment")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Row label with fixed text. It has no click handling of its own; any action belongs to whatever
   * slot it is placed in.
   */
  internal val `lambda$49666665`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(49666665, false)
      { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C437@19660L13:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(49666665, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$49666665.<anonymous> (BalancesScreen.kt:437)")
      }
      Text("Close")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Row label with fixed text; only the text differs from the other row lambdas.
   */
  internal val `lambda$-2035848984`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2035848984,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C469@20882L20:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-2035848984, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-2035848984.<anonymous> (BalancesScreen.kt:469)")
      }
      Text("Open UPI app")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * The only lambda here that emits several children. Its source information string lists three
   * entries, one for each of the Icon, Spacer and Text calls below, which the row places one after
   * another in its layout direction.
   */
  internal val `lambda$-1683295343`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1683295343,
      false) { it: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C473@21087L91,474@21203L28,475@21256L12:BalancesScreen.kt#c2mnvi")
    if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1683295343, changed, -1,
            "com.peldafen.expensedivider.ui.balance.ComposableSingletons\$BalancesScreenKt.lambda\$-1683295343.<anonymous> (BalancesScreen.kt:473)")
      }
      // A null contentDescription leaves the icon without an accessibility label, so the Copy text
      // is what describes the control. The 16.dp size fixes the icon to a 16 by 16 square.
      Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null,
          modifier = Modifier.size(16.dp))
      // A width-only spacer, so it adds a 4.dp horizontal gap between the icon and the label and
      // does not change the row's height.
      Spacer(modifier = Modifier.width(4.dp))
      Text("Copy")
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
    Unit
  } as Function3<RowScope, Composer, Int, Unit>
}
