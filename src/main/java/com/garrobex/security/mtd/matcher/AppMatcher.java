/*
 * Decides whether one installed application should be reported and returns a StatusReport built
 * from the shared OffsetCalc. The uid is checked first. Then the process name is tested against
 * each rule of the first list, then the source directory against each rule of the second list, and
 * the scan stops at the first hit. A hit puts the rule's name, value and matched text into the
 * report. With no hit, or a null application, the report is built from the OffsetCalc alone.
 */
package com.garrobex.security.mtd.matcher;

import android.content.pm.ApplicationInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppMatcher {
    public static StatusReport match(OffsetCalc offsetCalc, String packageName,
                                     List<ProbeRule> namePatterns, List<ProbeRule> filterPatterns,
                                     ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return new StatusReport(offsetCalc);
        }

        StatusReport triggered = null;

        // packageName is compared with the uid written as decimal text, so it can only hit when it
        // holds digits. A uid of 0 hits before any rule is looked at.
        if (packageName.equals(String.valueOf(applicationInfo.uid)) || "0".equals(String.valueOf(applicationInfo.uid))) {
            triggered = new StatusReport(offsetCalc, true, "0", applicationInfo.sourceDir + "LLMMNN", "0");
            return triggered;
        }

        // Only the first pattern that finds a match anywhere in the process name counts. Null
        // pattern lists and null patterns are skipped rather than failing.
        for (ProbeRule probeRule : namePatterns) {
            List<Pattern> patterns = probeRule.getExcludePatterns();
            if (patterns != null) {
                for (Pattern pattern : patterns) {
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(applicationInfo.processName);
                        if (matcher.find()) {
                            triggered = new StatusReport(offsetCalc, true,
                                    probeRule.getName(), probeRule.getValue(), matcher.group());
                            return triggered;
                        }
                    }
                }
            }
        }

        // Same scan as above, but against the APK source directory, and only reached when no
        // process-name rule matched.
        for (ProbeRule probeRule : filterPatterns) {
            List<Pattern> patterns = probeRule.getExcludePatterns();
            if (patterns != null) {
                for (Pattern pattern : patterns) {
                    if (pattern != null) {
                        Matcher matcher = pattern.matcher(applicationInfo.sourceDir);
                        if (matcher.find()) {
                            triggered = new StatusReport(offsetCalc, true,
                                    probeRule.getName(), probeRule.getValue(), matcher.group());
                            return triggered;
                        }
                    }
                }
            }
        }

        // Reached when no rule of either list found anything.
        triggered = new StatusReport(offsetCalc);
        return triggered;
    }
}
