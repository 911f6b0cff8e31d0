package result

/**
 * What a callback receives for one reply: a success holding [value], or a failure holding [error].
 */
class Outcome(
    @JvmField val value: Any?,
    @JvmField val error: Throwable? = null
)
