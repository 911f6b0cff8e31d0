/*
 * Turns a reply that arrives over a message channel into a completion of the stored callback, and
 * picks how to read the reply by the fixed index given at construction. Each index branch first
 * checks that the reply is a List. Anything else completes the callback with the failure that
 * ChannelErrors.forChannel builds for channelName. A list longer than one element becomes a
 * failure wrapping an ApiError, and a shorter list is a normal reply. Most branches then complete
 * with Unit through Successes.complete, while indices 5, 7 and 9 read the first element as a
 * String?, Boolean or List<String> and pass it to callback inside an Outcome.
 */
package pigeon

import callbacks.Callbacks
import callbacks.Successes
import channel.MessageChannel
import result.Outcome
import result.Outcomes

/**
 * Handles the reply to a call sent over a message channel. [index] selects the call whose reply is handled.
 * A list with more than one element is an error reply made of code, message and details.
 */
class ChannelReplyHandler(
    @JvmField val channelName: String,
    @JvmField val index: Int,
    @JvmField val callback: (Any?) -> Any?
) : MessageChannel.Reply<Any?> {

    /**
     * The result reaches the caller only through callback, and any value callback returns is
     * ignored. Each branch ends by returning, so exactly one of its completion paths runs for a
     * message, unless a cast or index read throws first.
     */
    override fun onMessage(message: Any?) {
        // Indices 0 to 4, 6, 8, 10 to 19 and the else branch share one body: error list, Unit
        // success, or channel failure; only 5, 7 and 9 read a value. Example: index 12 with reply
        // [null] completes with Unit, and an index outside 0..19, such as -1 or 20, lands in else
        // and behaves the same way.
        when (index) {
            0 -> {
                // A null message or any non-List object goes to the channel failure below, while
                // an empty list counts as a list and reaches the size test.
                if (message is List<*>) {
                    val listReply = message
                    // Size, not content, decides between error and success here: ["code", "msg",
                    // null] is an error, while a one-element list is a success whatever its
                    // element is.
                    if (listReply.size > 1) {
                        // Both code and errorMessage use non-null casts, so a null element throws
                        // NullPointerException and a non-String element throws ClassCastException
                        // instead of completing callback.
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        // The nullable cast lets details be null, and reading position 2 means the
                        // code expects at least three elements whenever the size exceeds one.
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        // Any element of a one-element or empty list is ignored, and the
                        // completion carries Unit.
                        Successes.complete(Unit, callback)
                    }
                } else {
                    // The failure is built from channelName alone; the message that arrived is not
                    // passed on, so the callback cannot see what was received.
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Same handling as index 0, so a change to the reply format has to be repeated in
            // every identical branch down to else.
            1 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 2 also discards any payload and only tells error from success by list size.
            2 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            3 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 4 is the last branch before the first valued one, and it still completes with
            // Unit.
            4 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 5 is the only branch that treats a one-element list as carrying an optional
            // String result.
            5 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        // The nullable cast passes null through as Outcome(null), so [null] is a
                        // success with no value, and a non-String element throws
                        // ClassCastException. An empty list makes listReply[0] throw
                        // IndexOutOfBoundsException, because only size > 1 was tested.
                        val value = listReply[0] as String?
                        callback(Outcome(value))
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 6 sits between the valued branches 5 and 7 but reads no value.
            6 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 7 expects a non-null Boolean, so it adds a null test between the error test
            // and the value read.
            7 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else if (listReply[0] == null) {
                        // A present but null first element becomes a failure with code null-error,
                        // rather than a NullPointerException from the non-null cast below.
                        Callbacks.complete(Outcomes.failure(ApiError("null-error", "Flutter api returned null value for non-null return value.", "")), callback)
                    } else {
                        // After the null test, a non-Boolean element, such as the String "true",
                        // still throws ClassCastException.
                        val value = listReply[0] as Boolean
                        // Unlike the Unit branches, the value goes to callback directly inside an
                        // Outcome, without Successes.complete.
                        callback(Outcome(value))
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 8 ignores the payload the same way index 0 does.
            8 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 9 follows the index 7 pattern, but its value is a list of strings.
            9 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else if (listReply[0] == null) {
                        // This is the same null-error failure as index 7, so both non-null result
                        // branches report a null first element the same way.
                        Callbacks.complete(Outcomes.failure(ApiError("null-error", "Flutter api returned null value for non-null return value.", "")), callback)
                    } else {
                        // Only the List type is checked at run time because element types are
                        // erased. A list holding a non-String passes here and fails later, when a
                        // consumer reads that element as a String.
                        @Suppress("UNCHECKED_CAST")
                        val list = listReply[0] as List<String>
                        // The cast does not copy, so callback receives the same list object the
                        // channel delivered, wrapped in an Outcome.
                        callback(Outcome(list))
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Indices 10 through 19 repeat the Unit pattern of index 0 with no differences.
            10 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            11 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 12 is handled exactly like index 10.
            12 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            13 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 14 reads no value; a one-element reply is success regardless of its content.
            14 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            15 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 16, like its neighbours, builds ApiError only from a list with more than one
            // element.
            16 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            17 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 18 completes with Unit on any list of size zero or one.
            18 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            // Index 19 is the highest index with its own branch; larger indices fall through to
            // else.
            19 -> {
                if (message is List<*>) {
                    val listReply = message
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
            else -> {
                // The else branch gives any unlisted index the Unit handling, so a wrong index
                // still completes the callback instead of being dropped. It cannot be told apart
                // from a real Unit call.
                if (message is List<*>) {
                    val listReply = message
                    // The same size rule applies here, so an error reply for an unlisted index
                    // still reaches callback as an ApiError failure.
                    if (listReply.size > 1) {
                        val code = listReply[0] as String
                        val errorMessage = listReply[1] as String
                        val details = listReply[2] as String?
                        Callbacks.complete(Outcomes.failure(ApiError(code, errorMessage, details)), callback)
                    } else {
                        Successes.complete(Unit, callback)
                    }
                } else {
                    // A non-list reply for an unlisted index reports only channelName, not the
                    // index that was used.
                    Callbacks.complete(Outcomes.failure(ChannelErrors.forChannel(channelName)), callback)
                }
                return
            }
        }
    }
}
