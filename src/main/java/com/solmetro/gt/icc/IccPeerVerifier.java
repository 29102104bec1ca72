/*
 * Decides from six strings whether a peer is accepted.
 */
package com.solmetro.gt.icc;

public interface IccPeerVerifier {
   boolean verifyPeer(String componentActivity, String componentPackage, String appId, String stringKeys, String componentService, String stringValues);
}
