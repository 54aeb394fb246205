/*
 * Creates a group, or edits one when a group id is given. Every field is a CreateGroupViewModel
 * flow and every edit goes back through it: name and description with their field errors, the
 * icon row, the currency (locked once the group has expenses), members from friends or a search
 * (new groups only) and the group photo (editing only). Save hands the saved group's id to onDone.
 */
package com.peldafen.expensedivider.ui.groups

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.peldafen.expensedivider.data.Money
import com.peldafen.expensedivider.data.remote.SearchUserDto
import com.peldafen.expensedivider.ui.common.Avatar
import com.peldafen.expensedivider.ui.common.EdScreen
import com.peldafen.expensedivider.ui.common.LoadingBox
import com.peldafen.expensedivider.ui.common.edViewModel
import kotlinx.coroutines.launch

/** The icons a group can wear; the first one is the default. */
internal val GROUP_ICONS: List<String> =
    listOf("👥", "🏠", "✈️", "🍽️", "🎉", "🏖️", "🚗", "🛒", "💼", "⚽", "🎓", "❤️")

/** Create ([groupId] null) or edit a group; [onDone] gets the saved group's id. */
@Composable
fun CreateGroupScreen(groupId: Long?, onBack: () -> Unit, onDone: (Long) -> Unit) {
    // The key gives each form its own view model: a new group uses "group-form-new" and editing
    // group 7 uses "group-form-7". This keeps a new-group draft apart from every edited group.
    val vm = edViewModel(key = "group-form-${groupId ?: "new"}") { CreateGroupViewModel(it, groupId) }
    val loading by vm.loading.collectAsStateWithLifecycle()
    val name by vm.name.collectAsStateWithLifecycle()
    val description by vm.description.collectAsStateWithLifecycle()
    // Kept as a State rather than delegated, so that its value is read inside
    // CreateGroupIconOption and not in this body.
    val iconState = vm.icon.collectAsStateWithLifecycle()
    val currency by vm.currency.collectAsStateWithLifecycle()
    val currencyLocked by vm.currencyLocked.collectAsStateWithLifecycle()
    // Kept as a State for the chip items. This body also reads its value to build the "Added" row
    // below.
    val membersState = vm.members.collectAsStateWithLifecycle()
    val friends by vm.friends.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    val results by vm.results.collectAsStateWithLifecycle()
    val searching by vm.searching.collectAsStateWithLifecycle()
    val saving by vm.saving.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val fieldErrors by vm.fieldErrors.collectAsStateWithLifecycle()
    val imageUrl by vm.imageUrl.collectAsStateWithLifecycle()
    val uploading by vm.uploading.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A cancelled picker returns a null uri and nothing happens. The upload runs in the
    // composition's scope, so it is cancelled if this screen leaves composition.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { uploadPickedPhoto(context, uri, vm) }
    }
    // Searches once on first composition and again on every change to query. The effect for the
    // previous query is cancelled before the new one starts.
    LaunchedEffect(query) { vm.search() }

    EdScreen(title = if (vm.isEditing) "Edit group" else "New group", onBack = onBack) { padding ->
        if (loading) {
            LoadingBox(Modifier.padding(padding))
        } else {
            // The order of the modifiers matters. The scaffold padding and imePadding shrink the
            // viewport first, so the lowest fields can scroll above the keyboard. The 16dp padding
            // after verticalScroll pads the content inside the scroll area.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A field error is looked up under the key "name". The let yields a
                // supporting-text slot only when an error exists; otherwise it is null and no slot
                // is drawn.
                OutlinedTextField(
                    value = name,
                    onValueChange = vm::setName,
                    label = { Text("Group name") },
                    isError = fieldErrors["name"] != null,
                    supportingText = fieldErrors["name"]?.let { { Text(it) } },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Works like the name field, but the error key is "description" and the field is
                // not single-line, so text can wrap onto several lines.
                OutlinedTextField(
                    value = description,
                    onValueChange = vm::setDescription,
                    label = { Text("Description (optional)") },
                    isError = fieldErrors["description"] != null,
                    supportingText = fieldErrors["description"]?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                FormLabel("Icon")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Items are addressed by index into the fixed GROUP_ICONS list, so index 0 is
                    // the default icon.
                    items(GROUP_ICONS.size) { index -> CreateGroupIconOption(GROUP_ICONS, vm, iconState, index) }
                }
                // When locked, the currency can't be opened or changed; setCurrency is only
                // reached through a menu pick.
                CurrencyField(currency, currencyLocked, vm::setCurrency)

                // The photo controls appear only when editing. Member picking appears only when
                // creating.
                if (vm.isEditing) {
                    FormLabel("Group photo")
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A thumbnail is drawn only once a photo URL exists, cropped to a 56dp
                        // square with the theme's medium corners.
                        imageUrl?.let {
                            AsyncImage(
                                model = it,
                                contentDescription = "Group photo",
                                modifier = Modifier.size(56.dp).clip(MaterialTheme.shapes.medium),
                                contentScale = ContentScale.Crop,
                            )
                        }
                        // While an upload runs, the spinner shows and both buttons are disabled,
                        // so a second pick or a removal can't overlap it.
                        if (uploading) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        // ImageOnly limits the system picker to images.
                        OutlinedButton(
                            onClick = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                            enabled = !uploading,
                        ) { Text(if (imageUrl == null) "Add photo" else "Change photo") }
                        // Removal is offered only when a photo is set.
                        if (imageUrl != null) {
                            TextButton(onClick = vm::removeImage, enabled = !uploading) { Text("Remove photo") }
                        }
                    }
                } else {
                    // Friends are offered as chips; anyone else is found by search.
                    if (friends.isNotEmpty()) {
                        FormLabel("Friends")
                        // Friend chips toggle membership through the same members state as every
                        // other row.
                        MemberChips(friends, vm, membersState)
                    }
                    // Matching is by id, not by equality. Example: members A(1), B(2), C(5) with
                    // friends A(1), B(2) leaves others = [C]. A person picked from search
                    // therefore stays visible here after the query changes.
                    val others = membersState.value.filter { m -> friends.none { it.id == m.id } }
                    if (others.isNotEmpty()) {
                        FormLabel("Added")
                        MemberChips(others, vm, membersState)
                    }
                    // Each keystroke changes query, which restarts the search effect above. The
                    // trailing spinner shows while searching is true.
                    OutlinedTextField(
                        value = query,
                        onValueChange = vm::setQuery,
                        label = { Text("Search people by name or email") },
                        singleLine = true,
                        trailingIcon = { if (searching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The results row is drawn only while there are results. A picked result also
                    // appears under "Added".
                    if (results.isNotEmpty()) MemberChips(results, vm, membersState)
                }

                // A save or upload error appears just above the button.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
                // onDone goes through vm.save, which hands it the saved group's id. The minimum
                // height keeps the button from shrinking when the 18dp spinner replaces the label.
                Button(
                    onClick = { vm.save(onDone) },
                    enabled = vm.canSave,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    // The spinner uses onPrimary so that it stands out against the button's fill.
                    if (saving) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                    } else {
                        Text(if (vm.isEditing) "Save" else "Create group")
                    }
                }
            }
        }
    }
}

@Composable
private fun FormLabel(text: String) {
    // Section heading in titleSmall, used above each group of controls.
    Text(text, style = MaterialTheme.typography.titleSmall)
}

/** A row of member chips; a chip is selected while its user is among the picked members. */
@Composable
private fun MemberChips(
    users: List<SearchUserDto>,
    vm: CreateGroupViewModel,
    membersState: State<List<SearchUserDto>>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips are keyed by user id, so a chip keeps its identity when the list changes. Ids must
        // be unique within one list, because a lazy row refuses duplicate keys.
        items(users.size, key = { users[it].id }) { index -> CreateGroupMemberItem(users, vm, membersState, index) }
    }
}

/** The group currency; it cannot be changed once the group has expenses. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CurrencyField(currency: String, locked: Boolean, onSelect: (String) -> Unit) {
    // The menu's open state lives only in this composable and is lost when the field leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // A request to open is ANDed with !locked. With locked true, a tap asking for true still sets
    // expanded to false.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it && !locked }) {
        // The field is read-only with an empty onValueChange, so its text changes only through a
        // menu pick. Disabling the anchor when locked stops taps from reaching the menu.
        OutlinedTextField(
            value = currency,
            onValueChange = {},
            readOnly = true,
            enabled = !locked,
            label = { Text("Currency") },
            supportingText = if (locked) {
                { Text("Locked once the group has expenses") }
            } else null,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = !locked),
        )
        // Tapping outside the menu only closes it; the currency stays as it was.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each currency is listed as "code · name". A pick sends only the code to onSelect and
            // then closes the menu.
            Money.all().forEach { c ->
                DropdownMenuItem(
                    text = { Text("${c.code} · ${c.name}") },
                    onClick = {
                        onSelect(c.code)
                        expanded = false
                    },
                )
            }
        }
    }
}

/** Picks [icon] as the group's icon. */
internal class SelectIconAction(
    private val vm: CreateGroupViewModel,
    private val icon: String,
) : () -> Unit {
    /**
     * Returns the result of setIcon, so invoke's type follows that call's return type.
     */
    override fun invoke() = vm.setIcon(icon)
}

/** The emoji of one icon option, in a fixed-size box. */
@Composable
internal fun CreateGroupIconContent(icon: String) {
    // The fixed 48dp box centres the 24sp emoji, so emoji of different widths take the same space
    // in the row.
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        Text(icon, fontSize = 24.sp)
    }
}

/** Adds [user] to the picked members, or takes them off when already [selected]. */
internal class ToggleMemberAction(
    private val selected: Boolean,
    private val vm: CreateGroupViewModel,
    private val user: SearchUserDto,
) : () -> Unit {
    /**
     * The branch follows the selected value fixed at construction, not the current members. A new
     * action is needed whenever the selection changes.
     */
    override fun invoke() = if (selected) vm.removeMember(user) else vm.addMember(user)
}

/** The chip label: the user's name, or their username when the name is blank. */
@Composable
internal fun CreateGroupMemberLabel(user: SearchUserDto) {
    // Falls back to the username when the name is blank. If the name is blank and the username is
    // null, the label is empty.
    Text(user.name.ifBlank { user.username ?: "" })
}

/** The chip's leading avatar. */
@Composable
internal fun CreateGroupMemberIcon(user: SearchUserDto) {
    // The avatar uses the same name-or-username fallback as the label, with the user's picture, at
    // 24dp.
    Avatar(user.name.ifBlank { user.username ?: "" }, user.picture, size = 24.dp)
}
