/*
 * Turns failures into user-facing DevengUiError values in the current locale: an HTTP status is
 * mapped to an ErrorKey and passed with its numeric code to DevengUiError.createError, while a
 * network failure becomes a fixed NetworkError message.
 */
package networking.exception_handling

import error_handling.DevengUiError
import error_handling.ErrorKey
import io.ktor.http.HttpStatusCode
import networking.localization.Locale

interface ExceptionHandler {
    var locale: Locale

    fun handleHttpException(status: HttpStatusCode): DevengUiError

    fun handleNetworkException(cause: Throwable): DevengUiError
}

object ExceptionHandlerImpl : ExceptionHandler {
    /**
     * Shared by every caller of this object, so changing it affects all later errors.
     */
    override var locale: Locale = Locale.TR

    override fun handleHttpException(status: HttpStatusCode): DevengUiError {
        val error = when (status) {
            HttpStatusCode.Unauthorized -> ErrorKey.UNAUTHORIZED
            HttpStatusCode.NotFound -> ErrorKey.NOT_FOUND
            HttpStatusCode.InternalServerError -> ErrorKey.SERVER_ERROR
            else -> ErrorKey.UNKNOWN_ERROR
        }
        // For example, a 404 status gives NOT_FOUND with the code string "404".
        return DevengUiError.createError(error, locale, status.value.toString())
    }

    override fun handleNetworkException(cause: Throwable): DevengUiError {
        return if (locale == Locale.TR) {
            DevengUiError.NetworkError("Bir hata oluştu.")
        } else {
            DevengUiError.NetworkError("An error occurred.")
        }
    }
}
