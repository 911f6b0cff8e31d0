/*
 * Hands a callback one reply's Outcome, typed only as Any?.
 */
package callbacks

import result.Outcome

object Callbacks {

    /**
     * Hands [callback] the one [outcome] of a reply.
     */
    fun complete(outcome: Outcome, callback: (Any?) -> Any?) {
        callback(outcome)
    }
}
