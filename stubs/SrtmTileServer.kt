/*
 * Stand-in for the public SRTM elevation tile endpoint, which these machines can't reach (see the
 * README). An HTTP server on 127.0.0.1 that answers GET <baseUrl>/N36/N36W119.hgt.gz by gzipping
 * N36W119.hgt from the folder it is given, 404 for a tile that the folder lacks and 500 for one it
 * can't read. Point the app at it with the system property SrtmElevationProvider.BASE_URL_PROPERTY.
 */
package com.obvivia.rangefinder.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream

class SrtmTileServer(private val tileFolder: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trimStart('/').split('/')
            val key = path.last().removeSuffix(".hgt.gz")
            val tile = File(tileFolder, "$key.hgt")
            try {
                if (exchange.requestMethod != "GET" || path.size != 2 || path[0] != key.take(3) ||
                    !path[1].endsWith(".hgt.gz") || !tile.exists()
                ) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    val bytes = tile.readBytes()
                    exchange.sendResponseHeaders(200, 0)
                    GZIPOutputStream(exchange.responseBody).use { it.write(bytes) }
                }
            } catch (e: IOException) {
                exchange.sendResponseHeaders(500, -1)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
