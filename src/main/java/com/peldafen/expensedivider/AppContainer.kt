package com.peldafen.expensedivider

import android.content.Context
import coil.ImageLoader
import com.peldafen.expensedivider.data.GoogleAuthClient
import com.peldafen.expensedivider.data.local.SessionStore
import com.peldafen.expensedivider.data.remote.ApiService
import com.peldafen.expensedivider.data.remote.NetworkModule
import com.peldafen.expensedivider.data.remote.RefreshApi
import com.peldafen.expensedivider.data.repo.AuthRepository
import com.peldafen.expensedivider.data.repo.BalanceRepository
import com.peldafen.expensedivider.data.repo.ExpenseRepository
import com.peldafen.expensedivider.data.repo.FeedRepository
import com.peldafen.expensedivider.data.repo.GroupRepository
import com.peldafen.expensedivider.data.repo.UserRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient

/**
 * Manual dependency container holding the app's network clients and repositories.
 */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext
    private val json = NetworkModule.json
    private val baseUrl: String =
        NetworkModule.apiBaseUrl(System.getProperty("expensedivider.baseUrl") ?: BuildConfig.BASE_URL)

    val sessionStore = SessionStore(appContext)

    // App-wide event bus (see [AppEvent]).
    private val _events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<AppEvent> = _events.asSharedFlow()

    fun notifyEvent(event: AppEvent) {
        // tryEmit never suspends. With no replay, an event sent while nobody collects is
        // discarded. Once the 64-slot buffer is full it returns false and the event is dropped.
        _events.tryEmit(event)
    }

    // Supervisor scope so one failed child job doesn't cancel the others.
    val syncScope: kotlinx.coroutines.CoroutineScope =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main)
    val syncManager: ForegroundSyncManager = ForegroundSyncManager(syncScope) { notifyEvent(AppEvent.RefreshRequested) }

    // Unauthenticated API the authed client uses to refresh the session.
    private val refreshApi: RefreshApi by lazy {
        NetworkModule.retrofit(NetworkModule.publicClient(), baseUrl).create(RefreshApi::class.java)
    }

    /**
     * The refresh API is passed as a lambda, so it is only created when authedClient calls it.
     */
    private val client: OkHttpClient by lazy { NetworkModule.authedClient(sessionStore) { refreshApi } }

    private val api: ApiService by lazy {
        NetworkModule.retrofit(client, baseUrl).create(ApiService::class.java)
    }

    // Coil loader that reuses the authenticated OkHttpClient above.
    val imageLoader: ImageLoader by lazy {
        ImageLoader.Builder(appContext).okHttpClient { client }.crossfade(true).build()
    }

    /**
     * Reading api here forces the lazy authed client and Retrofit to be built during construction.
     * These lines must stay below sessionStore and baseUrl, because property initializers run in
     * order.
     */
    val auth = AuthRepository(api, json, sessionStore, GoogleAuthClient())
    val users = UserRepository(api, json)
    val groups = GroupRepository(api, json, ::notifyEvent)
    val expenses = ExpenseRepository(api, json, ::notifyEvent)
    val balances = BalanceRepository(api, json, ::notifyEvent)
    val feed = FeedRepository(api, json)

    // Manufacturer and model, at most 80 chars; "Android" if both are blank.
    val deviceName: String = buildString {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        if (!manufacturer.isNullOrBlank()) append(manufacturer)
        if (!model.isNullOrBlank()) {
            if (isNotEmpty()) append(' ')
            append(model)
        }
    }.ifBlank { "Android" }.take(80)

    /** Absolute URL for the group's image; [version], if given, is appended as a cache-busting query parameter. */
    fun groupImageUrl(groupId: Long, version: String?): String {
        val v = version?.let { "?v=$it" }.orEmpty()
        // baseUrl is concatenated directly and must end with '/', as Retrofit also requires. For
        // example, groupId 7 with version "3" gives "<baseUrl>groups/7/image?v=3", and a null
        // version adds no query.
        return "${baseUrl}groups/$groupId/image$v"
    }

    /** Absolute URL for an expense's receipt image. */
    fun receiptUrl(expenseId: Long): String = "${baseUrl}expenses/$expenseId/receipt"
}
