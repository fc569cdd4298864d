/*
 * Creates storage, session and scoring objects from one Context, chosen by the id passed at
 * construction. Ids 0 to 2 build a drop store under the cache directory, a disk cache store and an
 * authorized session provider. Id 3 returns the client of a process-wide scoring container, and
 * every other id builds a standalone ScoringClient.
 */
package ru.ok.tracer.lite.upload

import android.content.Context
import androidx.emoji2.text.n
import java.util.Objects
import kotlin.jvm.internal.Lambda
import ru.ok.tracer.base.drop.DropStorage
import ru.rustore.sdk.imaging.internal.DiskCacheStorage
import ru.rustore.sdk.pay.internal.network.session.authorized.AuthorizedSessionProvider
import ru.rustore.sdk.scoring.internal.ScoringClient
import ru.rustore.sdk.scoring.internal.di.ScoringDiContainer

class ServiceInitializer(private val context: Context, private val id: Int) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (id) {
            0 -> {
                val cacheDir = context.cacheDir
                // This only builds the path cacheDir/tracer-lite-ru.rustore.sdk.pay/drops.json; no
                // file or directory is created here.
                val file = cacheDir.resolve("tracer-lite-" + "ru.rustore.sdk.pay").resolve("drops.json")

                return DropStorage(file)
            }
            1 -> {
                return DiskCacheStorage(context)
            }
            2 -> {
                val emojiLoader = n(context, 0.toByte())

                return AuthorizedSessionProvider(context, emojiLoader)
            }
            3 -> {
                // Lazily creates the shared scoring container on first access
                val container = synchronized(ScoringDiContainer.lock) {
                    // The instance is read and written under the same lock, so concurrent first
                    // callers end up sharing one container.
                    var current = ScoringDiContainer.instance
                    if (current == null) {
                        val applicationContext = context.applicationContext
                        // requireNonNull throws if the application context is null.
                        current = ScoringDiContainer(Objects.requireNonNull(applicationContext))
                        ScoringDiContainer.instance = current
                    }
                    current
                }

                return container.scoringClient.value as ScoringClient
            }
            else -> {
                // Unlike id 3, this makes a new client on each call instead of reusing the shared
                // container's client.
                return ScoringClient(context)
            }
        }
    }
}
