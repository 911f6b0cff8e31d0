package pigeon

/**
 * The error that a failed reply carries: [code], [message] and optional [details].
 */
class ApiError(
    @JvmField val code: String,
    override val message: String,
    @JvmField val details: String?
) : Throwable(message)
