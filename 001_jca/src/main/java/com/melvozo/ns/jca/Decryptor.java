/*
 * Runs the same load-and-process steps as Encryptor, but its executeCrypt override sends the data
 * through the engine's decrypt call instead.
 */
package com.melvozo.ns.jca;

import com.dstsystems.awd.IAWDEncryption;

class Decryptor extends Encryptor {

	/**
	 * @param encryptionDef
	 * @param loggable
	 * @return
	 */
	protected IAWDEncryption.EncryptionObjDef executeCrypt(IAWDEncryption.EncryptionObjDef encryptionDef, boolean loggable) throws Exception {
		return jawdEncryption.awdDecryptData(encryptionDef, loggable);
	}
	
	
}
