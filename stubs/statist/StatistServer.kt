// Stand-in for the Statist server (not in this repository): an HTTP server on 127.0.0.1 that takes
// POST gateway/v1/events, checks each item of the JSON array against the request shapes in
// events/, keeps and prints them, and answers with the status it is given (200 by default).
// An item of another shape answers 400. Run: mvn -q compile exec:java [-Dstatist.port=8787]
package statist

import com.sun.net.httpserver.HttpServer
import events.EventRequest
import events.PropertyRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StatistServer(port: Int = 0) {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
  private val json = Json { explicitNulls = true }

  /** Every item accepted, in the order it came. */
  val received = CopyOnWriteArrayList<JsonObject>()

  /** The status of the next answers. */
  @Volatile
  var status = 200

  val port: Int get() = server.address.port

  init {
    server.createContext("/gateway/v1/events") { exchange ->
      val code = try {
        check(exchange.requestMethod == "POST") { "POST only" }
        val items = json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()) as JsonArray
        items.forEach { item ->
          item as JsonObject
          when (item["kind"]?.jsonPrimitive?.content) {
            "event" -> json.decodeFromJsonElement(EventRequest.serializer(), item)
            "userProperties" -> json.decodeFromJsonElement(PropertyRequest.serializer(), item)
            else -> error("unknown kind")
          }
        }
        if (status in 200..299) items.forEach { received.add(it as JsonObject); println("statist: $it") }
        status
      } catch (e: Exception) {
        println("statist: rejected, ${e.message}")
        400
      }
      exchange.sendResponseHeaders(code, -1)
      exchange.close()
    }
  }

  fun start() = apply { server.start() }

  fun stop() = server.stop(0)
}

fun main() {
  val server = StatistServer(System.getProperty("statist.port")?.toInt() ?: 8787).start()
  println("Statist server stand-in on http://127.0.0.1:${server.port}/")
}
