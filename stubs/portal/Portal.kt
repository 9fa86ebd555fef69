// Stand-in for the school portal at BuildConfig.BASE_URL, a server that can't be had here: its
// newsletter API, kept in memory and seeded from stubs/portal/newsletters.txt (one title a line,
// all unpublished, newest first), and its files under /uploads/ from stubs/portal/uploads.
package com.valvirix.sactin.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class Portal(private val pageSize: Int = 10) {
    class News(val id: Int, val title: String, var status: Int)

    private val dir = File("stubs/portal")
    val news = CopyOnWriteArrayList(File(dir, "newsletters.txt").readLines()
            .filter { it.isNotBlank() }.mapIndexed { i, title -> News(i + 1, title, 0) })
    /** Each request's method and path, in the order they came. */
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        handle("/api/newsletter") { ex, _ ->
            val page = ex.requestURI.query?.substringAfter("page=")?.toIntOrNull() ?: 1
            val lastPage = maxOf(1, (news.size + pageSize - 1) / pageSize)
            val rows = news.drop((page - 1) * pageSize).take(pageSize)
            mapOf("data" to mapOf("data" to rows, "page_count" to pageSize,
                    "current_page" to page, "last_page" to lastPage))
        }
        handle("/api/newsletter/publish") { _, form ->
            val item = news.find { it.id == form["id"]?.toInt() }
            item?.status = form["status"]!!.toInt()
            mapOf("success" to (item != null))
        }
        handle("/api/newsletter/delete") { _, form ->
            mapOf("status" to if (news.removeIf { it.id == form["id"]?.toInt() }) "success" else "failed")
        }
        handle("/api/newsletter/create") { _, form ->
            val title = form["title"].orEmpty().trim()
            if (title.isNotEmpty()) news.add(0, News((news.maxOfOrNull { it.id } ?: 0) + 1, title, 0))
            mapOf("success" to title.isNotEmpty())
        }
        server.createContext("/uploads/") { ex ->
            requests += "GET ${ex.requestURI.path}"
            val file = File(dir, ex.requestURI.path)
            if (file.isFile) {
                ex.sendResponseHeaders(200, file.length())
                ex.responseBody.use { file.inputStream().copyTo(it) }
            } else {
                ex.sendResponseHeaders(404, -1)
                ex.close()
            }
        }
        server.start()
    }

    private fun handle(path: String, answer: (HttpExchange, Map<String, String>) -> Any) {
        server.createContext(path) { ex ->
            requests += "${ex.requestMethod} ${ex.requestURI.path}"
            val form = ex.requestBody.reader().readText().split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = Gson().toJson(answer(ex, form)).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
    }

    fun stop() = server.stop(0)
}
