/*
 * libcryptohelper-openssl: the native side of com.velledex.openssl.CryptoHelperOpenSsl.
 *
 * TLS session (getSSLContext/addCACerts/init/readSession/writeSession/releaseSSLContext):
 *   a client SSL object over two memory BIOs, driven by the caller, which carries the TLS
 *   records in its own transport (the OpenVPN control channel). The boolean argument of
 *   readSession/writeSession picks the side: true moves TLS records (writeSession feeds what the
 *   peer sent, readSession drains what must be sent to the peer), false moves the plaintext
 *   inside the session (writeSession encrypts, readSession returns decrypted data). Both return
 *   the byte count, 0 when nothing is available, -1 on error (see getLastError).
 *   init() advances the handshake and returns true once it has finished.
 *
 * Key derivation (getNativeRandom): the TLS 1.0 PRF (P_MD5 xor P_SHA1) over the secret, with the
 *   seed being the concatenation of the given parts; returns the requested number of bytes.
 *
 * Data channel (getCipherContext/encryptCipher/decryptCipher/releaseCipherContext): AEAD ciphers
 *   (AES-GCM, ChaCha20-Poly1305) keyed from an OpenVPN key2 block (256 bytes: client-to-server
 *   cipher key [64] and hmac key [64], then server-to-client cipher [64] and hmac [64]). The nonce
 *   is the concatenated iv parts (the packet id) followed by the first bytes of the direction's
 *   hmac key (implicit iv); the additional data is the concatenation of the aad parts.
 *   encryptCipher(ctx, ivParts, aadParts, plaintext, out, tag16) returns the ciphertext length;
 *   decryptCipher(ctx, ivParts, aadParts, tag16, ciphertext, out) returns the plaintext length,
 *   or -1 when authentication fails.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/bio.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/kdf.h>
#include <openssl/pem.h>
#include <openssl/ssl.h>
#include <openssl/x509.h>

#define TAG_LEN 16
#define KEY_SLOT 64

static __thread char last_error[256];

static void set_error(const char *what)
{
    unsigned long e = ERR_get_error();
    if (e != 0) {
        char buf[200];
        ERR_error_string_n(e, buf, sizeof(buf));
        snprintf(last_error, sizeof(last_error), "%s: %s", what, buf);
    } else {
        snprintf(last_error, sizeof(last_error), "%s", what);
    }
    ERR_clear_error();
}

/* ------------------------------------------------------------------ TLS session */

typedef struct {
    SSL_CTX *ctx;
    SSL *ssl;
    BIO *in;  /* records from the peer */
    BIO *out; /* records for the peer */
} tls_session;

JNIEXPORT jlong JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_getSSLContext(JNIEnv *env, jobject self)
{
    tls_session *s = calloc(1, sizeof(*s));
    if (s == NULL) {
        set_error("out of memory");
        return 0;
    }
    s->ctx = SSL_CTX_new(TLS_client_method());
    if (s->ctx == NULL) {
        set_error("SSL_CTX_new");
        free(s);
        return 0;
    }
    SSL_CTX_set_min_proto_version(s->ctx, TLS1_2_VERSION);
    SSL_CTX_set_verify(s->ctx, SSL_VERIFY_NONE, NULL);
    s->ssl = SSL_new(s->ctx);
    s->in = BIO_new(BIO_s_mem());
    s->out = BIO_new(BIO_s_mem());
    if (s->ssl == NULL || s->in == NULL || s->out == NULL) {
        set_error("SSL_new");
        if (s->ssl) SSL_free(s->ssl);
        if (s->in) BIO_free(s->in);
        if (s->out) BIO_free(s->out);
        SSL_CTX_free(s->ctx);
        free(s);
        return 0;
    }
    BIO_set_mem_eof_return(s->in, -1);
    BIO_set_mem_eof_return(s->out, -1);
    SSL_set_bio(s->ssl, s->in, s->out);
    SSL_set_connect_state(s->ssl);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jboolean JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_addCACerts(JNIEnv *env, jobject self, jlong handle, jstring pem)
{
    tls_session *s = (tls_session *) (intptr_t) handle;
    if (s == NULL || pem == NULL) {
        set_error("addCACerts: no context");
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, pem, NULL);
    BIO *bio = BIO_new_mem_buf(text, -1);
    X509_STORE *store = SSL_CTX_get_cert_store(s->ctx);
    int added = 0;
    X509 *cert;
    while ((cert = PEM_read_bio_X509(bio, NULL, NULL, NULL)) != NULL) {
        if (X509_STORE_add_cert(store, cert) == 1) {
            added++;
        }
        X509_free(cert);
    }
    ERR_clear_error();
    BIO_free(bio);
    (*env)->ReleaseStringUTFChars(env, pem, text);
    if (added == 0) {
        set_error("addCACerts: no certificate found");
        return JNI_FALSE;
    }
    SSL_set_verify(s->ssl, SSL_VERIFY_PEER, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_init(JNIEnv *env, jobject self, jlong handle)
{
    tls_session *s = (tls_session *) (intptr_t) handle;
    if (s == NULL) {
        set_error("init: no context");
        return JNI_FALSE;
    }
    if (SSL_is_init_finished(s->ssl)) {
        return JNI_TRUE;
    }
    int r = SSL_do_handshake(s->ssl);
    if (r == 1) {
        return JNI_TRUE;
    }
    int err = SSL_get_error(s->ssl, r);
    if (err != SSL_ERROR_WANT_READ && err != SSL_ERROR_WANT_WRITE) {
        set_error("handshake failed");
    }
    return JNI_FALSE;
}

static int session_io(JNIEnv *env, jlong handle, jboolean records, jbyteArray buffer, jint size, int writing)
{
    tls_session *s = (tls_session *) (intptr_t) handle;
    if (s == NULL || buffer == NULL || size < 0 || size > (*env)->GetArrayLength(env, buffer)) {
        set_error("session: bad arguments");
        return -1;
    }
    if (size == 0) {
        return 0;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    int n;
    if (records) {
        n = writing ? BIO_write(s->in, data, size) : BIO_read(s->out, data, size);
        if (n < 0) {
            n = writing ? -1 : 0; /* an empty output BIO is not an error */
            if (writing) set_error("BIO_write");
        }
    } else {
        n = writing ? SSL_write(s->ssl, data, size) : SSL_read(s->ssl, data, size);
        if (n <= 0) {
            int err = SSL_get_error(s->ssl, n);
            if (err == SSL_ERROR_WANT_READ || err == SSL_ERROR_WANT_WRITE || err == SSL_ERROR_ZERO_RETURN) {
                n = 0;
            } else {
                set_error(writing ? "SSL_write" : "SSL_read");
                n = -1;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, data, writing ? JNI_ABORT : 0);
    return n;
}

JNIEXPORT jint JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_readSession(JNIEnv *env, jobject self, jlong handle,
                                                          jboolean records, jbyteArray buffer, jint size)
{
    return session_io(env, handle, records, buffer, size, 0);
}

JNIEXPORT jint JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_writeSession(JNIEnv *env, jobject self, jlong handle,
                                                           jboolean records, jbyteArray buffer, jint size)
{
    return session_io(env, handle, records, buffer, size, 1);
}

JNIEXPORT jboolean JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_releaseSSLContext(JNIEnv *env, jobject self, jlong handle)
{
    tls_session *s = (tls_session *) (intptr_t) handle;
    if (s == NULL) {
        return JNI_FALSE;
    }
    SSL_free(s->ssl); /* frees both BIOs */
    SSL_CTX_free(s->ctx);
    free(s);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_getLastError(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, last_error);
}

/* ------------------------------------------------------------------ key derivation */

/* Concatenates the non-null arrays of parts[0..count) (all of them when count <= 0). */
static unsigned char *join_parts(JNIEnv *env, jobjectArray parts, int count, size_t *len_out)
{
    *len_out = 0;
    if (parts == NULL) {
        return calloc(1, 1);
    }
    int n = (*env)->GetArrayLength(env, parts);
    if (count > 0 && count < n) {
        n = count;
    }
    size_t total = 0;
    for (int i = 0; i < n; i++) {
        jbyteArray a = (*env)->GetObjectArrayElement(env, parts, i);
        if (a != NULL) {
            total += (size_t) (*env)->GetArrayLength(env, a);
            (*env)->DeleteLocalRef(env, a);
        }
    }
    unsigned char *buf = malloc(total + 1);
    if (buf == NULL) {
        return NULL;
    }
    size_t off = 0;
    for (int i = 0; i < n; i++) {
        jbyteArray a = (*env)->GetObjectArrayElement(env, parts, i);
        if (a != NULL) {
            jsize l = (*env)->GetArrayLength(env, a);
            (*env)->GetByteArrayRegion(env, a, 0, l, (jbyte *) buf + off);
            off += (size_t) l;
            (*env)->DeleteLocalRef(env, a);
        }
    }
    *len_out = total;
    return buf;
}

JNIEXPORT jbyteArray JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_getNativeRandom(JNIEnv *env, jobject self, jbyteArray secret,
                                                              jobjectArray seeds, jint length)
{
    if (secret == NULL || length <= 0) {
        set_error("prf: bad arguments");
        return NULL;
    }
    size_t seed_len;
    unsigned char *seed = join_parts(env, seeds, 0, &seed_len);
    jsize secret_len = (*env)->GetArrayLength(env, secret);
    unsigned char *key = malloc((size_t) secret_len + 1);
    unsigned char *out = malloc((size_t) length);
    jbyteArray result = NULL;
    if (seed == NULL || key == NULL || out == NULL) {
        set_error("out of memory");
        goto done;
    }
    (*env)->GetByteArrayRegion(env, secret, 0, secret_len, (jbyte *) key);

    EVP_PKEY_CTX *pctx = EVP_PKEY_CTX_new_id(EVP_PKEY_TLS1_PRF, NULL);
    size_t outlen = (size_t) length;
    if (pctx == NULL
        || EVP_PKEY_derive_init(pctx) <= 0
        || EVP_PKEY_CTX_set_tls1_prf_md(pctx, EVP_md5_sha1()) <= 0
        || EVP_PKEY_CTX_set1_tls1_prf_secret(pctx, key, secret_len) <= 0
        || EVP_PKEY_CTX_add1_tls1_prf_seed(pctx, seed, (int) seed_len) <= 0
        || EVP_PKEY_derive(pctx, out, &outlen) <= 0) {
        set_error("prf");
    } else {
        result = (*env)->NewByteArray(env, length);
        (*env)->SetByteArrayRegion(env, result, 0, length, (jbyte *) out);
    }
    EVP_PKEY_CTX_free(pctx);
done:
    free(seed);
    free(key);
    free(out);
    return result;
}

/* ------------------------------------------------------------------ data channel */

typedef struct {
    const EVP_CIPHER *cipher;
    int key_len;
    int iv_len;
    unsigned char enc_key[KEY_SLOT];
    unsigned char enc_implicit[KEY_SLOT];
    unsigned char dec_key[KEY_SLOT];
    unsigned char dec_implicit[KEY_SLOT];
} data_cipher;

JNIEXPORT jlong JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_getCipherContext(JNIEnv *env, jobject self, jint type,
                                                               jbyteArray secret, jobjectArray options)
{
    if (type != 0 /* CipherType.AEAD */) {
        set_error("cipher type not supported");
        return 0;
    }
    if (secret == NULL || (*env)->GetArrayLength(env, secret) < 4 * KEY_SLOT || options == NULL
        || (*env)->GetArrayLength(env, options) < 1) {
        set_error("cipher: bad arguments");
        return 0;
    }
    jstring jname = (*env)->GetObjectArrayElement(env, options, 0);
    if (jname == NULL) {
        set_error("cipher: no name");
        return 0;
    }
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const EVP_CIPHER *cipher = EVP_get_cipherbyname(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (cipher == NULL || (EVP_CIPHER_get_mode(cipher) != EVP_CIPH_GCM_MODE
                           && EVP_CIPHER_get_nid(cipher) != NID_chacha20_poly1305)) {
        set_error("cipher not supported");
        return 0;
    }
    data_cipher *c = calloc(1, sizeof(*c));
    if (c == NULL) {
        set_error("out of memory");
        return 0;
    }
    unsigned char block[4 * KEY_SLOT];
    (*env)->GetByteArrayRegion(env, secret, 0, sizeof(block), (jbyte *) block);
    c->cipher = cipher;
    c->key_len = EVP_CIPHER_get_key_length(cipher);
    c->iv_len = 12;
    memcpy(c->enc_key, block, KEY_SLOT);
    memcpy(c->enc_implicit, block + KEY_SLOT, KEY_SLOT);
    memcpy(c->dec_key, block + 2 * KEY_SLOT, KEY_SLOT);
    memcpy(c->dec_implicit, block + 3 * KEY_SLOT, KEY_SLOT);
    OPENSSL_cleanse(block, sizeof(block));
    return (jlong) (intptr_t) c;
}

/* nonce = iv parts (the packet id) || leading bytes of the implicit iv, iv_len bytes in all */
static int make_nonce(JNIEnv *env, data_cipher *c, jobjectArray ivParts, const unsigned char *implicit,
                      unsigned char *nonce)
{
    size_t id_len;
    unsigned char *id = join_parts(env, ivParts, 0, &id_len);
    if (id == NULL || id_len > (size_t) c->iv_len) {
        free(id);
        set_error("cipher: bad iv");
        return 0;
    }
    memcpy(nonce, id, id_len);
    memcpy(nonce + id_len, implicit, (size_t) c->iv_len - id_len);
    free(id);
    return 1;
}

static jint aead(JNIEnv *env, jlong handle, jobjectArray ivParts, jobjectArray aadParts, jbyteArray tag,
                 jbyteArray input, jbyteArray output, int encrypt)
{
    data_cipher *c = (data_cipher *) (intptr_t) handle;
    if (c == NULL || input == NULL || output == NULL || tag == NULL
        || (*env)->GetArrayLength(env, tag) < TAG_LEN) {
        set_error("cipher: bad arguments");
        return -1;
    }
    jsize in_len = (*env)->GetArrayLength(env, input);
    if ((*env)->GetArrayLength(env, output) < in_len) {
        set_error("cipher: output too small");
        return -1;
    }
    unsigned char nonce[EVP_MAX_IV_LENGTH];
    if (!make_nonce(env, c, ivParts, encrypt ? c->enc_implicit : c->dec_implicit, nonce)) {
        return -1;
    }
    size_t aad_len;
    unsigned char *aad = join_parts(env, aadParts, 0, &aad_len);
    unsigned char *in = malloc((size_t) in_len + 1);
    unsigned char *out = malloc((size_t) in_len + 16);
    unsigned char tagbuf[TAG_LEN];
    jint result = -1;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (aad == NULL || in == NULL || out == NULL || ctx == NULL) {
        set_error("out of memory");
        goto done;
    }
    (*env)->GetByteArrayRegion(env, input, 0, in_len, (jbyte *) in);
    int len = 0, fin = 0;
    const unsigned char *key = encrypt ? c->enc_key : c->dec_key;
    if (EVP_CipherInit_ex(ctx, c->cipher, NULL, NULL, NULL, encrypt) != 1
        || EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_AEAD_SET_IVLEN, c->iv_len, NULL) != 1
        || EVP_CipherInit_ex(ctx, NULL, NULL, key, nonce, encrypt) != 1) {
        set_error("cipher init");
        goto done;
    }
    if (aad_len > 0 && EVP_CipherUpdate(ctx, NULL, &len, aad, (int) aad_len) != 1) {
        set_error("cipher aad");
        goto done;
    }
    if (EVP_CipherUpdate(ctx, out, &len, in, in_len) != 1) {
        set_error("cipher update");
        goto done;
    }
    if (!encrypt) {
        (*env)->GetByteArrayRegion(env, tag, 0, TAG_LEN, (jbyte *) tagbuf);
        EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_AEAD_SET_TAG, TAG_LEN, tagbuf);
    }
    if (EVP_CipherFinal_ex(ctx, out + len, &fin) != 1) {
        set_error(encrypt ? "cipher final" : "authentication failed");
        goto done;
    }
    len += fin;
    if (encrypt) {
        EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_AEAD_GET_TAG, TAG_LEN, tagbuf);
        (*env)->SetByteArrayRegion(env, tag, 0, TAG_LEN, (jbyte *) tagbuf);
    }
    (*env)->SetByteArrayRegion(env, output, 0, len, (jbyte *) out);
    result = len;
done:
    EVP_CIPHER_CTX_free(ctx);
    free(aad);
    free(in);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_encryptCipher(JNIEnv *env, jobject self, jlong handle,
                                                            jobjectArray ivParts, jobjectArray aadParts,
                                                            jbyteArray plaintext, jbyteArray out, jbyteArray tag)
{
    return aead(env, handle, ivParts, aadParts, tag, plaintext, out, 1);
}

JNIEXPORT jint JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_decryptCipher(JNIEnv *env, jobject self, jlong handle,
                                                            jobjectArray ivParts, jobjectArray aadParts,
                                                            jbyteArray tag, jbyteArray ciphertext, jbyteArray out)
{
    return aead(env, handle, ivParts, aadParts, tag, ciphertext, out, 0);
}

JNIEXPORT void JNICALL
Java_com_velledex_openssl_CryptoHelperOpenSsl_releaseCipherContext(JNIEnv *env, jobject self, jlong handle)
{
    data_cipher *c = (data_cipher *) (intptr_t) handle;
    if (c != NULL) {
        OPENSSL_cleanse(c, sizeof(*c));
        free(c);
    }
}
