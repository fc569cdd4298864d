/*
 * The exception signalling that a second client instance was requested. Its cause is always null,
 * and two instances are equal only when their messages match.
 */
package ru.rustore.sdk.install.identifier.model

internal class ClientAlreadyExistException(
    override val message: String = "InstallIdentifierClient instance already exist",
) : Throwable(message = message, cause = null) {

    override val cause: Throwable?
        get() = null

    override fun toString(): String {
        return "ClientAlreadyExist(message=$message, cause=null)"
    }

    /**
     * The hash is the message hash multiplied by 31, so equal messages give equal hashes, as
     * equals requires.
     */
    override fun hashCode(): Int {
        return message.hashCode() * 31
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientAlreadyExistException) return false
        if (message != other.message) return false
        return true
    }
}
