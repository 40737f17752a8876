/*
 * Extends the app's Application class so that two things are already in place when
 * CCApplication.onCreate runs. First, the AppHost server is up with the run's data file. Second,
 * the package that Robolectric installs carries a signing certificate, read from the certificate
 * file under stubs.
 */
package com.evrerix.conferenceconnector;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * The host's part of the app start: before CCApplication starts, the stand-in server runs with the
 * run's data file (-Ddata=FILE, else the sample data), as a device finds its server up, and the
 * package Robolectric installs gets a signing certificate (the stand-in server's), as an installed
 * package is signed.
 */
public class HostApplication extends CCApplication {

    @Override
    public void onCreate() {
        AppHost.startServer(System.getProperty("data", AppHost.SAMPLE_DATA));
        try (InputStream in = new FileInputStream("stubs/net/standin.crt")) {
            byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            // The shadow's package info is edited in place, so the app's later look-ups of its own
            // signatures find exactly this one certificate.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[]{new Signature(cert)};
        } catch (Exception e) {
            // A certificate that is missing or cannot be parsed stops the start outright; the app
            // never starts unsigned.
            throw new IllegalStateException(e);
        }
        // Runs last, so the app's own start finds both the server and the signature already in
        // place.
        super.onCreate();
    }
}
