/*
 * Supplies the string routes used for navigation: constants for screens that take no arguments,
 * and functions that splice numeric ids or a token into slash-separated paths.
 */
package com.peldafen.expensedivider.ui

/** All navigation routes, in one place. */
object Routes {
    const val LOGIN = "login"
    const val GATE = "gate"
    const val USERNAME = "username"
    const val MAIN = "main"
    /**
     * Shares the group/ prefix with group(id), so only the literal new segment distinguishes it
     * from an id route.
     */
    const val CREATE_GROUP = "group/new"
    const val SETTINGS = "settings"
    const val CURRENCY = "currency"

    const val PAYMENT_SETUP = "payment_setup"
    const val PAYMENT_METHODS = "payment_methods"

    fun group(id: Long) = "group/$id"
    fun friend(id: Long) = "friend/$id"
    fun editGroup(id: Long) = "group/$id/edit"
    fun members(id: Long) = "group/$id/members"
    fun invitations(id: Long) = "group/$id/invitations"
    fun addExpense(groupId: Long) = "group/$groupId/expense/new"
    fun editExpense(groupId: Long, expenseId: Long) = "group/$groupId/expense/$expenseId/edit"
    fun expense(id: Long) = "expense/$id"
    fun balances(id: Long) = "group/$id/balances"
    fun settlements(id: Long) = "group/$id/settlements"

    /** Optional query args; missing ids become 0 and a missing amount becomes empty. */
    fun settle(
        groupId: Long,
        toUserId: Long? = null,
        fromUserId: Long? = null,
        amount: String? = null,
    ): String {
        // Every key is always written, so the route keeps one fixed shape; for example, settle(5,
        // toUserId = 3) gives group/5/settle?to=3&from=0&amount=.
        val args =
            "to=${toUserId ?: 0L}&from=${fromUserId ?: 0L}&amount=${amount.orEmpty()}"
        return "group/$groupId/settle?$args"
    }

    fun invite(token: String) = "invite/$token"
}
