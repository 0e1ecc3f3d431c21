/*
 * Builds a Ktor HttpClient on the engine given, installing logging of all traffic through Napier
 * with the Authorization header masked, JSON content negotiation that tolerates unknown fields,
 * and WebSocket support.
 */
package networking.util

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// Set once, when createHttpClient first loads this file's class, however many clients are created
private val napierBase = io.github.aakira.napier.Napier.base(io.github.aakira.napier.DebugAntilog())

fun createHttpClient(engine: HttpClientEngine) = HttpClient(engine) {
    install(Logging) {
        logger = object : io.ktor.client.plugins.logging.Logger {
            override fun log(message: String) {
                // Each message is logged at verbose level under the tag "HTTP Client".
                io.github.aakira.napier.Napier.v(message, null, "HTTP Client")
            }
        }
        level = LogLevel.ALL
        // Keep bearer tokens out of the log output
        sanitizeHeader { header -> header == io.ktor.http.HttpHeaders.Authorization }
    }
    install(ContentNegotiation) {
        json(
            Json {
                // Fields in a response that the target class lacks are skipped instead of failing
                // decoding.
                ignoreUnknownKeys = true
            }
        )
    }
    install(WebSockets)
}
