package eu.brasazo

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A survey backend on loopback for tests: records each request as "<path> <body>". */
class TestBackend : AutoCloseable {
    private val requests = LinkedBlockingQueue<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += "${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}"
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    /** The next request, or null when none comes within [seconds]. */
    fun next(seconds: Long = 5): String? = requests.poll(seconds, TimeUnit.SECONDS)

    override fun close() = server.stop(0)
}
