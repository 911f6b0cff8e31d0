package io.sentry.config

import pigeon.ApiError

/**
 * Builds the error for a reply that could not be read from the channel named [channelName].
 */
object b_2 {
    fun d(channelName: String): ApiError =
        ApiError("channel-error", "No reply could be read on channel \"$channelName\".", "")
}
