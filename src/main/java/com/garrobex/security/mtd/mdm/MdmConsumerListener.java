/*
 * Receives the outcome of one MDM status check started by MdmConsumer.
 */
package com.garrobex.security.mtd.mdm;

public interface MdmConsumerListener 
{
    void onResult( boolean statusverified, int checkedCert, boolean exception, String errorReason );
}
