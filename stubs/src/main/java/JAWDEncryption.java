/*
 * Stand-in for the outside encryption class that the adapter's Encryptor loads by name. It
 * encrypts for real with AES (CBC, a random IV before the cipher text) and gives Base64 text, so
 * that the adapter's String round trip keeps it intact. The key comes from the system property
 * awd.encryption.key, both ends of the wire sharing it; without it a built-in demo key is used.
 */
import com.dstsystems.awd.IAWDEncryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JAWDEncryption implements IAWDEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public JAWDEncryption() throws Exception {
        String secret = System.getProperty("awd.encryption.key", "awd-stand-in-demo-key");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public EncryptionObjDef awdEncryptData(EncryptionObjDef data, boolean loggable) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(data.getData());
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
        return new EncryptionObjDef(Base64.getEncoder().encode(message));
    }

    public EncryptionObjDef awdDecryptData(EncryptionObjDef data, boolean loggable) throws Exception {
        byte[] message = Base64.getDecoder().decode(data.getData());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(message, 0, IV_LENGTH));
        return new EncryptionObjDef(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH));
    }
}
