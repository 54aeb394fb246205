package com.peldafen.expensedivider.data.remote

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit surface for the API routes. Paths are relative to the base URL. Endpoints return the
 * `{ "ok": true, "data": ... }` envelope, modeled as [ApiEnvelope].
 *
 * Responses are `Response<…>` so callers see non-2xx bodies too rather than an opaque
 * `HttpException`.
 */
interface ApiService {
    // ── Health & config ────────────────────────────────────────────
    /** `GET /health`. */
    @GET("health")
    suspend fun health(): Response<ApiEnvelope<HealthResponse>>

    /** `GET /config`. */
    @GET("config")
    suspend fun config(): Response<ApiEnvelope<ConfigResponse>>

    // ── Me ──────────────────────────────────────────────────────────
    /** `GET /users/me`. */
    @GET("users/me")
    suspend fun me(): Response<ApiEnvelope<MeResponse>>

    /** `PATCH /users/me`. */
    @PATCH("users/me")
    suspend fun updateMe(
        @Body body: UpdateMeRequest,
    ): Response<ApiEnvelope<MeResponse>>

    /** `GET /users/search` — `?groupId` is optional. */
    @GET("users/search")
    suspend fun searchUsers(
        @Query("q") query: String,
        @Query("groupId") groupId: Long? = null,
    ): Response<ApiEnvelope<UsersSearchResponse>>

    /** `DELETE /users/me`. */
    @DELETE("users/me")
    suspend fun deleteAccount(): Response<ApiEnvelope<OkResponse>>

    // ── Dashboard ───────────────────────────────────────────────────
    /** `GET /dashboard`. */
    @GET("dashboard")
    suspend fun dashboard(): Response<ApiEnvelope<DashboardResponse>>

    // ── Activity ────────────────────────────────────────────────────
    /** `GET /activity` — cursor `before`. */
    @GET("activity")
    suspend fun activity(
        @Query("groupId") groupId: Long? = null,
        @Query("before") before: Long? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiEnvelope<ActivityResponse>>

    // ── Groups ──────────────────────────────────────────────────────
    /** `GET /groups`. */
    @GET("groups")
    suspend fun groups(): Response<ApiEnvelope<GroupsResponse>>

    /** `GET /groups/{id}`. */
    @GET("groups/{id}")
    suspend fun group(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<GroupResponse>>

    /** `POST /groups`. */
    @POST("groups")
    suspend fun createGroup(
        @Body body: CreateGroupRequest,
    ): Response<ApiEnvelope<GroupResponse>>

    /** `PATCH /groups/{id}`. */
    @PATCH("groups/{id}")
    suspend fun updateGroup(
        @Path("id") id: Long,
        @Body body: UpdateGroupRequest,
    ): Response<ApiEnvelope<GroupResponse>>

    /** `DELETE /groups/{id}`. */
    @DELETE("groups/{id}")
    suspend fun deleteGroup(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Group image ─────────────────────────────────────────────────
    /** `PUT /groups/{id}/image` — raw JPEG body. */
    @PUT("groups/{id}/image")
    suspend fun uploadGroupImage(
        @Path("id") id: Long,
        @Body jpeg: RequestBody,
        @Header("Content-Type") contentType: String = "image/jpeg",
    ): Response<ApiEnvelope<GroupResponse>>

    /** `DELETE /groups/{id}/image` — clear the image. */
    @DELETE("groups/{id}/image")
    suspend fun deleteGroupImage(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<GroupResponse>>

    // ── Members ─────────────────────────────────────────────────────
    /** `GET /groups/{id}/members`. */
    @GET("groups/{id}/members")
    suspend fun members(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<MembersResponse>>

    /** `POST /groups/{id}/members`. */
    @POST("groups/{id}/members")
    suspend fun addMember(
        @Path("id") id: Long,
        @Body body: AddMemberRequest,
    ): Response<ApiEnvelope<MembersResponse>>

    /** `DELETE /groups/{id}/members/{userId}`. */
    @DELETE("groups/{id}/members/{userId}")
    suspend fun removeMember(
        @Path("id") id: Long,
        @Path("userId") userId: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Invitations ─────────────────────────────────────────────────
    /** `GET /groups/{id}/invitations`. */
    @GET("groups/{id}/invitations")
    suspend fun invitations(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<InvitationsResponse>>

    /** `POST /groups/{id}/invitations`. */
    @POST("groups/{id}/invitations")
    suspend fun createInvitation(
        @Path("id") id: Long,
        @Body body: CreateInvitationRequest,
    ): Response<ApiEnvelope<CreateInvitationResponse>>

    /** `DELETE /groups/{id}/invitations/{invitationId}`. */
    @DELETE("groups/{id}/invitations/{invitationId}")
    suspend fun revokeInvitation(
        @Path("id") id: Long,
        @Path("invitationId") invitationId: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Inbound invitations ─────────────────────────────────────────
    /** `GET /invitations/pending`. */
    @GET("invitations/pending")
    suspend fun receivedInvitations(): Response<ApiEnvelope<ReceivedInvitationsResponse>>

    /** `POST /invitations/pending/{id}/accept`. */
    @POST("invitations/pending/{invitationId}/accept")
    suspend fun acceptReceivedInvitation(
        @Path("invitationId") invitationId: Long,
    ): Response<ApiEnvelope<GroupResponse>>

    /** `POST /invitations/pending/{id}/decline`. */
    @POST("invitations/pending/{invitationId}/decline")
    suspend fun declineReceivedInvitation(
        @Path("invitationId") invitationId: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Expenses ────────────────────────────────────────────────────
    /** `GET /groups/{id}/expenses` — cursor paged. */
    @GET("groups/{id}/expenses")
    suspend fun expenses(
        @Path("id") id: Long,
        @Query("before") before: String? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiEnvelope<ExpensesResponse>>

    /** `GET /expenses/{id}`. */
    @GET("expenses/{id}")
    suspend fun expense(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<ExpenseResponse>>

    /** `POST /groups/{id}/expenses`. */
    @POST("groups/{id}/expenses")
    suspend fun createExpense(
        @Path("id") id: Long,
        @Body body: ExpenseRequest,
    ): Response<ApiEnvelope<ExpenseResponse>>

    /** `PATCH /expenses/{id}`. */
    @PATCH("expenses/{id}")
    suspend fun updateExpense(
        @Path("id") id: Long,
        @Body body: ExpenseRequest,
    ): Response<ApiEnvelope<ExpenseResponse>>

    /** `DELETE /expenses/{id}`. */
    @DELETE("expenses/{id}")
    suspend fun deleteExpense(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Receipts ────────────────────────────────────────────────────
    /** `PUT /expenses/{id}/receipt` — raw JPEG body. */
    @PUT("expenses/{id}/receipt")
    suspend fun uploadReceipt(
        @Path("id") id: Long,
        @Body jpeg: RequestBody,
        @Header("Content-Type") contentType: String = "image/jpeg",
    ): Response<ApiEnvelope<ExpenseResponse>>

    /** `GET /expenses/{id}/receipt` — raw response body. */
    @GET("expenses/{id}/receipt")
    suspend fun receipt(
        @Path("id") id: Long,
    ): Response<ResponseBody>

    /** `DELETE /expenses/{id}/receipt` — clear the receipt. */
    @DELETE("expenses/{id}/receipt")
    suspend fun deleteReceipt(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<ExpenseResponse>>

    // ── Settlements ─────────────────────────────────────────────────
    /** `GET /groups/{id}/balances`. */
    @GET("groups/{id}/balances")
    suspend fun balances(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<BalancesResponse>>

    /** `GET /groups/{id}/settlements`. */
    @GET("groups/{id}/settlements")
    suspend fun settlements(
        @Path("id") id: Long,
        @Query("before") before: Long? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiEnvelope<SettlementsResponse>>

    /** `POST /groups/{id}/settlements`. */
    @POST("groups/{id}/settlements")
    suspend fun createSettlement(
        @Path("id") id: Long,
        @Body body: SettlementRequest,
    ): Response<ApiEnvelope<SettlementResponse>>

    /** `PATCH /settlements/{id}`. */
    @PATCH("settlements/{id}")
    suspend fun updateSettlement(
        @Path("id") id: Long,
        @Body body: SettlementRequest,
    ): Response<ApiEnvelope<SettlementResponse>>

    // ── Payment methods ──────────────────────────────────────────────
    /** `GET /payment-methods`. */
    @GET("payment-methods")
    suspend fun paymentMethods(): Response<ApiEnvelope<PaymentMethodsResponse>>

    /** `POST /payment-methods`. */
    @POST("payment-methods")
    suspend fun createPaymentMethod(
        @Body body: PaymentMethodRequest,
    ): Response<ApiEnvelope<PaymentMethodResponse>>

    /** `PATCH /payment-methods/{id}`. */
    @PATCH("payment-methods/{id}")
    suspend fun updatePaymentMethod(
        @Path("id") id: Long,
        @Body body: PaymentMethodRequest,
    ): Response<ApiEnvelope<PaymentMethodResponse>>

    /** `DELETE /payment-methods/{id}`. */
    @DELETE("payment-methods/{id}")
    suspend fun deletePaymentMethod(
        @Path("id") id: Long,
    ): Response<ApiEnvelope<OkResponse>>

    // ── Auth (Google sign-in) ────────────────────────────────────────
    /** `POST /auth/google` — exchange a Google ID token for the server's session. */
    @POST("auth/google")
    suspend fun signInWithGoogle(
        @Body body: GoogleSignInRequest,
    ): Response<ApiEnvelope<AuthResponse>>

    // ── Invitation preview ───────────────────────────────────────────
    /** `GET /invitations/{token}` — preview behind an invitation token. */
    @GET("invitations/{token}")
    suspend fun invitationPreview(
        @Path("token") token: String,
    ): Response<ApiEnvelope<InvitationPreviewResponse>>

    /** `POST /invitations/{token}/accept`. */
    @POST("invitations/{token}/accept")
    suspend fun acceptInvitation(
        @Path("token") token: String,
    ): Response<ApiEnvelope<GroupResponse>>

    // ── Session ──────────────────────────────────────────────────────
    /** `POST /auth/logout`. */
    @POST("auth/logout")
    suspend fun logout(): Response<ApiEnvelope<OkResponse>>
}
