package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.model.SPDataChange;

import java.io.Serializable;
import java.util.List;

/**
 * The "spHeader" object of every server reply: whether the call succeeded, its errors, the session
 * state (status, authLevel, csrf), the signed-in user and the server-side changes since the last
 * change id the client sent.
 */
public class PCHeader implements Serializable {

    public boolean success;
    public List<PCError> errors;
    public String status;
    public String authLevel;
    public String csrf;
    public String username;
    public String userGuid;
    public String userStage;
    public Long personId;
    public Boolean isDelegate;
    public ParticipantContext participantContext;
    public String DEVICE_FSO;
    public List<SPDataChange> SP_DATA_CHANGES;

    public PCHeader() {
    }

    /**
     * The plan sponsor context of the signed-in participant.
     */
    public static class ParticipantContext implements Serializable {
        public String sponsorAcCuCode;
    }
}
