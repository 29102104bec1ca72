/*
 * Plain data holder whose public string fields stay null until a caller assigns them; nothing here
 * checks their values.
 */
package com.solmetro.gt.icc;

public final class IccIntentInfo
{
    public String targetAppId;
    public String senderPackage;
    public String senderActivity;
    public String scheme;
    public String version;
    public String senderNode;
}
