/*
 * Value object for SDK info in which only the type varies. Equality and hash use the type alone,
 * and name and version appear as fixed text in toString.
 */
package ru.rustore.sdk.pay.internal.sdkinfo.domain;

public final class SdkInfo {
    public final String type;

    public SdkInfo(String type) {
        this.type = type;
    }

    @Override
    public final boolean equals(Object other) {
        // type must be non-null, since equals and hashCode call methods on it.
        return this == other || ((other instanceof SdkInfo)
                && this.type.equals(((SdkInfo) other).type));
    }

    // name and version are constant, so only the type varies
    @Override
    public final int hashCode() {
        return (this.type.hashCode() - 1333455021) * 31 + 1448576356;
    }

    @Override
    public final String toString() {
        return "SdkInfo(name=SdkName(value=ru.rustore.sdk:pay), type=" + "SdkType(value=" + this.type + ")"
                + ", version=SdkVersion(value=10.1.0))";
    }
}
