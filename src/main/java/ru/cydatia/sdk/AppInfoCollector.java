/*
 * Builds one JSON object describing the host app: fixed platform and SDK version strings, a digest
 * of the signing certificate, a clone heuristic, installer, development and emulator checks, and
 * fields copied from ApplicationInfo and PackageInfo. Most sections run in their own try block, so
 * a failure logs an error, or for the clone check is ignored, and drops only that section's keys
 * rather than the whole object. The context is the one handed to the InfoCollector base class in
 * the constructor.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoCollector extends InfoCollector {
    public AppInfoCollector(Context context) {
        super(context);
    }

    @Override
    public final Object collectAppInfo() throws JSONException {
        JSONObject appJson = new JSONObject();
        appJson.put("platform", "android");
        appJson.put("version", "4.11.5-ts");
        Context context = this.context;
        String packageName = context.getPackageName();
        String fingerprint = "";
        try {

            SigningInfo signingInfo;
            int sdkInt = Build.VERSION.SDK_INT;
            // API 28 and later read signingInfo, while earlier releases fall back to the
            // deprecated signatures array. With several signers the current APK signers are
            // hashed; otherwise the whole signing-certificate history is walked.
            if (sdkInt >= 28) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 134217728);
                signingInfo = packageInfo.signingInfo;

                if (signingInfo.hasMultipleSigners()) {
                    // Each pass overwrites fingerprint, so only the last certificate's digest
                    // survives, and an empty array leaves the initial empty string.
                    for (Signature signature : signingInfo.getApkContentsSigners()) {
                        MessageDigest instance = MessageDigest.getInstance("SHA");
                        instance.update(signature.toByteArray());
                        fingerprint = Base64.encodeToString(instance.digest(), 0);
                    }
                } else {
                    for (Signature signature : signingInfo.getSigningCertificateHistory()) {
                        MessageDigest instance = MessageDigest.getInstance("SHA");
                        instance.update(signature.toByteArray());
                        fingerprint = Base64.encodeToString(instance.digest(), 0);
                    }
                }
            } else {
                //noinspection deprecation
                Signature[] signatures;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
                //noinspection deprecation
                signatures = packageInfo.signatures;
                for (Signature signature : signatures) {
                    MessageDigest instance = MessageDigest.getInstance("SHA");
                    instance.update(signature.toByteArray());
                    fingerprint = Base64.encodeToString(instance.digest(), 0);
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A missing package or an unavailable digest algorithm yields the literal unknown
            // instead of an empty value.
            fingerprint = "unknown";
        }
        // trim removes the line break that Base64 flag 0 appends to the encoded digest.
        appJson.put("signature", fingerprint.trim());
        boolean isClone = false;
        // Any exception in this block is swallowed and leaves isAppCloned false.
        try {
            String path = context.getFilesDir().getPath();
            String packageName2 = context.getPackageName();
            // Worked case: package com.example.app splits into 3 parts, and a files dir of
            // /data/user/0/com.example.app/files also splits into 3 on dots, so it is not flagged.
            // A path containing 999, or one with an extra dotted segment, is flagged.
            int length = path.split("\\.").length;
            int length2 = packageName2.split("\\.").length;
            if (path.contains("999") || length > length2) {
                isClone = true;
            }
        } catch (Exception e) {
        }
        appJson.put("isAppCloned", isClone);
        String store = "unknown";
        try {
            // If the call throws, store keeps its initial unknown value, and a null installer is
            // mapped to unknown as well.
            store = context.getPackageManager().getInstallerPackageName(
                    context.getPackageName());
            if (store == null) {
                store = "unknown";
            }
        } catch (Exception e2) {
            Utils.logError("Cannot get store", e2);
        }
        appJson.put("store", store);
        appJson.put("filesDir", context.getFilesDir().getPath());
        try {
            // If construction or either call throws, the error is logged and devTools, isAdbActive
            // or both are left out.
            com.google.android.gms.ads.internal.util.f0 devTools = new com.google.android.gms.ads.internal.util.f0(context, 26);
            appJson.put("devTools", devTools.f());
            appJson.put("isAdbActive", devTools.k());
        } catch (Exception e3) {
            Utils.logError("Cannot check dev tools", e3);
        }
        try {
            JSONArray emulatorTags = Utils.getEmulatorTags(context);
            // isSimulator is true whenever Utils.getEmulatorTags returns at least one tag, and the
            // tags themselves are stored alongside it.
            appJson.put("isSimulator", emulatorTags.length() > 0);
            appJson.put("emulatorTags", emulatorTags);
        } catch (JSONException e4) {
            Utils.logError("Cannot check emulator", e4);
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appJson.put("backupAgentName", applicationInfo.backupAgentName);
            appJson.put("className", applicationInfo.className);
            appJson.put("processName", applicationInfo.processName);
            appJson.put("publicSourceDir", applicationInfo.publicSourceDir);
            appJson.put("sourceDir", applicationInfo.sourceDir);
            appJson.put("targetSdkVersion", applicationInfo.targetSdkVersion);
            appJson.put("taskAffinity", applicationInfo.taskAffinity);
            appJson.put("uid", applicationInfo.uid);
            int labelRes = applicationInfo.labelRes;
            // A labelRes of 0 means there is no string resource, so the non-localized label is
            // used. If that label is null, the resulting exception ends this block and drops
            // appName and every later key.
            if (labelRes == 0) {
                appJson.put("appName", applicationInfo.nonLocalizedLabel.toString());
            } else {
                appJson.put("appName", context.getString(labelRes));
            }
            // minSdkVersion is added only on API 24+ and storageUuid only on API 26+, matching the
            // releases where those ApplicationInfo fields exist.
            if (Build.VERSION.SDK_INT >= 24) {
                appJson.put("minSdkVersion", com.google.android.material.datepicker.d.a(applicationInfo));
            }
            if (Build.VERSION.SDK_INT >= 26) {
                appJson.put("storageUuid", applicationInfo.storageUuid);
            }
        } catch (Exception e5) {
            Utils.logError("Cannot get appInfo", e5);
        }
        try {
            // Any failure here is logged and omits the install-time and version keys that follow
            // the failing call.
            PackageInfo packageInfo2 = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appJson.put("firstInstallTime", packageInfo2.firstInstallTime);
            appJson.put("lastUpdateTime", packageInfo2.lastUpdateTime);
            appJson.put("sharedUserLabel", packageInfo2.sharedUserLabel);
            appJson.put("versionCode", packageInfo2.versionCode);
            appJson.put("packageName", packageInfo2.packageName);
            appJson.put("sharedUserId", packageInfo2.sharedUserId);
            appJson.put("versionName", packageInfo2.versionName);
        } catch (Exception e6) {
            Utils.logError("Cannot get packageInfo", e6);
        }
        return appJson;
    }
}
