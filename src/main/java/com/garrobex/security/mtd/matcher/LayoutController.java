/*
 * Implements Resolver as a lazily created singleton that turns a caller's token into a status
 * string. configure stores four ints. Each resolve method packs those ints with the token and a
 * fixed OffsetCalc mode, then hands the OffsetCalc to a probe: RootProbe for file and exec checks,
 * OverrideChecker for map-based overrides, and FallbackProbe for the fallback. resolveWithPatterns
 * instead compiles byte-array patterns into ProbeRules and runs AppMatcher over the installed
 * applications. The constructor also builds a GDCommonInterface peer around this object, so
 * getInstance throws when that peer cannot be created.
 */
package com.garrobex.security.mtd.matcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garrobex.security.mtd.context.AppContextProvider;
import com.solmetro.gd.ndkproxy.GDCommonInterface;
import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class LayoutController
        implements Resolver {
    /**
     * Created on the first getInstance call; if the constructor throws, it stays null and the next
     * call tries again.
     */
    private static LayoutController instance;
    private ProbeLabels config;
    /**
     * The four ints set by configure stay 0 until configure runs. Every OffsetCalc built here
     * copies them in the order first, second, third, fourth.
     */
    private int second;
    private int first;
    private GDCommonInterface peer;
    private int fourth;
    private int third;

    public static LayoutController getInstance() throws Exception {
        if (instance == null) {
            instance = new LayoutController();
        }
        return instance;
    }

    @Override
    public final String resolve(long token) {
        // Mode second decides which stored int formatDifference subtracts from the token for each
        // slot.
        int mode = OffsetCalc.Mode.second;
        int set = this.first;
        int target = this.second;
        int entry = this.third;
        int value = this.fourth;
        long key = token;
        OffsetCalc control = new OffsetCalc(mode, set, target, entry, value, key);
        RootProbe probe = RootProbe.getInstance();
        String status = probe.getFileStatus(control);
        return status;
    }

    @Override
    public final String resolveFromPatterns(byte[][] patterns, long token) {
        // Mode fourth is the mode used with RootProbe's exec check.
        int mode = OffsetCalc.Mode.fourth;
        int set = this.first;
        int target = this.second;
        int entry = this.third;
        int value = this.fourth;
        long key = token;
        OffsetCalc control = new OffsetCalc(mode, set, target, entry, value, key);
        RootProbe probe = RootProbe.getInstance();
        String status = probe.getExecStatus(patterns, control);
        return status;
    }

    @Override
    public final String resolveFromMap(Map<String, Map<String, String>> overrides, long token) {
        // Mode third goes to OverrideChecker, which formats slot fourth when no key matched and
        // slot first otherwise.
        int mode = OffsetCalc.Mode.third;
        int set = this.first;
        int target = this.second;
        int entry = this.third;
        int value = this.fourth;
        long key = token;
        OffsetCalc control = new OffsetCalc(mode, set, target, entry, value, key);
        OverrideChecker checker = OverrideChecker.getInstance();
        String status = checker.check(overrides, control);
        return status;
    }

    @Override
    public final String resolveFallback(long token) {
        // Uses the same mode as resolve, but asks FallbackProbe instead of RootProbe.
        FallbackProbe provider = FallbackProbe.getInstance();
        int mode = OffsetCalc.Mode.second;
        int set = this.first;
        int target = this.second;
        int entry = this.third;
        int value = this.fourth;
        long key = token;
        OffsetCalc control = new OffsetCalc(mode, set, target, entry, value, key);
        String status = provider.getStatus(control);
        return status;
    }

    @Override
    public final String resolveWithPatterns(byte patterns[][], byte[][] filters, long token) {
        // Each entry of patterns becomes one name rule named after its decoded text, and each
        // entry of filters becomes one path rule. The bytes are decoded with the platform default
        // charset.
        GDLog.DBGPRINTF(19, "CustomUIControl::mapUIFields\n");
        List<StatusReport> results = new ArrayList();
        List<ProbeRule> rules = new ArrayList();
        if (patterns != null) {
            for (int i = 0; i < patterns.length; i++) {
                List<Pattern> entryPatterns = new ArrayList();
                byte[] item = patterns[i];
                String desc = new String(item);
                // An invalid expression yields null and leaves the rule with an empty pattern
                // list, which can never match, instead of failing the whole call.
                Pattern pattern = compilePattern(desc);
                if (pattern != null) {
                    entryPatterns.add(pattern);
                }
                ProbeRule checker = new ProbeRule(config, ProbeRule.KIND_NAME);
                checker.setExcludePatterns(entryPatterns);
                checker.setName(desc);
                rules.add(checker);
            }
        }
        List<ProbeRule> filterRules = new ArrayList();
        if (filters != null) {
            for (int j = 0; j < filters.length; j++) {
                List<Pattern> filterPatterns = new ArrayList();
                byte[] filter = filters[j];
                String filterStr = new String(filter);
                Pattern pattern = compilePattern(filterStr);
                if (pattern != null) {
                    filterPatterns.add(pattern);
                }
                ProbeRule matcher = new ProbeRule(config, ProbeRule.KIND_PATH);
                matcher.setExcludePatterns(filterPatterns);
                filterRules.add(matcher);
            }
        }
        // baseline is the packageName that AppMatcher compares with each app's uid text.
        String baseline = GDLangInterface.odwpg("");
        List<ApplicationInfo> apps = installedApps(AppContextProvider.getInstance().getContext());
        // One OffsetCalc in mode first is shared by the reports of all apps.
        OffsetCalc control = new OffsetCalc(OffsetCalc.Mode.first, this.first, this.second, this.third, this.fourth, token);
        if (apps != null) {
            StatusReport latest = null;
            // Unflagged apps are skipped, and the first flagged app returns its message
            // immediately.
            for (ApplicationInfo app : apps) {
                latest = AppMatcher.match(control, baseline, rules, filterRules, app);
                if (!latest.isFlagged()) {
                    continue;
                }
                results.add(latest);
                if (latest.isFlagged()) {
                    GDLog.DBGPRINTF(14, "CustomUIControl::refresh " + latest.getPathHint() + "\n");
                    return latest.getMessage();
                }
                break;
            }
            // Reached when no app was flagged; the message comes from the last app's unflagged
            // report.
            return latest.getMessage();
        } else {
            // A null application list gives an empty string.
            return "";
        }
    }

    @Override
    public final void configure(int w1, int w2, int w3, int w4) {
        this.first = w1;
        this.second = w2;
        this.third = w3;
        this.fourth = w4;
    }

    /**
     * Any failure while building the native peer is wrapped in a checked Exception, which
     * getInstance passes on to its caller.
     */
    private LayoutController() throws Exception {
        GDLog.DBGPRINTF(16, "CustomUIControl::Init\n");
        this.config = new ProbeLabels();

        try {
            peer = new GDCommonInterface(LayoutController.this);
        } catch (Exception e) {
            throw new Exception("Cannot initialize C++ peer", e);
        }
    }

    /**
     * Compiles case-insensitively and returns null for any expression that fails to compile,
     * instead of throwing.
     */
    private static Pattern compilePattern(String expr) {
        Pattern result = null;
        try {
            result = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Flags 0 asks the PackageManager for the default metadata of each installed application.
     */
    private static List<ApplicationInfo> installedApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        return apps;
    }
}
