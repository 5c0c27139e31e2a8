// Stand-in for the game's coin/user/sync server: a small HTTP server on 127.0.0.1
// answering the requests net.CoinNetworkClient sends, computed from them. Users, tokens, coin
// balances, orders, activity joins, feedback and verification-code asks live in memory (no text is sent);
// server time is the clock; the feature configs, withdraw rules and limits come from a settings
// file (stubs/gameserver/settings.json).
package gameserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID

class GameServerStandIn(private val settingsFile: File = File("stubs/gameserver/settings.json")) {

    private class User(val id: String, val deviceId: String, var coin: Int)
    private class Order(val id: String, val userId: String, val optType: Int, val coinCode: String,
                        val optCoin: Int, val desc: String?, var confirmedDay: LocalDate? = null)
    data class Feedback(val type: Int, val content: String, val contact: String?)

    private val settings: JsonObject by lazy { JsonParser.parseString(settingsFile.readText()).asJsonObject }
    private val usersByDevice = HashMap<String, User>()
    private val usersByToken = HashMap<String, User>()
    private val orders = LinkedHashMap<String, Order>()
    // user id -> activity type -> (day or null for all-time) -> joins
    private val joins = HashMap<String, HashMap<String, HashMap<LocalDate?, Int>>>()
    // phone number -> the days a verification code was asked for
    private val captchas = HashMap<String, MutableList<LocalDate>>()
    /** User id -> the feedback received from that user. */
    val feedbacks = HashMap<String, MutableList<Feedback>>()
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    fun start(port: Int = 0): GameServerStandIn {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        var status = 200
        val reply = synchronized(this) {
            try {
                ok(answer(exchange.requestURI.path, body))
            } catch (e: Failure) {
                if (e.code == 404) status = 404
                JsonObject().apply { addProperty("error_code", e.code); addProperty("error_message", e.message) }
            }
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class Failure(val code: Int, message: String) : Exception(message)

    private fun ok(data: JsonElement) = JsonObject().apply {
        addProperty("error_code", 0)
        addProperty("error_message", "")
        add("data", data)
    }

    private fun answer(path: String, body: JsonObject): JsonElement = when (path) {
        "/api/v1/user/login" -> login(body)
        "/api/v1/user/captcha" -> captcha(body)
        "/api/v1/user/feedback" -> feedback(user(body), body)
        "/api/v1/time" -> JsonObject().apply { addProperty("server_time", System.currentTimeMillis()) }
        "/api/v1/coin/info" -> coinInfo(user(body))
        "/api/v1/coin/order/create" -> createOrder(user(body), body)
        "/api/v1/coin/order/confirm" -> confirmOrder(user(body), body)
        "/api/v1/sign_in/info" -> signInInfo(body)
        "/api/v1/bonus/universal" -> universalBonus(user(body))
        "/api/v1/activity/statistic" -> activityStatistic(user(body))
        "/api/v1/activity/submit" -> submitActivity(user(body), body)
        "/ISO1880520" -> withdrawRules(body)
        else -> throw Failure(404, "no such path: $path")
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it is JsonNull }?.asString

    private fun user(body: JsonObject): User =
        usersByToken[body.str("access_token")] ?: throw Failure(1001, "invalid access token")

    /** A device keeps its user; each login hands out a new token. */
    private fun login(body: JsonObject): JsonElement {
        val deviceId = body.str("device_id") ?: throw Failure(1002, "device_id missing")
        val user = usersByDevice.getOrPut(deviceId) {
            User("u" + (usersByDevice.size + 1), deviceId, settings["initial_coin"].asInt)
        }
        val token = UUID.randomUUID().toString()
        usersByToken[token] = user
        return JsonObject().apply {
            addProperty("user_id", user.id)
            addProperty("access_token", token)
            add("login_type", body["login_type"] ?: JsonNull.INSTANCE)
        }
    }

    /** A code is "texted" (nothing is sent) to an 11-digit number, up to captcha_daily_limit a day. */
    private fun captcha(body: JsonObject): JsonElement {
        val phone = body.str("phone_number")
        if (phone == null || !phone.matches(Regex("1\\d{10}"))) throw Failure(3017, "invalid phone number")
        val days = captchas.getOrPut(phone) { ArrayList() }
        if (days.count { it == LocalDate.now() } >= settings["captcha_daily_limit"].asInt) {
            throw Failure(3009, "verification code limit reached today")
        }
        days.add(LocalDate.now())
        return JsonNull.INSTANCE
    }

    /** Keeps a feedback of type 1-4 with text. */
    private fun feedback(user: User, body: JsonObject): JsonElement {
        val type = body["type"]?.takeUnless { it is JsonNull }?.asInt
        val content = body.str("content")
        if (type == null || type !in 1..4 || content.isNullOrBlank()) {
            throw Failure(4001, "type or content missing")
        }
        feedbacks.getOrPut(user.id) { ArrayList() }.add(Feedback(type, content, body.str("contact")))
        return JsonNull.INSTANCE
    }

    private fun coinInfo(user: User) = JsonObject().apply {
        add("coin_info_list", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("coin_code", settings["coin_code"].asString)
                addProperty("existing_coin", user.coin)
            })
        })
    }

    private fun createOrder(user: User, body: JsonObject): JsonElement {
        val coinCode = body.str("coin_code") ?: throw Failure(2003, "coin_code missing")
        if (coinCode != settings["coin_code"].asString) throw Failure(2004, "unknown coin_code: $coinCode")
        val id = "o" + (orders.size + 1)
        orders[id] = Order(id, user.id, body["opt_type"]?.asInt ?: 0, coinCode,
            body["opt_coin"]?.asInt ?: 0, body.str("desc"))
        return Gson().toJsonTree(id)
    }

    /** Applies the order once; a balance may not go below zero. */
    private fun confirmOrder(user: User, body: JsonObject): JsonElement {
        val order = orders[body.str("order_id")]
        if (order == null || order.userId != user.id) throw Failure(2002, "unknown order")
        if (order.confirmedDay != null) throw Failure(2005, "order already confirmed")
        if (user.coin + order.optCoin < 0) throw Failure(2001, "not enough coins")
        user.coin += order.optCoin
        order.confirmedDay = LocalDate.now()
        return JsonNull.INSTANCE
    }

    private fun confirmed(userId: String, optType: Int) =
        orders.values.filter { it.userId == userId && it.optType == optType && it.confirmedDay != null }

    /** Signed today = a sign-in reward (settings sign_in_opt_type) confirmed today. */
    private fun signInInfo(body: JsonObject): JsonElement {
        val userId = body.str("user_id") ?: throw Failure(1003, "user_id missing")
        val signedToday = confirmed(userId, settings["sign_in_opt_type"].asInt)
            .any { it.confirmedDay == LocalDate.now() }
        return JsonObject().apply { addProperty("had_signed", if (signedToday) 1 else 0) }
    }

    /** The feature configs from the settings; new-user red packets left = times less those taken. */
    private fun universalBonus(user: User): JsonElement {
        val taken = confirmed(user.id, settings["new_user_red_package_opt_type"].asInt).size
        return JsonObject().apply {
            for (key in listOf("idiom_configs", "lucky_red_packet_configs", "lucky_turntable_configs",
                    "customize_config", "float_window_configs_list")) {
                settings[key]?.let { add(key, it.deepCopy()) }
            }
            add("new_user_red_package_config", JsonObject().apply {
                addProperty("user_get_times", maxOf(0, settings["new_user_red_package_times"].asInt - taken))
            })
        }
    }

    /** Timing types count per day, activity types for all time. */
    private fun submitActivity(user: User, body: JsonObject): JsonElement {
        val perUser = joins.getOrPut(user.id) { HashMap() }
        fun add(key: String, day: LocalDate?) {
            body[key]?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
                val counts = perUser.getOrPut(it.asString) { HashMap() }
                counts[day] = (counts[day] ?: 0) + 1
            }
        }
        add("timing_types", LocalDate.now())
        add("activity_type", null)
        return JsonNull.INSTANCE
    }

    private fun activityStatistic(user: User) = JsonObject().apply {
        add("activity_infos", JsonArray().apply {
            joins[user.id]?.forEach { (type, counts) ->
                add(JsonObject().apply {
                    addProperty("activity_type", type)
                    addProperty("join_amount", (counts[LocalDate.now()] ?: 0) + (counts[null] ?: 0))
                })
            }
        })
    }

    /** filter_id, when given, keeps the rules of that channel. */
    private fun withdrawRules(body: JsonObject): JsonElement {
        val filter = body["filter_id"]?.takeUnless { it is JsonNull }?.asInt
        return JsonArray().apply {
            settings["withdraw_items"].asJsonArray
                .filter { filter == null || it.asJsonObject["channel"].asInt == filter }
                .forEach { add(it.deepCopy()) }
        }
    }
}

/** A run: `java -cp <classpath> gameserver.GameServerStandInKt [port]` (port of the host strings). */
fun main(args: Array<String>) {
    val server = GameServerStandIn().start(args.firstOrNull()?.toInt() ?: 18480)
    println("game server stand-in on 127.0.0.1:${server.port}")
}
