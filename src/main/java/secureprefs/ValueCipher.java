/*
 * Two-way string transform keyed by preference name; read treats a ValidationException as an
 * unreadable value.
 */
package secureprefs;

import com.talsarel.billing.util.ValidationException;

public interface ValueCipher {

    String encrypt(String value, String key);

    String decrypt(String value, String key) throws ValidationException;
}
