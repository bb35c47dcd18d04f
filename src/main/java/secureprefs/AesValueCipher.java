/*
 * Encrypts stored string values with AES in CBC mode with PKCS5 padding and returns them
 * Base64-encoded. The key is derived once per instance by PBKDF2 with HMAC-SHA1 over appId
 * followed by deviceId, the given salt, 1024 iterations and 256 bits. encrypt puts the entry's key
 * name in front of the value before encrypting, and decrypt demands and strips that prefix. A
 * value moved to another entry name, or written under other derivation inputs, is therefore
 * rejected with ValidationException.
 */
package secureprefs;

import com.talsarel.billing.util.ValidationException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encoding of stored values with a key derived from the salt, the application id and the
 * device id, so a value only decodes on the device and for the key it was written under.
 */
public class AesValueCipher implements ValueCipher {
    private static final byte[] IV = new byte[16];
    private final SecretKey key;

    public AesValueCipher(byte[] salt, String appId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((appId + deviceId).toCharArray(), salt, 1024, 256);
            key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            // A missing key derivation algorithm surfaces as an unchecked exception from the
            // constructor.
            throw new RuntimeException("No key derivation available", e);
        }
    }

    /**
     * Builds a new Cipher for each call, so encrypt and decrypt share no cipher state between
     * calls.
     */
    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(IV));
        return cipher;
    }

    @Override
    public String encrypt(String value, String key) {
        try {
            // For value "555" under key "preminum" the encrypted plaintext is "preminum555".
            byte[] plain = (key + value).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String decrypt(String value, String key) throws ValidationException {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value));
            String text = new String(plain, StandardCharsets.UTF_8);
            if (!text.startsWith(key))
                throw new ValidationException("Header not found (invalid data or key): " + value);
            // Stripping the prefix turns "preminum555" back into "555".
            return text.substring(key.length());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ValidationException(e.getMessage() + ": " + value);
        }
    }
}
