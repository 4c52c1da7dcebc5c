/*
 * Stand-in for the outside encryption interface that the adapter's Encryptor and Decryptor call.
 * Only the members the adapter uses; JAWDEncryption (default package) implements it.
 */
package com.dstsystems.awd;

public interface IAWDEncryption {

    EncryptionObjDef awdEncryptData(EncryptionObjDef data, boolean loggable) throws Exception;

    EncryptionObjDef awdDecryptData(EncryptionObjDef data, boolean loggable) throws Exception;

    /**
     * The bytes handed to and returned from the encryption.
     */
    class EncryptionObjDef {
        private final byte[] data;

        public EncryptionObjDef(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
