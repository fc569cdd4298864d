/*
 * Subclasses the AndroidX FileProvider without adding or overriding anything.
 */
package ru.mirilia.mds.tools;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
