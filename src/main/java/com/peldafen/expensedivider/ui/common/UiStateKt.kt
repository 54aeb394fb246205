/*
 * Turns Result values and throwables into screen state and error details, reading message, fields
 * and code from ApiException and using fixed defaults for any other throwable.
 */
@file:JvmName("UiStateKt")

package com.peldafen.expensedivider.ui.common

import com.peldafen.expensedivider.data.remote.ApiException

fun <T> UiState<T>.dataOrNull(): T? {
    return (this as? UiState.Success<T>)?.data
}

fun Throwable.userMessage(): String {
    if (this is ApiException) {
      return message
    }
    return message ?: "Something went wrong. Please try again."
}

fun <T> Result<T>.toUiState(): UiState<T> {
    val e: Throwable? = this.exceptionOrNull()
    // getOrThrow cannot throw here because the null check has already ruled out a failure.
    return if (e == null) UiState.Success(this.getOrThrow()) else UiState.Error(e.userMessage())
}

fun Throwable.fieldErrors(): Map<String, String> =
    (this as? ApiException)?.fields.orEmpty()

fun Throwable.errorCode(): String =
    (this as? ApiException)?.code ?: "unexpected"
