/*
 * Declares the reply interface through which a call's response arrives as one message.
 */
package channel

/**
 * A channel that carries calls and their replies.
 */
interface MessageChannel {

    /**
     * Receives the reply to a call sent over the channel.
     */
    interface Reply<T> {
        fun onMessage(message: T)
    }
}
