// Tiruan (stand-in) penyedia kunci perangkat "AndroidKeyStore", yang tidak ada di Robolectric: KeyStore dan
// KeyGenerator AES dengan kunci disimpan di memori proses menurut alias dari KeyGenParameterSpec.
package stub;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreTiruan extends Provider {
    /**
     * Keys live only in this in-process map, keyed by alias, and pasang empties it; the real
     * AndroidKeyStore keeps keys in system storage that outlives the process.
     */
    static final Map<String, SecretKey> KUNCI = new ConcurrentHashMap<>();

    public KeyStoreTiruan() {
        super("AndroidKeyStore", "1.0", "tiruan AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Penyimpan.class.getName());
        put("KeyGenerator.AES", Pembuat.class.getName());
    }

    /** Pasang sekali per sandbox; kunci lama dibuang. */
    public static void pasang() {
        KUNCI.clear();
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new KeyStoreTiruan());
    }

    public static final class Pembuat extends KeyGeneratorSpi {
        private String alias;
        private int ukuran = 256;
        private final SecureRandom acak = new SecureRandom();

        /**
         * Init without a KeyGenParameterSpec is accepted here and by the next overload; the real
         * AndroidKeyStore key generator throws instead.
         */
        @Override protected void engineInit(SecureRandom random) {}
        @Override protected void engineInit(int keysize, SecureRandom random) { ukuran = keysize; }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) ukuran = spec.getKeySize();
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] b = new byte[ukuran / 8];
            acak.nextBytes(b);
            // A plain SecretKeySpec exposes its bytes through getEncoded, unlike a real
            // AndroidKeyStore key, and none of the spec's purposes or block modes are enforced.
            SecretKey k = new SecretKeySpec(b, "AES");
            if (alias != null) KUNCI.put(alias, k);
            return k;
        }
    }

    public static final class Penyimpan extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KUNCI.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return KUNCI.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KUNCI.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            KUNCI.put(alias, new SecretKeySpec(key, "AES"));
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
        @Override public void engineDeleteEntry(String alias) { KUNCI.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KUNCI.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KUNCI.containsKey(alias); }
        @Override public int engineSize() { return KUNCI.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KUNCI.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
