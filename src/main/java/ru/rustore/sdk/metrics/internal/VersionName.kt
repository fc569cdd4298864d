/*
 * Wraps a version string, and equality and hashing depend only on that string.
 */
package ru.rustore.sdk.metrics.internal

public class VersionName(public val value: String) {
    override fun toString(): String {
        return "VersionName(value=$value)"
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is VersionName) return false
        if (value != other.value) return false
        return true
    }
}
