/*
 * Builds and parses inter-device address strings. A generic address starts with !!GDWEAR!!, and a
 * node-specific one puts a node id between the NODE_S!! and NODE_E!! markers before the package
 * name.
 */
package com.solmetro.gt.interdevice_icc;

public class InterDeviceUtils {
    public static boolean isInterDeviceAddress(String address) {
        return isGDWearAddress(address);
    }

    private static boolean isGDWearAddress(String address) {
        if (address == null) {
            return false;
        } else if (address.startsWith("!!GDWEAR!!")) {
            return true;
        }
        return false;
    }

    /**
     * Checks only that both markers appear somewhere, not their order and not the prefix.
     */
    public static boolean isSpecificNodeGDWearAddress(String address) {
        if (address == null) {
            return false;
        } else
            return ((address.contains("NODE_S!!")) && (address.contains("NODE_E!!")));
    }

    /**
     * An existing node address has its node id replaced, so !!GDWEAR!!NODE_S!!aNODE_E!!pkg with
     * node b gives !!GDWEAR!!NODE_S!!bNODE_E!!pkg. Otherwise one prefix is stripped, if present,
     * and added again.
     */
    public static String createSpecificNodeGDWearAddress(String packageName, String nodeID) {
        String result;
        if (isSpecificNodeGDWearAddress(packageName)) {
            result = "!!GDWEAR!!" + "NODE_S!!" + nodeID + "NODE_E!!"
                    + packageName.substring(packageName.indexOf("NODE_E!!") + "NODE_E!!".length());
        } else {
            String cleanPackageName = packageName.startsWith("!!GDWEAR!!") ? packageName.substring("!!GDWEAR!!".length()) : packageName;
            result = "!!GDWEAR!!" + "NODE_S!!" + nodeID + "NODE_E!!" + cleanPackageName;
        }
        return result;
    }

    /**
     * Returns the text after NODE_E!!. Without that marker indexOf gives -1, so the first seven
     * characters are dropped.
     */
    public static String createGenericAddress(String packageName) {
        return packageName.substring(packageName.indexOf("NODE_E!!") + "NODE_E!!".length());
    }

    /**
     * Returns the text between the markers, so ...NODE_S!!abcNODE_E!!pkg gives abc, or null if
     * either marker is missing.
     */
    public static String getNodeID(String address) {
        if (!(isSpecificNodeGDWearAddress(address))) {
            return null;
        }
        return (address.substring(address.indexOf("NODE_S!!") + "NODE_S!!".length(), address.indexOf("NODE_E!!")));
    }
}
