/*
 * Holds fixed pieces of composable content, such as button labels, icons and menu texts, as values
 * built once so every use shares the same lambda instance. None of them captures state or depends
 * on call order; each reads only constants or the current theme.
 */
package com.peldafen.expensedivider.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, stateless composable lambdas used by the friend detail screen.
internal object `ComposableSingletons$FriendDetailScreenKt` {
    val `lambda$_1189676857`: @Composable () -> Unit = {
        Text("Add expense")
    }

    val `lambda$292681475`: @Composable () -> Unit = {
        Icon(Icons.Default.GroupAdd, contentDescription = "Add to group")
    }

    /**
     * The RowScope receiver lets this be passed to row-based content slots.
     */
    val `lambda$1475080696`: @Composable RowScope.() -> Unit = {
        Text("Pay via UPI app")
    }

    /**
     * The color is read from MaterialTheme during composition, so it follows whichever theme is
     * active.
     */
    val `lambda$1075216918`: @Composable () -> Unit = {
        Text("Remove friend", color = MaterialTheme.colorScheme.error)
    }

    val `lambda$981233589`: @Composable () -> Unit = {
    }

    val `lambda$1868886070`: @Composable () -> Unit = {
        Icon(Icons.Default.MoreVert, contentDescription = "More options")
    }

    val `lambda$_1501272012`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * A null contentDescription makes accessibility services skip this icon.
     */
    val `lambda$320344968`: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
    }

    /**
     * The children are laid out in order along the row: an 18 dp icon, a 4 dp gap, then the label.
     */
    val `lambda$_635535043`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Add expense")
    }

    val `lambda$_766098881`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Payment, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Settle up")
    }

    val `lambda$_786018977`: @Composable () -> Unit = {
        Text("Add to a group")
    }

    /**
     * At 16 dp, this icon is smaller than the 18 dp icons in the row content above.
     */
    val `lambda$_525156294`: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(16.dp))
    }
}
