/*
 * Describes a login result: whether sign-in succeeded automatically, whether a client agreement is
 * still needed, and the user's credentials in two forms.
 */
package com.bridezo.pcapandroid.core.net.entity;

import com.bridezo.pcapandroid.core.model.UserCredential;

import java.io.Serializable;
import java.util.List;

public class LoginEntity extends BaseWebEntity implements Serializable {
    public PCLoginData spData;

    /**
     * A non-static inner class, so each instance is tied to an enclosing LoginEntity.
     */
    public class PCLoginData implements Serializable {
        public boolean autoSuccess;
        public boolean needsClientAgreement;

        public List<String> credentials;

        /**
         * All UserCredentials associated to the user.
         */
        public List<UserCredential> allCredentials;
    }
}
