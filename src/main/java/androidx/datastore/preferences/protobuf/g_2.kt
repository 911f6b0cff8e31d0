package androidx.datastore.preferences.protobuf

import callbacks.Callbacks
import result.Outcome

/**
 * Completes a call with a success that holds [value].
 */
object g_2 {
    fun p(value: Any?, callback: (Any?) -> Any?) {
        Callbacks.complete(Outcome(value), callback)
    }
}
