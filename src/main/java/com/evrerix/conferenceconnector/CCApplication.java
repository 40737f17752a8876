/*
 * Application subclass that starts Crashlytics at launch, deciding by the certificates the package
 * is signed with. After the base class setup in onCreate, it checks each signing certificate's
 * subject against two fixed debug identities. A release-signed app always starts Crashlytics,
 * while a debug-signed one starts it unless application meta-data turns it off. It also keeps its
 * own singleton, separate from the base class one.
 */
package com.evrerix.conferenceconnector;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class CCApplication extends CCCommonApplication {

//################################################

    private static CCApplication sInstance;

    /**
     * Returns singleton class instance
     */
    public static CCApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        enableCrashlyticsIfNeeded();
        // Set only after the base setup and the Crashlytics start, so instance() returns null
        // until onCreate finishes.
        sInstance = this;
    }

    /**
     * Returns true as soon as any signing certificate's subject equals one of the two debug
     * principals; a package lookup or certificate parse failure leaves it false.
     */
    private boolean isDebuggable() {
        boolean debuggable = false;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : pinfo.signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                // Reassigned for each signature, but a match breaks out at once, so a false value
                // here also means no earlier signature matched.
                debuggable =  DEBUG_DN.equals(cert.getSubjectX500Principal());
                debuggable |= DEBUG_DN2.equals(cert.getSubjectX500Principal());
                if (debuggable) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            //debuggable variable will remain false
        }
        return debuggable;
    }

    private void enableCrashlyticsIfNeeded() {
        if(isDebuggable()) {
            // without meta-data Crashlytics is started
            boolean isCrashlyticsEnableInReleaseApp = true;
            Bundle metaData = null;
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
            // Bundle.getBoolean returns false for a missing key, so a debug-signed build whose
            // meta-data lacks crashlytics-enabled does not start Crashlytics.
            if (metaData != null) {
                isCrashlyticsEnableInReleaseApp = metaData.getBoolean("crashlytics-enabled");
            }
            if (isCrashlyticsEnableInReleaseApp) {
                Crashlytics.start(this);
            }
        } else {
            Crashlytics.start(this);
        }
    }

    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    private static final X500Principal DEBUG_DN2 = new X500Principal("O=Sample Developer,L=Sample City,C=RU");
}
