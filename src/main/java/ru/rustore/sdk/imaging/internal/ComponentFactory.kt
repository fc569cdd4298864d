/*
 * Builds imaging components on demand, choosing what to create by the id fixed at construction.
 * Ids 0 to 4 give a downloader, a thread pool sized from the processor count, a decoder, a
 * main-looper Handler and a bitmap cache sized from the heap; any other id gives a
 * CacheKeyFactory. The companion holds one factory per id, and each invoke builds a new object.
 */
package ru.rustore.sdk.imaging.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda

class ComponentFactory(arity: Int, private val id: Int) : Lambda<Any>(arity), () -> Any {

    override fun invoke(): Any {
        when (id) {
            0 -> return ImageDownloader()
            1 -> {
                val availableProcessors = Runtime.getRuntime().availableProcessors()

                // With 4 processors this gives 5 core threads and at most 10, and idle threads
                // beyond the core count end after 60 seconds.
                return ThreadPoolExecutor(
                    availableProcessors + 1,
                    availableProcessors + availableProcessors + 2,
                    60L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>()
                )
            }
            2 -> return ImageDecoder()
            3 -> return Handler(Looper.getMainLooper())
            4 -> {
                // A third of the available heap, in kilobytes
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024L).toInt() / 3

                // Example: a 256 MiB heap limit gives 262144 KB, and integer division by 3 passes
                // 87381.
                return BitmapLruCache(maxMemory)
            }
            else -> return CacheKeyFactory()
        }
    }

    companion object {

        /**
         * The companion names do not follow the products: ObjectFactory builds an ImageDownloader
         * and JobFactory an ImageDecoder.
         */
        @JvmField
        val ObjectFactory = ComponentFactory(0, 0)

        @JvmField
        val ExecutorFactory = ComponentFactory(0, 1)

        @JvmField
        val JobFactory = ComponentFactory(0, 2)

        @JvmField
        val HandlerFactory = ComponentFactory(0, 3)

        @JvmField
        val CacheFactory = ComponentFactory(0, 4)

        @JvmField
        val DefaultFactory = ComponentFactory(0, 5)
    }
}
