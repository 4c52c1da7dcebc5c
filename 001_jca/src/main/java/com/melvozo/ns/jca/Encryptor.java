/*
 * Runs text or bytes through an encryption engine that execute(byte[]) loads by the class name
 * "JAWDEncryption" on first use. The String form turns the text into bytes, runs the byte form,
 * and builds a String from the result, rethrowing any failure as ResourceException. The byte form
 * calls executeCrypt, which encrypts here; Decryptor overrides it to decrypt.
 */
package com.melvozo.ns.jca;

import com.melvozo.logging.AWDLevel;
import com.dstsystems.awd.IAWDEncryption;

import javax.resource.ResourceException;

class Encryptor extends Loggable {
    
	/**
	 * This starts null and is created on the first execute(byte[]) call, after which this instance
	 * keeps reusing it.
	 */
	protected IAWDEncryption jawdEncryption = null;
	
	/**
	 * @param encryptionDef
	 * @param loggable
	 * @return
	 */
	protected IAWDEncryption.EncryptionObjDef executeCrypt(IAWDEncryption.EncryptionObjDef encryptionDef, boolean loggable) throws Exception {
		return jawdEncryption.awdEncryptData(encryptionDef, loggable);
	}
	
	/**
	 * Processes a string; a failure is thrown on as a ResourceException.
	 * @param inputData
	 * @return
	 */
	public String execute(String inputData) throws ResourceException {
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING",new Object[]{inputData}));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"ENTERING"));
		}
		String result = "";
		try {
			// getBytes and new String both use the platform default charset. A null input throws
			// NullPointerException here, which the catch below wraps.
			byte[] inputBytes = inputData.getBytes();
			byte[] outputBytes = execute(inputBytes);
			result = new String(outputBytes);
		} catch (Exception e) {
			if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
				getLogger().log(new JCALogRecord(this,e));
			}
			// Every failure, including engine and class-loading errors, reaches the caller as a
			// ResourceException with the original exception as its cause.
			throw new ResourceException(e);
		}
		if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_DATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING",new Object[]{inputData}));
		}
		else if (isLoggable(AWDLevel.AWD_MAJOR_METHOD_NODATA)) {
			getLogger().log(new JCALogRecord(this,"EXITING"));
		}
		return result;
	}

	/**
	 * @param inputData
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws Exception
	 */
	public byte[] execute(byte[] inputData) throws InstantiationException,
		IllegalAccessException,
		ClassNotFoundException,
		Exception {
		if(jawdEncryption == null) {
			// The class is looked up by this unqualified name and created through its no-argument
			// constructor.
			jawdEncryption = (IAWDEncryption)Class.forName("JAWDEncryption").newInstance();
		}
		// The engine receives this flag, so its own logging follows this class's AWD_ALL_METHODS
		// level.
		boolean loggable = isLoggable(AWDLevel.AWD_ALL_METHODS);
		return executeCrypt(new IAWDEncryption.EncryptionObjDef(inputData),loggable).getData();
	}

}
