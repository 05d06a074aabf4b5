package com.velledex.openssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velledex.common.crypto.CryptoHelperAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ZTNA data channel crypto in the native helper: the OpenVPN key derivation is the TLS 1.0 PRF,
 * and AES-GCM packets sealed with one direction's keys open only with the peer's matching keys.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperOpenSslTest {

    private static byte[] pHash(String alg, byte[] secret, byte[] seed, int len) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret, alg));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] a = seed;
        while (out.size() < len) {
            a = mac.doFinal(a);
            mac.update(a);
            mac.update(seed);
            out.write(mac.doFinal());
        }
        return Arrays.copyOf(out.toByteArray(), len);
    }

    @Test
    public void prfAndAeadMatchTheOpenVpnDataChannel() throws Exception {
        CryptoHelperOpenSsl helper = new CryptoHelperOpenSsl();
        Random random = new Random(5);
        byte[] secret = new byte[48];
        byte[] seed = new byte[64];
        random.nextBytes(secret);
        random.nextBytes(seed);
        byte[] label = "OpenVPN master secret".getBytes(StandardCharsets.US_ASCII);

        byte[] prf = helper.getRandom(secret, new byte[][] {label, seed}, 48);
        byte[] fullSeed = new byte[label.length + seed.length];
        System.arraycopy(label, 0, fullSeed, 0, label.length);
        System.arraycopy(seed, 0, fullSeed, label.length, seed.length);
        byte[] md5 = pHash("HmacMD5", Arrays.copyOfRange(secret, 0, 24), fullSeed, 48);
        byte[] sha1 = pHash("HmacSHA1", Arrays.copyOfRange(secret, 24, 48), fullSeed, 48);
        for (int i = 0; i < 48; i++) {
            md5[i] ^= sha1[i];
        }
        assertArrayEquals(md5, prf);

        byte[] keys = new byte[256];
        random.nextBytes(keys);
        byte[] peerKeys = new byte[256];
        System.arraycopy(keys, 128, peerKeys, 0, 128);
        System.arraycopy(keys, 0, peerKeys, 128, 128);
        Object client = helper.getCipherContext(CryptoHelperAPI.CipherType.AEAD, keys, new String[] {"AES-256-GCM", "none"});
        Object server = helper.getCipherContext(CryptoHelperAPI.CipherType.AEAD, peerKeys, new String[] {"AES-256-GCM", "none"});

        byte[][] packetId = {{0, 0, 0, 1}};
        byte[][] aad = {{0x48, 0, 0, 0}, {0, 0, 0, 1}};
        byte[] plain = "an IP packet".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = new byte[64];
        byte[] tag = new byte[16];
        int n = helper.encryptCipher(client, packetId, aad, plain, sealed, tag);
        assertEquals(plain.length, n);

        byte[] opened = new byte[64];
        byte[][] joinedAad = {{0x48, 0, 0, 0, 0, 0, 0, 1}};
        int m = helper.decryptCipher(server, packetId, joinedAad, tag, Arrays.copyOf(sealed, n), opened);
        assertArrayEquals(plain, Arrays.copyOf(opened, m));

        tag[3] ^= 1;
        assertEquals(-1, helper.decryptCipher(server, packetId, joinedAad, tag, Arrays.copyOf(sealed, n), opened));
        assertEquals(-1, helper.decryptCipher(client, packetId, joinedAad, tag, Arrays.copyOf(sealed, n), opened));
        helper.releaseCipherContext(client);
        helper.releaseCipherContext(server);
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    private static void runTasks(SSLEngine engine) {
        for (Runnable task; (task = engine.getDelegatedTask()) != null; ) {
            task.run();
        }
    }

    /** A TLS context given a CA list does not finish a handshake with a server that CA did not sign. */
    @Test
    public void trustedCaListIsUsedToCheckTheServer() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        for (String alias : new String[] {"server", "ca"}) {
            keytool("-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + alias,
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", dir + "/" + alias + ".p12", "-storepass", "secret");
        }
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", dir + "/ca.p12", "-storepass", "secret", "-file", dir + "/ca.pem");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLEngine server = tls.createSSLEngine();
        server.setUseClientMode(false);

        CryptoHelperOpenSsl helper = new CryptoHelperOpenSsl();
        Object context = helper.getSSLContext(Collections.singletonList(new File(dir, "ca.pem")));
        ByteBuffer records = ByteBuffer.allocate(65536);
        ByteBuffer plain = ByteBuffer.allocate(65536);
        boolean done = false;
        try {
            for (int i = 0; i < 20 && !done; i++) {
                done = helper.init(context);
                records.clear();
                helper.readSession(context, true, records);
                while (records.hasRemaining()) {
                    server.unwrap(records, plain);
                    runTasks(server);
                }
                while (server.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    records.clear();
                    server.wrap(ByteBuffer.allocate(0), records);
                    runTasks(server);
                    records.flip();
                    helper.writeSession(context, true, records);
                }
            }
        } catch (SSLException refused) {
            // the client's alert
        }
        assertFalse(done);
        helper.releaseSSLContext(context);
    }
}
