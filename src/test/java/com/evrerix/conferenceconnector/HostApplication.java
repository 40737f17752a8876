package com.evrerix.conferenceconnector;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * The host's part of the app start: an installed package is signed, so before CCApplication
 * starts, the package Robolectric installs gets a signing certificate (the stand-in server's).
 */
public class HostApplication extends CCApplication {

    @Override
    public void onCreate() {
        try (InputStream in = new FileInputStream("stubs/net/standin.crt")) {
            byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[]{new Signature(cert)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
