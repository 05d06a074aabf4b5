/*
 * Checks an HTTPS connection in two stages against the platform's default trust store. First, the
 * server chain goes through X509TrustManagerExtensions.checkServerTrusted for the connection's
 * host, and the host plus the returned chain go to SecureIO.matchAnyCertificate. Only when that
 * passes does checkPins hash each certificate's public key with SHA-256, Base64-encode it and look
 * for it in the given fingerprint set. verify turns every failure into a logged false, and below
 * API 17 it accepts the connection without checking.
 */
package app.foreground;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.MmcClient;
import app.net.tls.SecureIO;
import dns.transport.HostVerifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;

public class CertificatePinner implements HostVerifier {

    /**
     * Log lines are tagged with MmcClient's simple name rather than this class's.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(MmcClient.class.getSimpleName());

    @Override
    public boolean verify(HttpsURLConnection urlConnection, Set<String> fingerprints) {
        // not used before API 17
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return true;

        // Stays false unless both stages pass; a caught exception leaves it false.
        boolean isValid = false;
        try {
            // One trust manager serves both stages, and each stage asks it for the server chain
            // again.
            X509TrustManagerExtensions trustManager =
                new X509TrustManagerExtensions(SecureIO.defaultTrustManager());
            if (validateHostCertificate(trustManager, urlConnection)) {
                isValid = checkPins(trustManager, urlConnection, fingerprints);
            }
        } catch (NotFoundException e) {
            LOG.error("No trust manager found", e);
        } catch (SSLException e) {
            LOG.error("Validation failed", e);
        }

        if (isValid) {
            LOG.debug("Certificate validated for: hostname={} fingerprints={}", urlConnection.getURL().getHost(), fingerprints);

        } else {
            LOG.error("Certificate validation failed for: hostname={} fingerprints={}", urlConnection.getURL().getHost(), fingerprints);
        }

        return isValid;
    }

    public final boolean validateHostCertificate(
        X509TrustManagerExtensions trustManager,
        HttpsURLConnection urlConnection) throws SSLException {
        //  Validate the certificate chain against Android's trust manager
        List<X509Certificate> certificateList = getServerChain(trustManager, urlConnection);
        final String hostname = urlConnection.getURL().getHost();
        return SecureIO.matchAnyCertificate(hostname, certificateList);
    }

    public final List<X509Certificate> getServerChain(X509TrustManagerExtensions trustManager, HttpsURLConnection urlConnection) throws SSLException {
        Certificate[] certChain = urlConnection.getServerCertificates();
        // Arrays.copyOf with X509Certificate[].class throws ArrayStoreException if the server sent
        // any certificate that is not X.509.
        X509Certificate[] x509CertChain = Arrays.copyOf(certChain, certChain.length, X509Certificate[].class);

        String host = urlConnection.getURL().getHost();
        // Passed to checkServerTrusted as the auth type.
        String keyManagementAlgorithm = "RSA";
        // Starts empty, so below API 17 the method returns an empty list.
        List<X509Certificate> certificateList = new ArrayList<>();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Returns the chain the platform actually verified, which can differ from the one
                // the server sent.
                certificateList = trustManager.checkServerTrusted(x509CertChain,
                    keyManagementAlgorithm, host);
            }
        } catch (CertificateException e) {
            // Wrapping keeps the declared exception to SSLException, which verify catches and
            // logs.
            throw new SSLException(e);
        }

        return certificateList;
    }

    public final boolean checkPins(X509TrustManagerExtensions trustManager, HttpsURLConnection urlConnection, Set<String> fingerprints) throws SSLException {
        // No pins means pinning is off, so any chain that passed validateHostCertificate is
        // accepted.
        if (fingerprints == null || fingerprints.isEmpty())
            return true;

        // Pins and subject names of every certificate tried, kept only for the failure message.
        List<String> cpList = new LinkedList<>();
        List<String> dnList = new LinkedList<>();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            for (X509Certificate cert : getServerChain(trustManager, urlConnection)) {
                byte[] publicKey = cert.getPublicKey().getEncoded();
                md.update(publicKey, 0, publicKey.length);
                // digest() also resets md, so each pin covers only that certificate's encoded
                // public key.
                String pin = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                cpList.add(pin);
                dnList.add(cert.getSubjectDN().toString());
                // A match on any certificate in the chain, leaf, intermediate or root, is enough.
                if (fingerprints.contains(pin))
                    return true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }

        // Reached when no pin matched or the chain was empty; as an SSLException it is caught in
        // verify, which logs it and returns false.
        throw new SSLPeerUnverifiedException("Certificate pinning failure"
            + "\n  Peer certificate chain:"
            + "\n  " + cpList
            + "\n  " + dnList);
    }

}
