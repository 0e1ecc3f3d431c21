/*
 * Runs an HTTP client against an in-memory mock server, as a command-line demo and as tests. The
 * demo builds a user URL from arguments, sends a bearer token, and prints either the decoded User
 * or a localized error. ExceptionHandlerImpl keeps a shared locale, which main sets before the
 * request and each test resets to TR.
 */
import error_handling.DevengUiError.HttpError
import error_handling.ErrorKey.*
import io.github.aakira.napier.*
import io.ktor.client.call.body
import io.ktor.client.engine.mock.*
import io.ktor.client.plugins.pluginOrNull
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.*
import io.ktor.http.*
import java.io.IOException
import java.util.logging.Logger
import kotlin.test.*
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import networking.exception_handling.ExceptionHandlerImpl
import networking.localization.Locale
import networking.util.*

@Serializable
data class User(val id: Int)

// The server: user 7 for token "secret", and id 9 drops the network
val server = MockEngine { request ->
    val id = request.url.segments.last()
    // Branch order matters: id 9 fails before the token is checked, and a wrong token gives 401
    // even for an unknown id such as 8, which with the right token gives 404.
    when {
        id == "9" -> throw IOException()
        request.headers["Authorization"] != "Bearer secret" -> respond("", HttpStatusCode.Unauthorized)
        id != "7" -> respond("", HttpStatusCode.NotFound)
        else -> respond("""{"id":7,"name":"Ada"}""", headers = headersOf("Content-Type", "application/json"))
    }
}

// Arguments: id, token, locale (TR or EN)
fun main(args: Array<String>) = runBlocking {
    // Missing arguments are filled from the end of the defaults, so args ["9"] become id 9, token
    // secret, locale EN; Locale.valueOf throws IllegalArgumentException for names other than TR or
    // EN.
    val (id, token, locale) = args.toList() + listOf("7", "secret", "EN").drop(args.size)
    ExceptionHandlerImpl.locale = Locale.valueOf(locale)
    try {
        val response = createHttpClient(server).get("/users/{id}".addPathParameters(mapOf("id" to id))) {
            url.addQueryParameters(mapOf("lang" to "tr"))
            setupAuthorizationHeader(token)
        }
        // Non-2xx statuses are not decoded but mapped to a localized error.
        println(if (response.status.isSuccess()) response.body<User>() else ExceptionHandlerImpl.handleHttpException(response.status))
    } catch (e: IOException) {
        println(ExceptionHandlerImpl.handleNetworkException(e))
    }
}

class ExampleTest {
    @AfterTest
    fun resetLocale() {
        // Restores the shared locale so the next test starts from the Turkish texts it asserts
        // first.
        ExceptionHandlerImpl.locale = Locale.TR
    }

    @Test
    fun clientDecodesLenientlyMasksTokenAndSetsLoggerOnce() = runBlocking {
        val log = StringBuilder()
        Napier.base(object : Antilog() {
            override fun performLog(priority: LogLevel, tag: String?, throwable: Throwable?, message: String?) {
                log.appendLine(message)
            }
        })
        // The first client is discarded; building two lets the test check that repeated creation
        // leaves a single logging handler.
        createHttpClient(server)
        val client = createHttpClient(server)
        assertEquals(User(7), client.get("/users/7") { setupAuthorizationHeader("secret") }.body())
        // The captured log must show the masked header and never the raw token.
        assertTrue("Authorization: ***" in log && "secret" !in log && client.pluginOrNull(WebSockets) != null)
        assertEquals(1, Logger.getLogger(DebugAntilog::class.java.name).handlers.size)
    }

    @Test
    fun addsQueryAndPathParameters() {
        val url = URLBuilder("http://localhost/users").apply { addQueryParameters(mapOf("q" to "a b")); addQueryParameters(null) }
        // The space is form-encoded as a plus, and the null map adds nothing.
        assertEquals("http://localhost/users?q=a+b", url.buildString())
        assertEquals("/users/7/{tab}", "/users/{id}/{tab}".addPathParameters(mapOf("id" to "7")))
        assertEquals("/users/{id}", "/users/{id}".addPathParameters(null))
    }

    @Test
    fun authorizationCarriesOnlyNewestToken() {
        val request = HttpRequestBuilder().apply { setupAuthorizationHeader("old"); setupAuthorizationHeader("new") }
        assertEquals(listOf("Bearer new"), request.headers.getAll("Authorization"))
    }

    @Test
    fun errorsFollowStatusAndLocale() = with(ExceptionHandlerImpl) {
        assertEquals(NOT_FOUND.tr, handleHttpException(HttpStatusCode.NotFound).message)
        assertEquals("Bir hata oluştu.", handleNetworkException(IOException()).message)
        locale = Locale.EN
        // 403 has no dedicated key, so it maps to UNKNOWN_ERROR; the code field is the numeric
        // status as text.
        for ((code, key) in listOf(401 to UNAUTHORIZED, 404 to NOT_FOUND, 500 to SERVER_ERROR, 403 to UNKNOWN_ERROR)) {
            assertEquals(HttpError(key, key.en, "$code"), handleHttpException(HttpStatusCode.fromValue(code)))
        }
        assertEquals("An error occurred.", handleNetworkException(IOException()).message)
    }
}
