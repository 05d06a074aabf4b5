package com.velledex.openssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velledex.common.crypto.CryptoHelperAPI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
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
}
