/*
 * Holds a success flag and a message nested in SpData, beside the inherited header and error
 * fields.
 */
package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

public class SubmitSupportTicketEntity extends BaseWebEntity {

    public static class SpData {
        public boolean isSuccess;
        public String message;
    }

    public SpData spData;
}
