/*
 * Declares abstract filter, enabled, activated, all-caps and transformation hooks, along with a
 * client factory whose default buildClient throws. The companion's static helpers share no state;
 * each works only on its own arguments. They drain lists, suspend on futures, release resources
 * while keeping an earlier failure primary, validate indexes and ranges with formatted messages,
 * extract double significands, assemble components and convert drawables. They also probe HDR
 * support and rebuild responses.
 */
package ru.rustore.sdk.imaging.internal

import android.content.ContentProviderClient
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.z
import com.caverock.androidsvg.a2
import com.caverock.androidsvg.c2
import com.google.android.gms.internal.play_billing.h3
import com.google.common.util.concurrent.y
import com.google.firebase.crashlytics.internal.model.t1
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.internal.y0
import kotlinx.serialization.json.internal.x
import okhttp3.u
import ru.rustore.sdk.install.identifier.internal.di.MessageFormatter
import yads.a3

abstract class ImagingUtils {

    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>

    abstract fun isEnabled(): Boolean

    abstract fun isActivated(): Boolean

    abstract fun setActivated(activated: Boolean)

    /**
     * Unlike the abstract setters, this defaults to a no-op.
     */
    open fun setFocusable(focusable: Boolean) {}

    abstract fun setEnabled(enabled: Boolean)

    abstract fun setAllCaps(allCaps: Boolean)

    abstract fun applyTransformation(method: TransformationMethod?): TransformationMethod?

    open fun createClient(
        context: Context,
        looper: Looper,
        options: a2,
        apiOptions: Any?,
        connectionCallback: com.google.android.gms.common.api.g?,
        connectionFailedListener: com.google.android.gms.common.api.h?
    ): com.google.android.gms.common.api.c {
        // Both callbacks are cast to the internal k type; null passes through, and any other type
        // throws ClassCastException.
        return buildClient(
            context = context,
            looper = looper,
            options = options,
            apiOptions = apiOptions,
            connectionCallback = connectionCallback as com.google.android.gms.common.api.internal.k?,
            connectionFailedListener = connectionFailedListener as com.google.android.gms.common.api.internal.k?
        )
    }

    open fun buildClient(
        context: Context,
        looper: Looper,
        options: a2,
        apiOptions: Any?,
        connectionCallback: com.google.android.gms.common.api.internal.k?,
        connectionFailedListener: com.google.android.gms.common.api.internal.k?
    ): com.google.android.gms.common.api.c {
        // Subclasses have to override buildClient or createClient for a client to be built.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    companion object {

        /**
         * Calls action on each element in order and removes it right after, so a full run leaves
         * list empty; if action throws, the failing element and every later one stay in the list.
         */
        @JvmStatic
        fun drainList(
            list: ArrayList<Any?>,
            action: (Any?) -> Unit
        ): Unit {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                action(iterator.next())
                iterator.remove()
            }
        }

        /**
         * A finished future returns at once; otherwise the coroutine suspends until the listener
         * registered on the future resumes it.
         */
        @JvmStatic
        suspend fun awaitFuture(
            future: y
        ): Any? {
            if (future.isDone()) {
                try {
                    return androidx.concurrent.futures.h.h(future)
                } catch (e: ExecutionException) {
                    // Unwrapping the ExecutionException shows the caller the task's own failure; a
                    // null cause makes the !! throw NullPointerException.
                    throw e.cause!!
                }
            } else {
                return suspendCancellableCoroutine { continuation ->
                    future.a(
                        androidx.concurrent.futures.p(future, continuation, 0),
                        androidx.concurrent.futures.m.INSTANCE
                    )
                    // Cancelling the coroutine cancels the future with false, so a running task is
                    // not interrupted.
                    continuation.invokeOnCancellation({
                        future.cancel(false)
                    })
                }
            }
        }

        /**
         * Null is ignored. With no earlier failure, the release method is chosen by runtime type,
         * and a type that matches several branches takes the first one. With a failure, release
         * goes through h3.n.
         */
        @JvmStatic
        fun closeResource(
            resource: androidx.sqlite.c?,
            cause: Throwable?
        ): Unit {
            if (resource == null) {
                return
            }

            if (cause == null) {
                when (resource) {
                    is AutoCloseable -> resource.close()
                    is ExecutorService -> z.w(resource)
                    is TypedArray -> resource.recycle()
                    is MediaMetadataRetriever -> resource.release()
                    is MediaDrm -> resource.release()
                    is DrmManagerClient -> resource.release()
                    is ContentProviderClient -> resource.release()
                    else -> a3.k()
                }
            } else {
                try {
                    h3.n(resource)
                } catch (closeError: Throwable) {
                    // Release errors become suppressed exceptions on cause, so cause stays the
                    // primary failure; nothing is rethrown here.
                    cause.addSuppressed(closeError)
                }
            }
        }

        /**
         * Because attachToRoot is false, the parent's layout params are applied but the view is
         * not added, so the caller must add it.
         */
        @JvmStatic
        fun inflateView(
            parent: ViewGroup,
            layoutRes: Int
        ): View {
            return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }

        @JvmStatic
        fun failDecode(
            serializer: kotlinx.serialization.d,
            decoder: kotlinx.serialization.encoding.a,
            className: String?
        ) {
            decoder.b()
            y0.j(className, serializer.a)
        }

        @JvmStatic
        fun failEncode(
            serializer: kotlinx.serialization.d,
            encoder: x,
            value: Any
        ) {
            encoder.b()
            // simpleName is null for anonymous classes, so the KClass string is used in that case.
            val type = value::class.simpleName ?: value::class.toString()
            y0.j(type, serializer.a)
        }

        /**
         * Math.getExponent returns 1024 only for NaN and infinities, so this is true for every
         * finite value, including zero and subnormals.
         */
        @JvmStatic
        fun isNormal(
            value: Double
        ): Boolean {
            return Math.getExponent(value) <= 1023
        }

        /**
         * Normal values get the implicit leading bit: 1.0 has exponent 0 and fraction 0, which
         * gives 1 shl 52 = 4503599627370496. The mask keeps only the 52 stored fraction bits.
         */
        @JvmStatic
        fun doubleMantissaBits(
            value: Double
        ): Long {
            t1.n("not a normal value", isNormal(value))
            val exponent = Math.getExponent(value)
            val fraction = java.lang.Double.doubleToRawLongBits(value) and 4503599627370495L
            // Exponent -1023 marks zero and subnormals, which have no implicit bit; shifting the
            // fraction left once keeps the same scale as normal values.
            if (exponent == -1023) {
                return (fraction shl 1);
            } else {
                return 4503599627370496L or (fraction)
            }
        }

        /**
         * Builds the message for an index outside 0..size. A negative index is reported first; a
         * negative size goes to okio.c.k and gives null; otherwise the index is reported as too
         * large. Example: index 5 and size 3 give index (5) must not be greater than size (3).
         */
        @JvmStatic
        fun describeIndexError(
            index: Int,
            size: Int,
            desc: String
        ): String? {
            if (index < 0) {
                return MessageFormatter.format("%s (%s) must not be negative", desc, index)
            } else if (size < 0) {
                okio.c.k("negative size: $size")
                return null
            }

            return MessageFormatter.format("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        /**
         * Accepts 0 <= index < size. Example: index 3 with size 3 throws index (3) must be less
         * than size (3).
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int): Unit {
            val s: String

            if (index < 0 || index >= size) {
                if (index >= 0) {
                    if (size < 0) {
                        okio.c.k("negative size: $size")
                        return
                    }

                    s = MessageFormatter.format(
                        "%s (%s) must be less than size (%s)",
                        "index",
                        index,
                        size
                    )
                } else {
                    s = MessageFormatter.format("%s (%s) must not be negative", "index", index)
                }

                throw java.lang.IndexOutOfBoundsException(s)
            }
        }

        /**
         * Accepts 0 <= index <= size, so an index equal to size passes here, unlike in
         * checkElementIndex.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int): Unit {
            if (index < 0 || index > size) {
                a3.m(describeIndexError(index, size, "index"))
            }
        }

        /**
         * Accepts 0 <= start <= end <= size, and the failure message reports start first, then
         * end, then their order. Example: start 4, end 2 and size 10 give end index (2) must not
         * be less than start index (4).
         */
        @JvmStatic
        fun checkPositionRange(
            start: Int,
            end: Int,
            size: Int
        ): Unit {
            if (start >= 0 && end >= start && end <= size) {
                return
            }

            throw java.lang.IndexOutOfBoundsException(
                if (start < 0 || start > size) {
                    describeIndexError(start, size, "start index")
                } else if (end < 0 || end > size) {
                    describeIndexError(end, size, "end index")
                } else {
                    MessageFormatter.format(
                        "end index (%s) must not be less than start index (%s)",
                        end,
                        start
                    )
                }
            )
        }

        /**
         * The factory is made from adapter and name, and the component needs a Context; unlike
         * libraryVersionComponent, no instance is created up front.
         */
        @JvmStatic
        fun messagingComponent(
            name: String,
            adapter: c2
        ): com.google.firebase.components.a {
            val builder = com.google.firebase.components.a.b(com.google.firebase.platforminfo.a::class.java)
            builder.f = 1
            builder.a(com.google.firebase.components.i.c(Context::class.java))
            builder.c = com.google.firebase.messaging.k(1, adapter, name)
            return builder.b()
        }

        @JvmStatic
        fun libraryVersionComponent(
            name: String,
            version: String
        ): com.google.firebase.components.a {
            // The instance is created here and then passed to the factory set on builder.c.
            val platformInfo = com.google.firebase.platforminfo.a(name, version);
            val builder = com.google.firebase.components.a.b(com.google.firebase.platforminfo.a::class.java)
            builder.f = 1
            builder.c = androidx.media3.exoplayer.analytics.f(platformInfo)
            return builder.b()
        }

        /**
         * Gives a one-color list for a ColorDrawable, the drawable's own list for a
         * ColorStateListDrawable on API 29 and later, and null for anything else.
         */
        @JvmStatic
        fun toColorStateList(
            drawable: Drawable
        ): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color);
            }

            if (android.os.Build.VERSION.SDK_INT >= 29 && drawable is ColorStateListDrawable) {
                return drawable.colorStateList;
            }

            return null
        }

        @JvmStatic
        fun supportsHdr(
            context: Context
        ): Boolean {
            // Any missing step leaves this null and makes the result false: no display service, no
            // display 0, a display that is not HDR, or no capabilities.
            val hdrCapabilities = (context.getSystemService("display") as DisplayManager?)
                ?.getDisplay(0)
                ?.takeIf { it.isHdr }
                ?.getHdrCapabilities()

            if (hdrCapabilities != null) {
                val supportedHdrTypes = hdrCapabilities.supportedHdrTypes

                // The result is true only if the supported types contain the value 1.
                for (type in supportedHdrTypes) {
                    if (type == 1) {
                        return true
                    }
                }
            }

            return false;
        }

        /**
         * The copy comes from the response's builder, with g replaced by a value built from two
         * reads of the body; a null body throws NullPointerException.
         */
        @JvmStatic
        fun withBody(response: u): u {
            val newResponse = response.m();
            val body = response.h;
            newResponse.g = okhttp3.internal.b(
                body!!.B(),
                body.n()
            );
            return newResponse.a();
        }
    }
}
