/*
 * Builds the ApiError with code channel-error, empty details, and a message that quotes the
 * channel name.
 */
package pigeon

/**
 * Builds the error for a reply that could not be read from the channel named [channelName].
 */
object ChannelErrors {
    fun forChannel(channelName: String): ApiError =
        ApiError("channel-error", "No reply could be read on channel \"$channelName\".", "")
}
