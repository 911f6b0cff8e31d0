/*
 * Checks how ChannelReplyHandler turns one raw reply into the Outcome its callback gets for a
 * given call index. The helpers send one reply and split the result into a success value or an
 * ApiError, covering void, nullable, non-null and list returns, error replies and non-list
 * replies.
 */
package pigeon

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import result.Outcome

class ChannelReplyHandlerTest {

    /** Sends [reply] to a handler for [index] and returns the one outcome its callback receives. */
    private fun reply(index: Int, reply: Any?): Outcome {
        val received = mutableListOf<Any?>()
        ChannelReplyHandler("test.channel", index) { received.add(it) }.onMessage(reply)
        // Exactly one call shows the handler neither drops the reply nor completes twice.
        assertEquals(1, received.size)
        return received[0] as Outcome
    }

    private fun success(index: Int, reply: Any?): Any? {
        val outcome = reply(index, reply)
        assertNull(outcome.error)
        return outcome.value
    }

    /**
     * The cast throws if the error is null or not an ApiError, so a reply that wrongly succeeds
     * still fails the test.
     */
    private fun failure(index: Int, reply: Any?): ApiError = reply(index, reply).error as ApiError

    @Test
    fun voidCallsSucceedWithUnit() {
        assertEquals(Unit, success(0, listOf<Any?>(null)))
        // Index 20 with an empty list also counts as void, so both reply shapes yield Unit.
        assertEquals(Unit, success(20, listOf<Any?>()))
    }

    @Test
    fun index5GivesNullableString() {
        assertEquals("hello", success(5, listOf("hello")))
        assertNull(success(5, listOf<Any?>(null)))
    }

    @Test
    fun index7GivesBooleanAndNullError() {
        assertEquals(true, success(7, listOf(true)))
        assertEquals(false, success(7, listOf(false)))
        val error = failure(7, listOf<Any?>(null))
        assertEquals("null-error", error.code)
        assertEquals("", error.details)
    }

    @Test
    fun index9GivesListOfStringAndNullError() {
        assertEquals(listOf("a", "b"), success(9, listOf(listOf("a", "b"))))
        assertEquals("null-error", failure(9, listOf<Any?>(null)).code)
    }

    @Test
    fun errorReplyCarriesCodeMessageAndDetails() {
        // A three-element list is read as code, message and details even at index 5, where a
        // one-element list is a value.
        val error = failure(5, listOf("bad-input", "refused", "field x"))
        assertEquals("bad-input", error.code)
        assertEquals("refused", error.message)
        assertEquals("field x", error.details)
        assertNull(failure(0, listOf("bad-input", "refused", null)).details)
    }

    @Test
    fun replyThatIsNotAListNamesTheChannel() {
        val error = failure(0, null)
        assertEquals("channel-error", error.code)
        assertTrue(error.message.contains("test.channel"))
    }
}
