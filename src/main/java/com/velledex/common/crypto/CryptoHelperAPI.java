package com.velledex.common.crypto;

import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Crypto operations of the tunnel: the TLS control session (memory buffered, driven by the caller),
 * the key derivation and the data channel cipher. Contexts are opaque handles.
 */
public interface CryptoHelperAPI {

    /** Kinds of data channel cipher; the ordinal is what the native side receives. */
    enum CipherType {
        AEAD,
        CBC
    }

    boolean addCACerts(Object context, String certs) throws InvalidInputException, CryptoException;

    String convertX509ToPem(byte[] certContent) throws IOException;

    int decryptCipher(Object context, byte[][] responseBuffers, byte[][] encContentBuffers, byte[] iv, byte[] key,
                      byte[] result) throws InvalidInputException, OutOfMemoryError, CryptoException;

    byte[] decryptResponse(SecretKey secretKey, byte[] encContent) throws GeneralSecurityException;

    void disableCertValidation();

    int encryptCipher(Object context, byte[][] encryptedInfo, byte[][] content, byte[] iv, byte[] key, byte[] result)
            throws InvalidInputException, OutOfMemoryError, CryptoException;

    Object getCertFromBytes(byte[] certBytes) throws CertificateException, IOException;

    String getCIDFromCertSubject(byte[] certContent) throws CertificateException;

    Object getCipherContext(CipherType cipherType, byte[] secret, String[] options)
            throws InvalidInputException, OutOfMemoryError;

    String getCustomerFromCertSubject(byte[] certContent) throws CertificateException;

    String getGroupFromCertSubject(byte[] certContent) throws CertificateException;

    String getLastError();

    byte[] getRandom(byte[] secret, byte[][] seeds, int length)
            throws InvalidInputException, OutOfMemoryError, CryptoException;

    Object getSSLContext(byte[] certContent, PrivateKey privateKey, List<File> trustedCaCerts)
            throws CertificateException, IOException, OutOfMemoryError;

    byte[] getRequestKey(byte[] encContent) throws CertificateException;

    Object getSSLContext(List<File> trustedCaCerts) throws CertificateException, IOException, OutOfMemoryError;

    boolean init(Object context) throws InvalidInputException, OutOfMemoryError;

    Object parseMessage(byte[] message);

    int readSession(Object context, boolean isSizeOnly, ByteBuffer buffer)
            throws InvalidInputException, OutOfMemoryError, CryptoException;

    void releaseCipherContext(Object context) throws InvalidInputException;

    boolean releaseSSLContext(Object sslContext);

    String toString(Object object);

    int writeSession(Object context, boolean isSizeOnly, ByteBuffer buffer)
            throws InvalidInputException, OutOfMemoryError, CryptoException;
}
