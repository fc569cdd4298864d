/*
 * Picks one of many no-argument actions by the integer f and applies it to the single stored
 * argument g, which each branch casts to the type it expects. Codes run from 0 to 28, and any
 * other value takes the last branch. The branches fall into a few groups: cleanup calls on held
 * objects, lookups of the host app's version data that turn any failure into null, building the
 * anonymous payment-token request, and providers that return g itself or a viewModelStore reached
 * through it. If f and g don't match, the cast fails with ClassCastException.
 */
package androidx.datastore.core

import android.content.Context
import android.os.Build
import com.my.target.pc
import org.json.JSONObject
import ru.cydatia.sdk.Cybertonica
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.random.Random

/**
 * f never changes, so each instance always runs the same branch, and the Lambda arity of 0 matches
 * the no-argument invoke.
 */
class n0(@JvmField val f: Int, @JvmField val g: Any?) : Lambda<Any?>(0), () -> Any? {

    /**
     * Takes the arguments in another order and drops e, so n0(x, err, 3) builds the same object as
     * n0(3, x).
     */
    constructor(g: Any?, e: Throwable?, f: Int) : this(f, g)

    override fun invoke(): Any? {
        return when (f) {
            0 -> {
                // Holds o0.e while it removes the key from o0.d, and the key is the file's
                // absolute path rather than the File itself.
                val lock = o0.e
                val file = g as File
                synchronized(lock) {
                    o0.d.remove(file.absolutePath)
                }
                Unit
            }
            1 -> {
                (g as kotlinx.coroutines.m0).dispose()
                Unit
            }
            2 -> {
                val file = (g as androidx.datastore.migrations.a).invoke() as File
                // Only a name ending in preferences_pb passes, because File.extension takes the
                // text after the last dot: data.preferences_pb.bak gives bak and is rejected.
                if (file.extension == "preferences_pb") {
                    file.absoluteFile
                } else {
                    // The file and the two message parts go to okio.c.g, and if that call returns,
                    // the branch yields null.
                    okio.c.g(
                        file,
                        "File extension for file: ",
                        " does not match required extension for Preferences file: preferences_pb"
                    )
                    null
                }
            }
            3 -> {
                // If the probe class is missing or renamed, the Tracer class has to be present.
                var probeMissing = true
                try {
                    // The random term is multiplied by the parsed zero, so the class name is the
                    // same on every call.
                    val name = "ru.ok.tracer.lite.crash.report" +
                            (Random.Default.nextInt() * Integer.parseInt("0") + 46).toChar() + "SeemsUnused"
                    // probeMissing stays true when Class.forName throws, and also when the loaded
                    // class reports a name other than the one asked for.
                    probeMissing = Class.forName(name).name != name
                } catch (_: Throwable) {
                }
                var result = true
                // The result is false only when the probe is missing and ru.ok.tracer.Tracer also
                // fails to load; if the probe is present, the result is true without checking
                // Tracer.
                if (probeMissing) {
                    var found = false
                    try {
                        Class.forName("ru.ok.tracer.Tracer")
                        found = true
                    } catch (_: Throwable) {
                    }
                    if (!found) {
                        result = false
                    }
                }
                result
            }
            4 -> {
                val context = (g as com.google.android.gms.cloudmessaging.p).c_3 as Context
                val appId = context.packageName
                // The agent string is a fixed prefix, then the app package, then the system
                // http.agent value, or a fixed fallback when that property is null.
                val packageClient = "TracerSDK/1.1.6 Lib/ru.rustore.sdk.pay App/${appId} ${System.getProperty("http.agent") ?: "Dalvik/Unknown (Linux; U; Android Unknown; Device Unknown Build/Unknown)"}"
                ru.ok.tracer.base.http.f(context, packageClient)
            }
            5 -> {
                (g as pc).c()
                Unit
            }
            6 -> {
                (g as ru.rustore.sdk.core.tasks.a).a.c()
                Unit
            }
            7 -> {
                val context = (g as ru.rustore.sdk.metrics.internal.o).a_3 as Context
                val versionName = runCatching {
                    val packageManager = context.packageManager
                    val packageName = context.packageName
                    // From API 33 the flags value comes from androidx.activity.t.f(), and older
                    // levels pass 0.
                    val packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageInfo(packageName, androidx.activity.t.f())
                    } else {
                        packageManager.getPackageInfo(packageName, 0)
                    }
                    // A null versionName throws IllegalArgumentException, and runCatching turns
                    // that, like any other lookup failure, into null for the whole branch.
                    ru.rustore.sdk.metrics.internal.f(
                        packageInfo.versionName ?: throw IllegalArgumentException("Required value was null.")
                    )
                }.getOrNull()?.a
                // The extracted string is wrapped again in a new f, so callers get an f or null.
                if (versionName != null) ru.rustore.sdk.metrics.internal.f(versionName) else null
            }
            8 -> ((g as ru.rustore.sdk.metrics.internal.o).a_3 as ru.rustore.sdk.metrics.internal.k)
                .writableDatabase.apply {
                    enableWriteAheadLogging()
                }
            9 -> {
                ((g as androidx.media3.datasource.cache.l).b as ru.rustore.sdk.metrics.internal.o).b()
                Unit
            }
            10 -> {
                val context = (g as com.google.android.gms.ads.internal.util.f0).c_3 as Context
                // Returns versionName, or null if the package lookup throws or the field is null.
                runCatching {
                    val packageManager = context.packageManager
                    val packageName = context.packageName
                    val packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageInfo(packageName, androidx.activity.t.f())
                    } else {
                        packageManager.getPackageInfo(packageName, 0)
                    }
                    packageInfo.versionName
                }.getOrNull()
            }
            11 -> {
                val context = (g as ru.rustore.sdk.pay.internal.network.appversion.a).a
                runCatching {
                    val packageName = context.packageName
                    val packageManager = context.packageManager
                    val sdkInt = Build.VERSION.SDK_INT
                    val packageInfo = if (sdkInt >= 33) {
                        packageManager.getPackageInfo(packageName, androidx.activity.t.f())
                    } else {
                        packageManager.getPackageInfo(packageName, 0)
                    }
                    // From API 28 the value comes from
                    // androidx.arch.core.executor.d.d(packageInfo); before that the int
                    // versionCode is widened to Long, and any failure gives null.
                    if (sdkInt >= 28) {
                        androidx.arch.core.executor.d.d(packageInfo)
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.versionCode.toLong()
                    }
                }.getOrNull()
            }
            12 -> g as ru.rustore.sdk.pay.internal.network.c
            13 -> g as ru.rustore.sdk.pay.internal.network.publickey.domain.b
            14 -> {
                val source = g as ru.rustore.sdk.pay.internal.network.session.anonymous.d
                // The event id is set first, and the value source.c.b then returns for the same
                // key goes out as the ct-session-id header.
                Cybertonica.getInstance().setEventId("anonymous_payment_token_request", "")
                val eventId = source.c.b("anonymous_payment_token_request")
                val packageName = source.f.packageName

                val signature = source.d.a()

                // Every backslash is stripped after serialization, so escapes that JSONObject
                // emits, such as \/ for a slash in the signature, reach the body as plain
                // characters.
                val packageJson = JSONObject(
                    mapOf(
                        "packageName" to packageName,
                        "signature" to signature
                    )
                )
                    .toString()
                    .replace("\\", "")

                ru.rustore.sdk.pay.internal.network.connection.i(
                    "v1/monetization/api/token/anonymous",
                    packageJson,
                    mapOf("ct-session-id" to eventId)
                )
            }
            15 -> g as ru.rustore.sdk.pay.internal.network.session.d
            16 -> g as ru.rustore.sdk.pay.internal.network.session.b
            17 -> g as ru.rustore.sdk.pay.internal.presentation.ui.e
            // Here g must be another n0 whose own g is the ui.e object, such as one built with
            // code 17.
            18 -> ((g as n0).g as ru.rustore.sdk.pay.internal.presentation.ui.e).viewModelStore
            19 -> (g as ru.rustore.sdk.pay.internal.presentation.ui.bank.c).g.viewModelStore
            20 -> g as ru.rustore.sdk.pay.internal.presentation.ui.card.d
            21 -> ((g as n0).g as ru.rustore.sdk.pay.internal.presentation.ui.card.d).viewModelStore
            22 -> g as ru.rustore.sdk.pay.internal.presentation.ui.card.e
            23 -> ((g as n0).g as ru.rustore.sdk.pay.internal.presentation.ui.card.e).viewModelStore
            24 -> g as ru.rustore.sdk.pay.internal.presentation.ui.coupon.c
            25 -> ((g as n0).g as ru.rustore.sdk.pay.internal.presentation.ui.coupon.c).viewModelStore
            26 -> (g as ru.rustore.sdk.pay.internal.presentation.ui.externalpayment.a).g.viewModelStore
            27 -> (g as ru.rustore.sdk.pay.internal.presentation.ui.paymentmethod.d).g.viewModelStore
            28 -> g as ru.rustore.sdk.pay.internal.presentation.ui.purchase.creation.c
            else -> ((g as n0).g as ru.rustore.sdk.pay.internal.presentation.ui.purchase.creation.c).viewModelStore
        }
    }
}
