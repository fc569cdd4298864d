/*
 * Binds to the payment info service of the store app. It checks first that either store package is
 * present, then finds a service for the provider action and aims the intent at it. It wraps the
 * connected and disconnected callbacks in forwarding lambdas and binds with auto-create.
 */
package ru.rustore.sdk.metrics.internal

import android.content.Context
import android.content.Intent
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreServiceNotFoundException
import ru.rustore.sdk.install.identifier.internal.data.ResultForwardingLambda
import ru.rustore.sdk.install.identifier.internal.data.ServiceTaskLambda
import ru.rustore.sdk.install.identifier.internal.di.ComponentNameResolver
import ru.rustore.sdk.pay.internal.network.session.authorized.PaymentServiceConnection
import ru.rustore.sdk.pay.model.PackageName

internal object PaymentServiceBinder {
    @JvmStatic
    fun bindPaymentInfoService(context: Context, packageName: PackageName, isAuth: Boolean, onConnected: ServiceTaskLambda, onDisconnected: ServiceTaskLambda) : Unit {
        run {
            // Throws only when both package checks return false.
            if (!_COROUTINE.a.p(context, "ru.vk.store.qa") && !_COROUTINE.a.p(context, "ru.vk.store")) {
                throw RuStoreNotInstalledException()
            }
            val intent = Intent("ru.vk.store.provider.RuStorePaymentInfoProvider")
            // Flag 0 applies no extra filtering to the query.
            val resolveInfoList = context.packageManager.queryIntentServices(intent, 0)
            val serviceComponent = ComponentNameResolver.resolve(resolveInfoList)
            // A null from the resolver throws before any bind is attempted, so bindService never
            // receives an intent without a component.
            if (serviceComponent == null) {
                throw RuStoreServiceNotFoundException()
            }
            intent.component = serviceComponent
            // The reference exists before the connection, so both forwarding lambdas can hold it
            // and read the connection later.
            val serviceConnection = Ref.ObjectRef<PaymentServiceConnection?>()
            var paymentServiceConnection = PaymentServiceConnection(
                packageName,
                isAuth,
                ResultForwardingLambda(onConnected, context, serviceConnection, 2),
                ResultForwardingLambda(onDisconnected, context, serviceConnection, 3)
            )
            // The connection is stored only after it is built, so the lambdas must not read the
            // reference before this line runs.
            serviceConnection.element = paymentServiceConnection
            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            context.bindService(intent, paymentServiceConnection, 1)
        }
    }
}
