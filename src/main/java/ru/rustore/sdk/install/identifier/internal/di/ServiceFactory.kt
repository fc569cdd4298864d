/*
 * Builds one object of the install-identifier graph, chosen by factoryId. Most branches read their
 * dependencies from other container fields, each cast to Lazy and unwrapped through value, so
 * building one object can build what it depends on first. For example, id 2 builds the client from
 * the service, the service (id 3) needs both use cases, and the use cases need the repository and
 * local source. The Context in field a is read directly rather than through a Lazy.
 */
package ru.rustore.sdk.install.identifier.internal.di

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.measurement.internal.a0
import com.google.android.gms.measurement.internal.z
import ru.rustore.sdk.install.identifier.InstallIdentifierClient
import ru.rustore.sdk.install.identifier.internal.IdentifierService
import ru.rustore.sdk.install.identifier.internal.data.IdentifierApi
import ru.rustore.sdk.install.identifier.internal.data.IdentifierLocalSource
import ru.rustore.sdk.install.identifier.internal.data.IdentifierRepository
import ru.rustore.sdk.install.identifier.internal.data.IdentifierSyncRepository
import ru.rustore.sdk.install.identifier.internal.data.IdentifierServiceBinder
import ru.rustore.sdk.install.identifier.internal.data.PreferencesStorage
import ru.rustore.sdk.install.identifier.internal.domain.IdentifierSyncUseCase
import ru.rustore.sdk.install.identifier.internal.domain.IdentifierUseCase

internal class ServiceFactory(val container: com.google.android.material.shape.l, val factoryId: Int) : () -> Any {
    /**
     * Ids 0 to 8 each have a branch, and any other id, such as 9 or -1, falls through to building
     * IdentifierSyncUseCase.
     */
    override fun invoke(): Any = when (factoryId) {
        0 -> IdentifierLocalSource(container.a as Context)
        1 -> IdentifierUseCase(
            (container.f as Lazy<*>).value as IdentifierRepository,
            (container.j as Lazy<*>).value as IdentifierLocalSource
        )
        // The client wraps exactly one IdentifierService, taken from the Lazy in c_3, so the whole
        // chain below it is built when that value is first read.
        2 -> InstallIdentifierClient((container.c_3 as Lazy<*>).value as IdentifierService)
        3 -> IdentifierService(
            (container.k as Lazy<*>).value as IdentifierSyncUseCase,
            (container.l as Lazy<*>).value as IdentifierUseCase
        )
        4 -> PreferencesStorage((container.d as Lazy<*>).value as SharedPreferences)
        5 -> IdentifierRepository((container.e as Lazy<*>).value as PreferencesStorage, z(29))
        6 -> IdentifierApi((container.g as Lazy<*>).value as IdentifierServiceBinder, container.a as Context)
        7 -> IdentifierSyncRepository((container.h as Lazy<*>).value as IdentifierApi, a0(29))
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file is readable only by this app.
        8 -> (container.a as Context).getSharedPreferences("InstallIdentifierPrefs", 0)
        else -> IdentifierSyncUseCase(
            (container.f as Lazy<*>).value as IdentifierRepository,
            (container.i as Lazy<*>).value as IdentifierSyncRepository,
            (container.j as Lazy<*>).value as IdentifierLocalSource
        )
    }
}
