/*
 * Shows the currency picker: a header text, then one selectable row per currency from
 * CurrencyViewModel, with a bottom bar holding any error and a Continue button. The screen only
 * reads the view model's flows and forwards clicks; choosing a row calls vm.select and Continue
 * calls vm.save with onContinue. While saving is true, the button is disabled and shows a spinner
 * instead of its label.
 */
package com.peldafen.expensedivider.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.peldafen.expensedivider.data.remote.CurrencyDto
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.edViewModel

/**
 * Choose the currency (first run, or from Login, Profile and Settings). Continue saves it through
 * [CurrencyViewModel.save] and then calls [onContinue]; the back arrow shows only when [onBack] is given.
 */
@Composable
fun CurrencyScreen(onContinue: () -> Unit, onBack: (() -> Unit)?) {
    val vm: CurrencyViewModel = edViewModel { CurrencyViewModel(it) }
    // selected stays a State instead of being unwrapped with by, so it can be handed to each
    // CurrencyListItemContent and read there per row.
    val selected = vm.selected.collectAsState()
    val currencies by vm.currencies.collectAsStateWithLifecycle()
    val saving by vm.saving.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()

    EdScreen(
        title = "Choose your currency",
        onBack = onBack,
        bottomBar = {
            Surface(tonalElevation = 2.dp) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    // The error text sits above the button and appears only while error is
                    // non-null.
                    error?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                    }
                    // Disabled while saving, so a second tap cannot start another save until the
                    // first one ends.
                    Button(
                        onClick = { vm.save(onContinue) },
                        enabled = !saving,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) {
                        // The button height is fixed at 48dp, so swapping the label for a 20dp
                        // spinner does not resize the bar.
                        if (saving) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text("Continue")
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The header is its own lazy item; the index given to the items block below still
            // counts from 0 within list.
            item {
                Text(
                    "Amounts in new groups use this currency. You can change it later.",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Copying the delegated value into a local gives count, key, content type and row
            // lambdas one list for this composition, so their indexes agree.
            val list = currencies
            // Rows are keyed by currency code, and LazyColumn needs keys to be distinct, so list
            // must not hold two currencies with the same code; the content type is null for every
            // row.
            items(
                count = list.size,
                key = CurrencyListKey({ it.code }, list),
                contentType = CurrencyListContentType(
                    CurrencyListNullContentType,
                    list,
                ),
            ) { index ->
                val row = CurrencyListItemContent(list, vm, selected)
                // The LazyItemScope receiver is passed explicitly because CurrencyListItemContent
                // takes it as an ordinary first parameter.
                row(this, index)
            }
        }
    }
}

/** One currency: its symbol, name and code, with a radio mark when [selected]. */
@Composable
fun CurrencyRow(currency: CurrencyDto, selected: Boolean, onClick: () -> Unit) {
    // The whole list item and its radio button share onClick, so tapping either one selects the
    // currency.
    ListItem(
        headlineContent = { Text(currency.name) },
        supportingContent = { Text(currency.code) },
        leadingContent = {
            Box(
                Modifier.size(40.dp).background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The symbol is drawn centred in a 40dp circle as the row's leading badge.
                Text(currency.symbol, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSecondaryContainer)
            }
        },
        trailingContent = { RadioButton(selected = selected, onClick = onClick) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
