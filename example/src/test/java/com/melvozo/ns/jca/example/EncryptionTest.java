/*
 * Checks both sides of Encrypt=true. An encrypting EIS receives a request without the plaintext,
 * and its reply decodes to plain XML. The base class's non-encrypting EIS sends a reply that can't
 * be decrypted, and send then gives null.
 */
package com.melvozo.ns.jca.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melvozo.ns.jca.ip.AWDManagedConnectionFactory_IP;

import org.junit.jupiter.api.Test;

import standin.StandInEIS;

/**
 * Encryption on the wire: Encrypt=true against the stand-in in encrypt mode.
 */
class EncryptionTest extends EisTestBase {

    @Test
    void requestsGoEncryptedAndRepliesComeBackPlain() throws Exception {
        // A second EIS, in encrypt mode and on free ports. It is stopped in finally because the
        // base class stops only its own.
        StandInEIS encrypting = new StandInEIS(0, 0, true);
        try {
            AWDManagedConnectionFactory_IP mcf = ipFactory(encrypting.getTcpPort());
            mcf.setEncrypt(Boolean.TRUE);

            assertEquals("<response><a>secret</a></response>", send(AdapterHost.deploy(mcf), "<a>secret</a>"));
            // The first request the EIS received must not contain the word in clear text.
            assertFalse(encrypting.getReceived().get(0).contains("secret"));
        } finally {
            encrypting.stop();
        }
    }

    @Test
    void aReplyThatCannotBeDecryptedGivesNoReply() throws Exception {
        AWDManagedConnectionFactory_IP mcf = ipFactory(eis.getTcpPort());
        mcf.setEncrypt(Boolean.TRUE);

        assertNull(send(AdapterHost.deploy(mcf), "<a>secret</a>"));
    }
}
