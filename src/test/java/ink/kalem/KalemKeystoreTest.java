/*
 * Robolectric tests of KalemKeystore's set, get and delete against the in-memory
 * AndroidKeyStoreProvider. Results are status strings: OK, V: with the secret, N when absent, and
 * E: with an error code. Entries are files one directory below filesDir/kalem-keystore.
 */
package ink.kalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.KeyStore;
import java.security.Security;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class KalemKeystoreTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public final void installKeyStore() {
    // Added before and removed after each test so that KeyStore lookups by the AndroidKeyStore
    // name reach the in-memory provider.
    Security.addProvider(new AndroidKeyStoreProvider());
  }

  @After
  public final void removeKeyStore() {
    Security.removeProvider("AndroidKeyStore");
  }

  private final File onlyEntry() {
    File root = new File(context.getFilesDir(), "kalem-keystore");
    // Takes the first listed subdirectory and requires exactly one file in it, so it fits a test
    // that has set one secret.
    File[] entries = root.listFiles()[0].listFiles();
    assertEquals(1, entries.length);
    return entries[0];
  }

  @Test
  public final void secretsRoundTripPerAccountAndDelete() {
    assertEquals("OK", KalemKeystore.set(context, "mail", "ann", "s3cret"));
    assertEquals("OK", KalemKeystore.set(context, "mail", "bob", "other"));
    assertEquals("V:s3cret", KalemKeystore.get(context, "mail", "ann"));
    assertEquals("V:other", KalemKeystore.get(context, "mail", "bob"));
    // Deleting one account leaves the other account of the same service readable.
    assertEquals("OK", KalemKeystore.delete(context, "mail", "ann"));
    assertEquals("N", KalemKeystore.get(context, "mail", "ann"));
    assertEquals("V:other", KalemKeystore.get(context, "mail", "bob"));
  }

  @Test
  public final void damagedEntriesAreReported() throws Exception {
    KalemKeystore.set(context, "mail", "ann", "s3cret");
    File entry = onlyEntry();
    try (RandomAccessFile file = new RandomAccessFile(entry, "rw")) {
      file.seek(file.length() - 1);
      int last = file.read();
      file.seek(file.length() - 1);
      // Flipping the low bit of the last byte keeps the length but makes decryption fail, reported
      // as cipher_failed.
      file.write(last ^ 1);
    }
    assertEquals("E:cipher_failed", KalemKeystore.get(context, "mail", "ann"));
    try (RandomAccessFile file = new RandomAccessFile(entry, "rw")) {
      // Cut to 20 bytes, the entry gives a different code, corrupt_entry.
      file.setLength(20);
    }
    assertEquals("E:corrupt_entry", KalemKeystore.get(context, "mail", "ann"));
  }

  @Test
  public final void lostKeyPurgesTheServiceEntries() throws Exception {
    KalemKeystore.set(context, "mail", "ann", "s3cret");
    File entry = onlyEntry();
    KeyStore store = KeyStore.getInstance("AndroidKeyStore");
    store.load(null);
    // Deleting every alias mimics a lost key; get then answers N and removes the service's entry
    // file.
    for (String alias : Collections.list(store.aliases())) {
      store.deleteEntry(alias);
    }
    assertEquals("N", KalemKeystore.get(context, "mail", "ann"));
    assertFalse(entry.exists());
  }
}
