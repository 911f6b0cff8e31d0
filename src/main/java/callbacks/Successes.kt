/*
 * Wraps a value as a successful Outcome and passes it to a callback.
 */
package callbacks

import result.Outcome

/**
 * Completes a call with a success that holds [value].
 */
object Successes {
    fun complete(value: Any?, callback: (Any?) -> Any?) {
        Callbacks.complete(Outcome(value), callback)
    }
}
