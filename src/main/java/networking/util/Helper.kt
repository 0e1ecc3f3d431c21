package networking.util

import io.ktor.client.request.headers
import io.ktor.http.HttpMessageBuilder
import io.ktor.http.URLBuilder

fun URLBuilder.addQueryParameters(queryParameters: Map<String, String>?) {
    queryParameters?.forEach { (key, value) ->
        parameters.append(key, value)
    }
}

// Replaces each "{key}" placeholder in the path with its value
fun String.addPathParameters(pathParameters: Map<String, String>?): String {
    var path = this
    // A null map leaves the path unchanged. With id=7, "/users/{id}" becomes "/users/7", and
    // unmatched placeholders stay as they are.
    pathParameters?.forEach { (key, value) ->
        path = path.replace("{$key}", value)
    }
    return path
}

fun HttpMessageBuilder.setupAuthorizationHeader(token: String) {
    // Replaces any earlier value, so only the newest token goes out.
    headers { set(io.ktor.http.HttpHeaders.Authorization, "Bearer $token") }
}
