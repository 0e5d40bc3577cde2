package ink.kalem;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import unnamed.Charsets;
import unnamed.Closeables;
import unnamed.FileIo;
import unnamed.SealedData;
import unnamed.Strings;

/**
 * Encrypted secret storage through Android Keystore.
 *
 * Ciphertext files live under files/kalem-keystore. Service IDs and account
 * names are reduced to SHA-256 hashes for file names and Android Keystore
 * aliases.
 */
public final class KalemKeystore {
  private static final byte[] MAGIC = new byte[] { 'K', 'L', 'K', 'S' };
  private static final byte FORMAT_VERSION = (byte)1;
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
  private static final int GCM_TAG_BITS = 128;
  private static final Object lock = new Object();

  // Hex alphabet for SHA-256 formatting.
  private static final String HEX = "0123456789abcdef";

  private KalemKeystore() {}

  private final byte[] aadBytes(String service, String accountId) {
    String str = "kalem-keystore-v1\u0000" + service + '\u0000' + accountId;
    return str.getBytes(Charsets.UTF_8);
  }

  public static final String delete(Context context, String service, String account) {
    synchronized (lock) {
      try {
        File entry = INSTANCE.entryFile(context, service, account);
        if (!entry.exists()) return "OK";
        if (entry.delete() || !entry.exists()) return "OK";
        return "E:io_failed";
      }catch (Throwable t) {
        return "E:io_failed";
      }
    }
  }

  private final SealedData encryptWithRecovery(String alias, File serviceDir, byte[] plain, byte[] aad) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    try {
      SecretKey key = getOrCreateKey(alias, serviceDir);
      return seal(key, plain, aad);
    }catch (UnrecoverableEntryException | InvalidKeyException ignored) {
      resetServiceKey(alias, serviceDir);
      SecretKey fresh = generateKey(alias);
      return seal(fresh, plain, aad);
    }
  }

  private final File entryFile(Context context, String service, String account) throws NoSuchAlgorithmException {
    String str = service + '\u0000' + account;
    String hash = sha256Hex(str);
    String str2 = Strings.appendAll(new StringBuilder(), hash, ".enc");
    return new File(serviceDir(context, service), str2);
  }

  private final SecretKey generateKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
    KeyGenParameterSpec spec = ((new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)).setBlockModes(new String[] { KeyProperties.BLOCK_MODE_GCM })).setEncryptionPaddings(new String[] { KeyProperties.ENCRYPTION_PADDING_NONE }).setKeySize(256).setRandomizedEncryptionRequired(true).setUserAuthenticationRequired(false).build();
    generator.init(spec);
    SecretKey key = generator.generateKey();
    return key;
  }

  public static final String get(Context context, String service, String account) {
    synchronized (lock) {
      try {
        File entry = INSTANCE.entryFile(context, service, account);
        if (!entry.exists()) return "N";
        byte[] stored = FileIo.readBytes(entry);
        int headerLen = MAGIC.length + 2;
        if (stored.length < headerLen) return "E:corrupt_entry";
        for (int i = 0, len = MAGIC.length; i < len; ++i) {
          if (stored[i] != MAGIC[i]) return "E:corrupt_entry";
        }
        if (stored[MAGIC.length] != FORMAT_VERSION) return "E:corrupt_entry";
        int off = MAGIC.length + 1;
        int ivLen = stored[off] & 255;
        if (ivLen < 12 || ivLen > 32) return "E:corrupt_entry";
        int offset = headerLen;
        int end = ivLen + offset;
        if (stored.length < end + 16) return "E:corrupt_entry";
        byte[] iv = Arrays.copyOfRange(stored, offset, end);
        byte[] ciphertext = Arrays.copyOfRange(stored, end, stored.length);
        String alias = INSTANCE.serviceAlias(service);
        File serviceDir = INSTANCE.serviceDir(context, service);
        SecretKey key = INSTANCE.loadExistingKey(alias);
        if (key == null) {
          INSTANCE.purgeEncryptedEntries(serviceDir);
          return "N";
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BITS, iv);
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] aad = INSTANCE.aadBytes(service, account);
        cipher.updateAAD(aad);
        byte[] plain = cipher.doFinal(ciphertext);
        return "V:" + new String(Objects.requireNonNull(plain), Charsets.UTF_8);
      }catch (KeyPermanentlyInvalidatedException ignored) {
        return "E:key_invalidated";
      }catch (UnrecoverableEntryException | InvalidKeyException ignored) {
        return "E:key_invalidated";
      }catch (AEADBadTagException ignored) {
        return "E:cipher_failed";
      }catch (IOException ignored) {
        return "E:io_failed";
      }catch (Throwable t) {
        return "E:keystore_unavailable";
      }
    }
  }

  private final SecretKey getOrCreateKey(String alias, File serviceDir) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
    SecretKey existing = loadExistingKey(alias);
    if (existing != null) return existing;
    purgeEncryptedEntries(serviceDir);
    SecretKey fresh = generateKey(alias);
    return fresh;
  }

  private final SecretKey loadExistingKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
    KeyStore store = KeyStore.getInstance(ANDROID_KEYSTORE);
    store.load(null);
    Key key = store.getKey(alias, null);
    return key instanceof SecretKey? (SecretKey)key : null;
  }

  private final void purgeEncryptedEntries(File serviceDir) {
    String name;
    File[] filesArr = serviceDir.listFiles();
    if (filesArr == null) return;
    for (File file2 : filesArr) {
      if (file2.isFile()) {
        name = file2.getName();
        if (name.endsWith(".enc")) file2.delete();
      }
    }
  }

  private final void resetServiceKey(String alias, File serviceDir) {
    try {
      KeyStore store = KeyStore.getInstance(ANDROID_KEYSTORE);
      store.load(null);
      if (store.containsAlias(alias)) store.deleteEntry(alias);
    }catch (Throwable t) {
      //  Best effort only: reset must still scrub stale ciphertext files.
    }
    purgeEncryptedEntries(serviceDir);
  }

  private final SealedData seal(SecretKey key, byte[] plain, byte[] aad) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    cipher.updateAAD(aad);
    byte[] ciphertext = cipher.doFinal(plain);
    return new SealedData(cipher.getIV(), ciphertext);
  }

  private final String serviceAlias(String service) throws NoSuchAlgorithmException {
    String hash = sha256Hex(service);
    return "kalem.keystore.v1.".concat(hash.substring(0, 32));
  }

  private final File serviceDir(Context context, String service) throws NoSuchAlgorithmException {
    String hash = sha256Hex(service);
    File root = new File(context.getFilesDir(), "kalem-keystore");
    return new File(root, hash.substring(0, 32));
  }

  public static final String set(Context context, String service, String account, String secret) {
    synchronized (lock) {
      try {
        String alias = INSTANCE.serviceAlias(service);
        File serviceDir = INSTANCE.serviceDir(context, service);
        if (!serviceDir.exists() && !serviceDir.mkdirs() && !serviceDir.exists()) return "E:io_failed";
        byte[] plain = secret.getBytes(Charsets.UTF_8);
        byte[] aad = INSTANCE.aadBytes(service, account);
        SealedData encrypted = INSTANCE.encryptWithRecovery(alias, serviceDir, plain, aad);
        byte[] iv = encrypted.first;
        byte[] ciphertext = encrypted.second;
        //  Validate IV length stays inside the parser's accepted range.
        int ivLen = iv.length;
        if (ivLen < 12 || ivLen > 32) return "E:cipher_failed";
        File destination = INSTANCE.entryFile(context, service, account);
        byte[] out = new byte[MAGIC.length + 2 + iv.length + ciphertext.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        out[MAGIC.length] = FORMAT_VERSION;
        out[MAGIC.length + 1] = (byte)iv.length;
        System.arraycopy(iv, 0, out, MAGIC.length + 2, iv.length);
        System.arraycopy(ciphertext, 0, out, MAGIC.length + 2 + iv.length, ciphertext.length);
        INSTANCE.writeAtomic(destination, out);
        return "OK";
      }catch (IOException ignored) {
        return "E:io_failed";
      }catch (Throwable t) {
        return "E:keystore_unavailable";
      }
    }
  }

  private final String sha256Hex(String input) throws NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    byte[] bytes = input.getBytes(Charsets.UTF_8);
    byte[] hash = digest.digest(bytes);
    StringBuilder out = new StringBuilder(hash.length * 2);
    for (int i = 0; i < hash.length; i = i + 1) {
      byte b = hash[i];
      int i2 = (b & 255) >>> 4;
      out.append(HEX.charAt(i2));
      out.append(HEX.charAt(b & 15));
    }
    return out.toString();
  }

  private final void writeAtomic(File destination, byte[] bytes) throws IOException {
    File temporary;
    File parentDirectory = destination.getParentFile();
    if (parentDirectory == null) {
      throw new IOException("missing parent directory");
    } else {
      temporary = new File(parentDirectory, destination.getName() + ".tmp." + UUID.randomUUID());
      try {
        FileOutputStream stream = new FileOutputStream(temporary);
          try {
            FileOutputStream output = stream;
            output.write(bytes);
            output.flush();
            output.getFD().sync();
          }
          catch (Throwable failure) {
            Closeables.closeFinally(stream, failure);
            throw failure;
          }
          stream.close();
        try {
          Files.move(temporary.toPath(), destination.toPath(), new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE });
        }catch (Throwable ignored) {
          Files.move(temporary.toPath(), destination.toPath(), new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING });
        }
      }finally {
        if (temporary.exists()) temporary.delete();
      }
    }
  }

  public static final KalemKeystore INSTANCE = new KalemKeystore();
}
