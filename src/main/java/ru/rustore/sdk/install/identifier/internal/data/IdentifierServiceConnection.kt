/*
 * Takes the bound service's binder, turns it into a provider interface and sends one request with
 * key. The variant chooses between the install identifier provider and the user profile provider.
 * The request carries an object built from this connection, and onSuccess is never called directly
 * here. Failures before or during the request go to onError, whose expected type depends on the
 * variant: variant 0 needs a ServiceTaskLambda, and the other variants need a UserProfileLambda.
 */
package ru.rustore.sdk.install.identifier.internal.data

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import ru.rustore.sdk.core.exception.RemoteServiceException
import ru.rustore.sdk.user.profile.UserProfileLambda
import ru.vk.store.provider.user.UserProfileProvider
import ru.vk.store.provider.user.UserProfileProviderProxy
import ru.vk.store.sdk.install.identifier.InstallIdentifierProvider
import ru.vk.store.sdk.install.identifier.InstallIdentifierProviderProxy

/**
 * Connection to the install identifier provider (variant 0) or the user profile provider (other variants).
 */
class IdentifierServiceConnection(
    val key: String,
    val onSuccess: Function1<*, *>,
    val onError: Function1<*, *>,
    val variant: Int,
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, b: IBinder?) {
        // This stays null when the binder is null, so the later cast throws and the catch reports
        // it through onError.
        var provider: Any? = null
        when (variant) {
            // Variant 0 catches any Throwable as is. The other branch catches only Exception and
            // wraps its message into RemoteServiceException, using an empty string when the
            // message is null.
            0 -> try {
                if (b != null) {
                    // A binder from the same process yields its local implementation, which is
                    // used directly. Otherwise queryLocalInterface returns null and the proxy
                    // wraps the binder.
                    val local: IInterface? =
                        b.queryLocalInterface("ru.vk.store.sdk.install.identifier.InstallIdentifierProvider")
                    if (local != null && local is InstallIdentifierProvider) {
                        provider = local
                    } else {
                        // Remote binder: talk to it through a proxy.
                        val proxy = InstallIdentifierProviderProxy()
                        provider = proxy
                        proxy.remote = b
                    }
                }
                val callback = android.support.v4.media.session.d(this)
                (provider as InstallIdentifierProvider).requestInstallIdentifier(key, callback)
            } catch (t: Throwable) {
                (onError as ServiceTaskLambda).invoke(t)
            }
            else -> try {
                if (b != null) {
                    val local: IInterface? =
                        b.queryLocalInterface("ru.vk.store.provider.user.UserProfileProvider")
                    if (local != null && local is UserProfileProvider) {
                        provider = local
                    } else {
                        // Remote binder: talk to it through a proxy.
                        val proxy = UserProfileProviderProxy()
                        provider = proxy
                        proxy.remote = b
                    }
                }
                val callback = android.support.v4.media.session.d(this, 0.toByte())
                (provider as UserProfileProvider).requestUserProfile(key, callback)
            } catch (e: Exception) {
                (onError as UserProfileLambda).invoke(RemoteServiceException(e.message ?: ""))
            }
        }
    }

    /**
     * A disconnect is reported as an error in the same shape as each branch's failures. Nothing
     * here records whether a result was already delivered.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        when (variant) {
            0 -> (onError as ServiceTaskLambda).invoke(RuntimeException("onServiceDisconnected"))
            else -> (onError as UserProfileLambda).invoke(RemoteServiceException("onServiceDisconnected"))
        }
    }
}
