/*
 * Stores string preferences encrypted by a ValueCipher. Writes collect in one lazily opened editor
 * and reach storage only when flush commits them, while reads decrypt directly from
 * SharedPreferences.
 */
package secureprefs;

import android.content.SharedPreferences;

import com.talsarel.billing.util.ValidationException;

public class EncryptedPreferences {

    private final SharedPreferences prefs;
    private final ValueCipher cipher;

    /**
     * Null until the first write; flush commits it and resets it to null.
     */
    private SharedPreferences.Editor editor;

    public EncryptedPreferences(SharedPreferences prefs, ValueCipher cipher) {
        this.prefs = prefs;
        this.cipher = cipher;
        editor = null;
    }

    public void flush() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /**
     * Returns default_ when the key is missing or decryption throws ValidationException. Unflushed
     * writes are not visible here, because SharedPreferences applies editor changes only when they
     * are committed.
     */
    public String read(String key, String default_) {
        String value = prefs.getString(key, null);
        if (value != null) {
            try {
                return cipher.decrypt(value, key);
            } catch (ValidationException e) {
            }
        }
        return default_;
    }

    public void write(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }

        // The preference name is the cipher's second argument here and in read.
        String encryptedValue = cipher.encrypt(value, key);
        editor.putString(key, encryptedValue);
    }
}
