/*
 * Launches the system install and uninstall screens for APK files and decides whether a downloaded
 * archive may be installed over the copy already on the device. shouldInstall looks up the
 * installed package and compares versions with AppUtils.compareVersionsWithFallback. When that
 * result is zero or below, it reads the first signature of the installed package
 * (getInstalledSignature) and of the archive (getArchiveSignature), and isSameSignature compares
 * their public keys through getPublicKeyString. Every method is static and no state is shared
 * between calls.
 */
package com.tm.uone.ordercenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ApkUtils {
    public ApkUtils() {
        Class<Hack> hackClass = Hack.class;
    }

    /**
     * Opens the package installer with a VIEW intent that carries the file Uri and the APK MIME
     * type. NEW_TASK is required when the context is not an Activity. Any failure is only printed,
     * so the caller gets no signal that the installer did not open.
     */
    public static void installApk(Context context, String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        // ACTION_DELETE expects a "package:<name>" Uri. Unlike installApk, nothing is caught here,
        // so an exception from startActivity reaches the caller.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean shouldInstall(Context context, String sourceApk, String packageName, String sourceVersion,
                                        int sourceVersionCode) {
        // A NameNotFoundException here is the normal "not installed" case: pi stays null and the
        // method returns true.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean result = true;
        if (pi != null) {// 已安装
            // 对需安装apk进行versionCode&signature判断
            int versionStatus = AppUtils.compareVersionsWithFallback(pi.versionName, pi.versionCode, sourceVersion,
                    sourceVersionCode);
            // A zero or negative comparison result leads to the signature check; a positive one
            // rejects the install. If either signature cannot be read, isSameSignature returns
            // false, so the install is also rejected.
            if (versionStatus <= 0) {
                Signature installedSignature = getInstalledSignature(context, packageName);
                Signature archiveSignature = getArchiveSignature(context, sourceApk);
                result = isSameSignature(installedSignature, archiveSignature);
            } else {
                result = false;
            }
        } else {// 未安装
            // 直接安装
            result = true;
        }
        return result;
    }

    public static Signature getArchiveSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the APK file itself without installing it; the result is null when the file is
        // missing or cannot be parsed. Only the first signer is used.
        PackageInfo hahaPackageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (null != hahaPackageInfo) {
            Signature[] signs = hahaPackageInfo.signatures;
            if (null != signs && signs.length > 0) {
                return signs[0];
            }
        }
        return null;
    }

    public static Signature getInstalledSignature(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException for a package that is not installed. The broad catch
            // turns that, and any other failure, into a null return.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (null != signs && signs.length > 0) {
                return signs[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares only the certificates' public keys, not the whole certificates. The result is false
     * when either signature is null or either key string is null or empty.
     */
    public static boolean isSameSignature(Signature installedSignature, Signature newSignature) {
        boolean sameSignature = false;
        if (null != installedSignature && newSignature != null) {
            String keyA = getPublicKeyString(installedSignature);
            String keyB = getPublicKeyString(newSignature);
            if (!TextUtils.isEmpty(keyA) && !TextUtils.isEmpty(keyB)) {
                sameSignature = keyA.equals(keyB);
            }
        }

        return sameSignature;
    }

    public static String getPublicKeyString(Signature signature) {
        if (signature == null) {
            return null;
        }
        String publicKey = null;
        try {
            // toByteArray returns the encoded certificate, which is parsed as X.509. The public
            // key's toString output becomes the comparison key; a CertificateException yields
            // null.
            byte[] signatureHexBytes = signature.toByteArray();
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signatureHexBytes));
            publicKey = cert.getPublicKey().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return publicKey;
    }
}
