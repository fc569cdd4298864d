/*
 * Binds to the service that answers the install identifier action and wires two ServiceTaskLambda
 * callbacks, so the connection reports its result to the given forwarders. If no service matches,
 * ServiceNotFound is thrown. If the bind is refused, ServiceNotFound is passed to onError instead.
 */
package ru.rustore.sdk.install.identifier.internal.data

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.exception.ServiceNotFound
import ru.rustore.sdk.install.identifier.internal.di.extractComponentName

internal class IdentifierServiceBinder {

    fun bindIdentifierService(
        context: Context,
        key: String,
        onSuccess: ResultForwardingLambda,
        onError: ResultForwardingLambda
    ) {
        val implicitIntent = Intent("ru.vk.store.provider.RuStoreInstallIdentifierProvider")
        val resolveInfo = context.packageManager.queryIntentServices(implicitIntent, 0)

        // When no service matches, this throws before any connection or binding exists.
        val componentName = resolveInfo.extractComponentName() ?: throw ServiceNotFound()

        // Setting the component makes the intent explicit, which bindService requires for service
        // intents.
        implicitIntent.component = componentName

        // Filled in after creation so the callbacks can unbind the same connection.
        val connectionRef = Ref.ObjectRef<ServiceConnection>()
        // Variant 0 selects the install identifier branch of the connection. onSuccess is wrapped
        // as variant 0 and onError as variant 1.
        val connection = IdentifierServiceConnection(
            key,
            ServiceTaskLambda(onSuccess, context, connectionRef, 0),
            ServiceTaskLambda(onError, context, connectionRef, 1),
            0,
        )
        connectionRef.element = connection

        // A refused bind gets no callback, so the error is reported here.
        if (!context.bindService(implicitIntent, connection, Context.BIND_AUTO_CREATE)) {
            (connection.onError as ServiceTaskLambda).invoke(ServiceNotFound())
        }
    }
}
