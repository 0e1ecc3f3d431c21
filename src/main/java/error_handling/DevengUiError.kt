/*
 * Models UI-facing errors as a closed hierarchy: a network failure with only text, or an HTTP
 * failure with an ErrorKey, its localized text and a status code.
 */
package error_handling

import networking.localization.Locale

sealed class DevengUiError {
    abstract val message: String

    data class NetworkError(override val message: String) : DevengUiError()

    data class HttpError(val key: ErrorKey, override val message: String, val code: String) : DevengUiError()

    companion object {
        /**
         * Only TR selects the tr text; every other locale falls back to en.
         */
        fun createError(key: ErrorKey, locale: Locale, code: String): DevengUiError =
            HttpError(key, if (locale == Locale.TR) key.tr else key.en, code)
    }
}

enum class ErrorKey(val tr: String, val en: String) {
    UNAUTHORIZED("Yetkisiz erişim.", "Unauthorized."),
    NOT_FOUND("Bulunamadı.", "Not found."),
    SERVER_ERROR("Sunucu hatası.", "Server error."),
    UNKNOWN_ERROR("Bilinmeyen hata.", "Unknown error.")
}
