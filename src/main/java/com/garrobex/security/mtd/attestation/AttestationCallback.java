/*
 * Base for attestation handlers: subclasses implement attest, and setObserver ignores its
 * argument.
 */
package com.garrobex.security.mtd.attestation;

public abstract class AttestationCallback
{

    public void setObserver(Observer2 observer) { /* do nothing */ }

    public abstract void attest(String type);
    public interface Observer2 {   }
}
