/*
 * Builds library details for libraryEntry. The id given at construction picks the branch: id 0
 * returns a LibraryInfo read from the entry's manifest, and any other id runs a lookup by package
 * name that yields null on failure.
 */
package ru.ok.tracer.lite

import android.util.Log
import com.google.firebase.crashlytics.internal.model.t1
import kotlin.jvm.internal.Lambda

class LibraryInfoProvider(
    private val libraryEntry: LibraryEntry,
    private val id: Int
) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        when (id) {
            0 -> {
                val libraryName = libraryEntry.packageName

                // manifest() is called separately for each field; a null manifest gives version NA
                // and a null build UUID and environment.
                return LibraryInfo(
                    libraryName,
                    libraryEntry.manifest()?.versionName() ?: "NA",
                    libraryEntry.manifest()?.buildUuid(),
                    libraryEntry.manifest()?.environment()
                )
            }
            else -> {
                val libraryName = libraryEntry.packageName

                return try {
                    t1.G(libraryName)
                } catch (e: Exception) {
                    Log.e("Tracer", "Could not find manifest for library $libraryName")
                    null
                }
            }
        }
    }
}
