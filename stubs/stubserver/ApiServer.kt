// Stand-in for the app's web service (the hosts app.lockservice.example and service.example in
// the callers' URLs): register, forgotPassword and the config call of AppManager.checkVersion,
// written from this app's callers. Emails are kept in memory; the config comes from the
// constructor (or main's flags). Run the app against it with -Dlockapp.server=<printed URL>.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class ApiServer(
        private val versionCode: Int = 0,
        private val showHelp: Boolean = false,
        private val helpUrl: String = "",
        private val showAboutUs: Boolean = false,
        private val aboutUsUrl: String = ""
) {
    private val emails = ConcurrentHashMap.newKeySet<String>()

    /** Binds 127.0.0.1 on port (0 = any free port) and starts serving. */
    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/api/appLock/register") { post(it) { form -> register(form) } }
        server.createContext("/api/appLock/forgotPassword") { post(it) { form -> forgotPassword(form) } }
        server.createContext("/api/appLock/config") { post(it) { config() } }
        server.start()
        return server
    }

    private fun register(form: Map<String, String>): String {
        val email = form["email"].orEmpty().trim()
        if (email.isEmpty()) return json(1, "Email is required")
        emails.add(email.lowercase())
        return json(0, "Registered $email")
    }

    private fun forgotPassword(form: Map<String, String>): String {
        val email = form["email"].orEmpty().trim()
        return if (email.lowercase() in emails) json(0, "Reset instructions sent to $email")
        else json(2, "Email $email is not registered")
    }

    private fun config(): String =
            "{\"errorCode\":0,\"versionCode\":$versionCode,\"showHelp\":$showHelp,\"helpUrl\":${quote(helpUrl)}," +
                    "\"showAboutUs\":$showAboutUs,\"aboutUsUrl\":${quote(aboutUsUrl)}}"

    private fun post(exchange: HttpExchange, answer: (Map<String, String>) -> String) {
        exchange.use {
            if (it.requestMethod != "POST") {
                it.sendResponseHeaders(405, -1)
                return
            }
            val body = answer(parseForm(it.requestBody.readBytes().toString(Charsets.UTF_8))).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.write(body)
        }
    }

    private fun parseForm(body: String): Map<String, String> =
            body.split("&").filter { it.isNotEmpty() }.associate {
                val pair = it.split("=", limit = 2)
                URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
            }

    private fun json(errorCode: Int, message: String) = "{\"errorCode\":$errorCode,\"message\":${quote(message)}}"

    private fun quote(s: String): String {
        val sb = StringBuilder("\"")
        for (c in s) {
            when {
                c == '"' || c == '\\' -> sb.append('\\').append(c)
                c < ' ' -> sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        return sb.append('"').toString()
    }
}

/**
 * Usage: ApiServerKt [port] [--version-code=N] [--show-help=true|false] [--help-url=URL]
 *        [--show-about-us=true|false] [--about-us-url=URL]
 * The port defaults to 8080 (0 = any free port); the URL to pass as lockapp.server is printed.
 */
fun main(args: Array<String>) {
    val flags = args.filter { it.startsWith("--") }.associate {
        val pair = it.removePrefix("--").split("=", limit = 2)
        pair[0] to pair.getOrElse(1) { "true" }
    }
    val port = args.firstOrNull { !it.startsWith("--") }?.toInt() ?: 8080
    val server = ApiServer(
            versionCode = flags["version-code"]?.toInt() ?: 0,
            showHelp = flags["show-help"]?.toBoolean() ?: false,
            helpUrl = flags["help-url"].orEmpty(),
            showAboutUs = flags["show-about-us"]?.toBoolean() ?: false,
            aboutUsUrl = flags["about-us-url"].orEmpty()
    ).start(port)
    println("http://${server.address.address.hostAddress}:${server.address.port}")
}
