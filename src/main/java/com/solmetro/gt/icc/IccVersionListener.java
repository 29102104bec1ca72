/*
 * A single callback that delivers the IccVersion chosen for ICC communication.
 */
package com.solmetro.gt.icc;

public interface IccVersionListener
{
    /**
     * Callback on ICC version communication.
     * 
     * @param version Result of supported version calculation.
     */
    void onVersion(IccVersion version);
}
