/*
 * Wraps the group-related ApiService endpoints. Each method runs one request through
 * BaseRepository's call and maps the resulting Result to the payload inside its response envelope,
 * such as the group or a list. Methods that change a group, its members, its image or the caller's
 * membership fire AppEvent.GroupUpdated through onEvent, but only after success; failures pass
 * through with no event. Reads, sending or revoking invitations and declining fire nothing. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.peldafen.expensedivider.data.repo

import com.peldafen.expensedivider.AppEvent
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.CreateGroupRequest
import com.peldafen.expensedivider.data.remote.CreateInvitationResponse
import com.peldafen.expensedivider.data.remote.GroupDto
import com.peldafen.expensedivider.data.remote.InvitationDto
import com.peldafen.expensedivider.data.remote.InvitationPreviewDto
import com.peldafen.expensedivider.data.remote.MemberDto
import com.peldafen.expensedivider.data.remote.OkResponse
import com.peldafen.expensedivider.data.remote.ReceivedInvitationDto
import com.peldafen.expensedivider.data.remote.UpdateGroupRequest

import kotlinx.serialization.json.Json

/**
 * onEvent defaults to a no-op, so a repository built without a listener still works but notifies
 * nobody of group changes.
 */
class GroupRepository(
    api: ApiService,
    json: Json,
    private val onEvent: (AppEvent) -> Unit = {},
) : BaseRepository(api, json) {

    // ── Groups ──────────────────────────────────────────────────────────────

    suspend fun groups(): Result<List<GroupDto>> =
        call { groups() }.map { it.groups }

    // Result.map only transforms a success, so a failure from call keeps its exception and the
    // group field is never read.
    suspend fun group(id: Long): Result<GroupDto> =
        call { group(id) }.map { it.group }

    // The event id is taken from the server's returned group, since a new group has no id before
    // the request; also hands back the same Result after the side effect.
    suspend fun create(body: CreateGroupRequest): Result<GroupDto> =
        call { createGroup(body) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(it.id)) } }

    suspend fun update(id: Long, body: UpdateGroupRequest): Result<GroupDto> =
        call { updateGroup(id, body) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(it.id)) } }

    // map { } discards the response body, so the event uses the id argument rather than anything
    // from the reply.
    suspend fun delete(id: Long): Result<Unit> =
        call { deleteGroup(id) }.map { }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(id)) } }

    // ── Members ─────────────────────────────────────────────────────────────

    suspend fun members(id: Long): Result<List<MemberDto>> =
        call { members(id) }.map { it.members }

    suspend fun addMember(id: Long, userId: Long): Result<List<MemberDto>> =
        call { addMember(this, id, userId) }.map { it.members }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(id)) } }

    // Unlike addMember, the OkResponse is returned as-is and not mapped to a member list.
    suspend fun removeMember(id: Long, userId: Long): Result<OkResponse> =
        call { removeMember(id, userId) }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(id)) } }

    // ── Group image ─────────────────────────────────────────────────────────

    suspend fun uploadImage(id: Long, jpeg: ByteArray): Result<GroupDto> =
        call { uploadImageCall(this, id, jpeg) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(id)) } }

    suspend fun deleteImage(id: Long): Result<GroupDto> =
        call { deleteGroupImage(id) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(id)) } }

    // ── Email invitations ───────────────────────────────────────────────────

    suspend fun invitations(id: Long): Result<List<InvitationDto>> =
        call { invitations(id) }.map { it.invitations }

    // No event fires here, because the group only changes when an invitee accepts, through
    // acceptReceived or acceptInvitation.
    suspend fun invite(id: Long, email: String): Result<CreateInvitationResponse> =
        call { inviteCall(this, id, email) }

    suspend fun revokeInvitation(id: Long, invitationId: Long): Result<Unit> =
        call { revokeInvitation(id, invitationId) }.map { }

    // ── Received invitations ────────────────────────────────────────────────

    suspend fun receivedInvitations(): Result<List<ReceivedInvitationDto>> =
        call { receivedInvitations() }.map { it.invitations }

    // The caller knows only the invitation id, so the event's group id comes from the accepted
    // group in the response.
    suspend fun acceptReceived(invitationId: Long): Result<GroupDto> =
        call { acceptReceivedInvitation(invitationId) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(it.id)) } }

    suspend fun declineReceived(invitationId: Long): Result<Unit> =
        call { declineReceivedInvitation(invitationId) }.map { }

    // ── Invitations by token ────────────────────────────────────────────────

    /** Preview of an invitation by its token. */
    suspend fun invitationPreview(token: String): Result<InvitationPreviewDto> =
        call { invitationPreview(token) }.map { it.invitation }

    // Ends like acceptReceived: the joined group is returned and its id is used for the
    // GroupUpdated event.
    suspend fun acceptInvitation(token: String): Result<GroupDto> =
        call { acceptInvitation(token) }.map { it.group }
            .also { result -> result.onSuccess { onEvent(AppEvent.GroupUpdated(it.id)) } }
}
