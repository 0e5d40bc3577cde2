// Stand-in for the device's AndroidKeyStore provider, which Robolectric lacks: a KeyStore and an
// AES KeyGenerator over keys kept in memory, by alias.
package ink.kalem;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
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

public final class AndroidKeyStoreProvider extends Provider {
  private static final Map<String, Key> keys = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  public static final class Generator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    private SecureRandom random = new SecureRandom();

    @Override
    protected final void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // Only the spec's alias and key size are used here; purposes, block modes and padding go
      // unenforced, unlike the device keystore, which enforces them.
      this.spec = (KeyGenParameterSpec) params;
      if (random != null) this.random = random;
    }

    @Override
    protected final void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
    }

    @Override
    protected final void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
    }

    @Override
    protected final SecretKey engineGenerateKey() {
      byte[] material = new byte[spec.getKeySize() / 8];
      random.nextBytes(material);
      // This key holds raw bytes that getEncoded can return, unlike a real AndroidKeyStore key,
      // whose material stays inside the keystore.
      SecretKey key = new SecretKeySpec(material, "AES");
      keys.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override
    public final void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public final Key engineGetKey(String alias, char[] password) {
      return keys.get(alias);
    }

    @Override
    public final boolean engineContainsAlias(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public final void engineDeleteEntry(String alias) {
      keys.remove(alias);
    }

    @Override
    public final Enumeration<String> engineAliases() {
      return Collections.enumeration(keys.keySet());
    }

    @Override
    public final int engineSize() {
      return keys.size();
    }

    @Override
    public final boolean engineIsKeyEntry(String alias) {
      return keys.containsKey(alias);
    }

    @Override
    public final void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      // Importing keys fails in this stub, while the device keystore accepts imported keys.
      throw new UnsupportedOperationException();
    }

    @Override
    public final void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public final Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public final Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public final String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public final Date engineGetCreationDate(String alias) {
      return null;
    }

    @Override
    public final boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public final void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }
}
