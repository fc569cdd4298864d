/*
 * Builds imaging objects from values held in module. Each branch reads the value of every module
 * field it needs, casts it to a concrete type and passes it to a constructor. Id 0 builds
 * ImageCache, 1 DiskCache, 2 ImageLoader, and any other id MemoryCache.
 */
package ru.rustore.sdk.imaging.internal

import android.util.LruCache
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Lambda

class DependencyFactory(
    private val module: com.google.android.material.shape.l,
    private val id: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        when (id) {
            // A field holding a different type makes its cast throw ClassCastException.
            0 -> return ImageCache(
                (module.e as kotlin.m).value as MemoryCache,
                (module.g as kotlin.m).value as DiskCache,
                (module.k as kotlin.m).value as CacheKeyFactory
            )
            1 -> return DiskCache((module.f as kotlin.m).value as DiskCacheStorage)
            2 -> return ImageLoader(
                (module.c as kotlin.m).value as ThreadPoolExecutor,
                (module.d as kotlin.m).value as ImageDownloader,
                (module.h as kotlin.m).value as ImageCache,
                (module.i as kotlin.m).value as MainThreadDispatcher,
                (module.j as kotlin.m).value as ImageDecoder
            )
            else -> return MemoryCache((module.b as kotlin.m).value as LruCache<*, *>)
        }
    }
}
