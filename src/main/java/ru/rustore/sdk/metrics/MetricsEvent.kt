/*
 * An immutable named metrics event with a data map and a timestamp. Equality and hashing use only
 * the name and data.
 */
package ru.rustore.sdk.metrics

public class MetricsEvent(
    public val eventName: String,
    public val eventData: Map<String, Any?>,
    public val eventTime: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MetricsEvent) return false

        // eventTime is not compared, so events with the same name and data but different times are
        // equal and hash alike.
        if (eventName != other.eventName) return false
        if (eventData != other.eventData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventName.hashCode()
        result = 31 * result + eventData.hashCode()
        return result
    }

    override fun toString(): String {
        return "MetricsEvent(eventName='$eventName', eventData=$eventData, eventTime=$eventTime)"
    }


}
