/*
 * Builds the metrics batch endpoint URL by resolving an absolute path against a fixed base.
 */
package ru.rustore.sdk.metrics.internal

import java.net.URI
import java.net.URL

internal class StatsUrlProvider : () -> URL {
    override fun invoke(): URL = URI("https://stats.example")
        .resolve("/v1/send_custom_event_batch")
        .toURL()
}
