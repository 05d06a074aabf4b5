/*
 * Adapts the CryptoHelperAPI interface to a native crypto library, with each interface method
 * either forwarding to a native method of the same name or returning a fixed value. Native
 * contexts are plain long handles: getCipherContext and getSSLContext return them boxed as Long,
 * and the Object-typed wrappers cast back to Long and unbox before calling the native overload. A
 * cipher context is created by getCipherContext, passed to init, encryptCipher, decryptCipher,
 * readSession or writeSession, and freed by releaseCipherContext. An SSL context from
 * getSSLContext is freed by releaseSSLContext.
 */
package com.velledex.openssl;

import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;

import app.settings.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Java access for the crypto helper native component
 */
public class CryptoHelperOpenSsl implements CryptoHelperAPI {

    static {
        // Runs once when the class is initialized, so every native method below needs this
        // library; if it cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("cryptohelper-openssl");
    }


    /**
     * Native overload that works on the raw handle; the Object overload below unboxes into it.
     */
    public native boolean addCACerts(long context, String caCerts);

    @Override
    public boolean addCACerts(Object context, String certs)
            throws InvalidInputException, CryptoException {
        // The context must be the Long handle produced by getSSLContext, because the cast and
        // unboxing happen with no type check.
        return addCACerts(((Long) context).longValue(), certs);
    }


    @Override
    public String convertX509ToPem(byte[] certContent) throws IOException {
        return null;
    }


    /**
     * Native decryption over arrays of input buffers, with the output written into result and an
     * int status or count returned to the caller unchanged.
     */
    public final native int decryptCipher(
            long context,
            byte[][] responseBuffers,
            byte[][] encContentBuffers,
            byte[] iv,
            byte[] key,
            byte[] result);

    @Override
    public int decryptCipher(Object context, byte[][] responseBuffers,
                             byte[][] encContentBuffers,
                             byte[] iv, byte[] key,
                             byte[] result)
            throws InvalidInputException, OutOfMemoryError, CryptoException {
        // Rejecting null here turns a missing context into InvalidInputException instead of a
        // NullPointerException from unboxing; encryptCipher, init, readSession, writeSession and
        // releaseCipherContext use the same check.
        if (context == null) {
            throw new InvalidInputException("decryptCipher failed: Invalid Context");
        }
        return decryptCipher(((Long) context).longValue(),
                responseBuffers, encContentBuffers, iv, key, result);
    }

    @Override
    public byte[] decryptResponse(SecretKey secretKey, byte[] encContent)
            throws GeneralSecurityException {
        return new byte[0];
    }


    @Override
    public void disableCertValidation() {
        // No-op for this implementation
    }


    public final native int encryptCipher(
            long context,
            byte[][] encryptedInfo,
            byte[][] content,
            byte[] iv, byte[] key,
            byte[] result);

    @Override
    public int encryptCipher(Object context, byte[][] encryptedInfo,
                             byte[][] content, byte[] iv, byte[] key,
                             byte[] result)
            throws InvalidInputException, OutOfMemoryError, CryptoException {
        if (context == null) {
            throw new InvalidInputException("encryptCipher failed: Invalid Context");
        }
        return encryptCipher(((Long) context).longValue(),
                encryptedInfo, content, iv, key, result);
    }

    @Override
    public Object getCertFromBytes(byte[] certBytes)
            throws CertificateException, IOException {
        return null;
    }


    @Override
    public String getCIDFromCertSubject(byte[] certContent) throws CertificateException {
        return null;
    }

    /**
     * Native side takes the cipher type as a plain int and returns the new context handle as a
     * long.
     */
    public final native long getCipherContext(
            int cipherType,
            byte[] secret,
            String[] options);


    @Override
    public Object getCipherContext(CryptoHelperAPI.CipherType cipherType, byte[] secret,
                                   String[] options)
            throws InvalidInputException, OutOfMemoryError {
        // The enum's ordinal is what reaches the native code, so reordering or inserting
        // CipherType constants changes the number passed for the same cipher; the long result is
        // autoboxed into the Long that the other wrappers cast back.
        return getCipherContext(cipherType.ordinal(), secret, options);
    }

    @Override
    public String getCustomerFromCertSubject(byte[] certContent) throws CertificateException {
        return null;
    }

    @Override
    public String getGroupFromCertSubject(byte[] certContent) throws CertificateException {
        return null;
    }

    @Override
    public native String getLastError();

    public final native byte[] getNativeRandom(
            byte[] numBytes,
            byte[][] appData,
            int appDataUseCount);

    @Override
    public byte[] getRandom(byte[] numBytes, byte[][] appData, int appDataUseCount)
            throws InvalidInputException, OutOfMemoryError, CryptoException {
        // Passed straight through with no argument checks, so any validation of sizes or counts
        // happens on the native side.
        return getNativeRandom(numBytes, appData, appDataUseCount);
    }

    /**
     * Creates an empty native SSL context; trust anchors are added afterwards through addCACerts.
     */
    public final native long getSSLContext();

    @Override
    public Object getSSLContext(byte[] certContent, PrivateKey privateKey,
            List<File> trustedCaCerts) throws CertificateException, IOException, OutOfMemoryError {
        // The CA list is added as trust anchors; the certificate and key are not used, as the native
        // side has no call that loads a client identity. The returned Long handle is what
        // releaseSSLContext expects.
        return getSSLContext(trustedCaCerts);
    }

    @Override
    public byte[] getRequestKey(byte[] encContent) throws CertificateException {
        return new byte[0];
    }

    @Override
    public Object getSSLContext(List<File> trustedCaCerts)
            throws CertificateException, IOException, OutOfMemoryError {
        // The handle is created first so that each CA file, read in full as text, can be added to
        // it in list order; an empty list yields a context with no added CAs.
        long context = getSSLContext();
        for (File caCert : trustedCaCerts) {
            addCACerts(context, FileUtils.readFileText(caCert.getPath()));
        }
        // Returned as a boxed Long, which is the form releaseSSLContext and addCACerts cast back
        // to.
        return context;
    }

    public final native boolean init(long context);

    @Override
    public boolean init(Object context) throws InvalidInputException, OutOfMemoryError {
        if (context == null) {
            throw new InvalidInputException("init failed: Invalid Context");
        }
        // Unboxes the handle after the null check; any other non-Long object fails with
        // ClassCastException.
        return init(((Long) context).longValue());
    }

    @Override
    public Object parseMessage(byte[] iconMessage) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public final native int readSession(
            long context,
            boolean isSizeOnly,
            byte[] buffer,
            int bufferSize);

    @Override
    public int readSession(Object context, boolean isSizeOnly, ByteBuffer buffer)
            throws InvalidInputException, OutOfMemoryError, CryptoException {
        if (context == null) {
            throw new InvalidInputException("readSession failed: Invalid Context");
        }
        // Passes the whole backing array and the current limit, so the buffer must be array-backed
        // and the native side ignores its position; isSizeOnly is forwarded unchanged.
        int bytesRead = readSession(
                ((Long) context).longValue(),
                isSizeOnly,
                buffer.array(),
                buffer.limit());
        // Move the position to the start and put the limit after the valid data
        ByteBufferHelper.position(buffer, 0);
        // With the position at 0 and the limit set to the returned count, the caller reads exactly
        // the bytes produced; for example, a 4096-byte buffer and a result of 300 leave position 0
        // and limit 300.
        ByteBufferHelper.limit(buffer, bytesRead);
        return bytesRead;
    }

    public final native void releaseCipherContext(long context);

    @Override
    public void releaseCipherContext(Object context) throws InvalidInputException {
        if (context == null) {
            throw new InvalidInputException("releaseCipherContext failed: Invalid Context");
        }

        // The native call returns nothing, so this wrapper has no release status to report.
        releaseCipherContext(((Long) context).longValue());
    }

    public final native boolean releaseSSLContext(long context);

    @Override
    public boolean releaseSSLContext(Object sslContext) {
        // Unlike the other wrappers, a null context is not an error here and simply reports false
        // without calling native code.
        if (sslContext != null) {
            return releaseSSLContext(((Long) sslContext).longValue());
        } else {
            return false;
        }
    }

    @Override
    public String toString(Object object) {
        return null;
    }

    public final native int writeSession(
            long context,
            boolean isSizeOnly,
            byte[] buffer,
            int bufferSize);

    @Override
    public int writeSession(Object context, boolean isSizeOnly, ByteBuffer buffer)
            throws InvalidInputException, OutOfMemoryError, CryptoException {
        if (context == null) {
            throw new InvalidInputException("writeSession failed: Invalid Context");
        }
        int bytesWritten;
        // A position above zero means bytes were put into the buffer and not yet flipped; only
        // then is the buffer flipped, so a buffer already at position 0 keeps the limit it had.
        if (buffer.position() > 0) {
            // Buffer was written to; switch it to read mode
            ByteBufferHelper.flip(buffer);
        }
        // As in readSession, the native side gets the full backing array plus the limit as the
        // size, and the buffer's position and limit are not changed after the call.
        bytesWritten = writeSession(
                ((Long) context).longValue(),
                isSizeOnly,
                buffer.array(),
                buffer.limit());
        return bytesWritten;
    }
}
