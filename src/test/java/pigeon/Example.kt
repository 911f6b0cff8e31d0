/*
 * Runs one handler per sample reply, covering each return kind, an error reply and a non-list
 * reply, and prints either the success value or the ApiError fields.
 */
package pigeon

import result.Outcome

/**
 * Plays the channel's part: hands each handler a reply and prints what its callback receives.
 */
fun main() {
    val replies = listOf(
        "void call (index 0)" to Pair(0, listOf<Any?>(null)),
        "String (index 5)" to Pair(5, listOf<Any?>("hello")),
        "Boolean (index 7)" to Pair(7, listOf<Any?>(true)),
        "List of String (index 9)" to Pair(9, listOf<Any?>(listOf("a", "b"))),
        "error reply" to Pair(0, listOf<Any?>("bad-input", "The input was refused.", "field x")),
        "reply that is not a list" to Pair(0, null)
    )
    for ((label, call) in replies) {
        val handler = ChannelReplyHandler("example.channel", call.first) { outcome ->
            outcome as Outcome
            val error = outcome.error
            if (error == null) {
                println("$label: success ${outcome.value}")
            } else {
                // Only ApiError is expected here, and any other Throwable makes this cast throw.
                error as ApiError
                println("$label: failure code=${error.code} message=${error.message} details=${error.details}")
            }
        }
        // The callback runs inside onMessage, so the lines print in list order.
        handler.onMessage(call.second)
    }
}
