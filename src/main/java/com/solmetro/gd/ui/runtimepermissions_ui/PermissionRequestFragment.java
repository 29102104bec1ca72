/*
 * Lists the requested permissions with their labels in numbered rows and asks the system for them
 * when the user taps Allow. onCreateView reads the names from the PERMISSIONS_KEY argument and
 * loads localized strings into static fields. It then fills the template text with the app name
 * and with singular or plural words, and sets the buttons through updateButtonState. The system's
 * answer is split into granted names, which go to PermissionManager, and the activity finishes
 * only if all were granted. If some were refused and the system would show no rationale for any
 * requested permission, the Allow button switches to opening app settings and Deny is disabled.
 */
package com.solmetro.gd.ui.runtimepermissions_ui;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.security.mtd.runtimepermission.PermissionManager;
import com.solmetro.gd.R;
import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.utils.GDLocalizer;

import java.util.ArrayList;
import java.util.Locale;

public final class PermissionRequestFragment extends ListFragment implements
        View.OnClickListener {

    /**
     * onRequestPermissionsResult matches this request code and ignores results that carry any
     * other code.
     */
    private static final int PERMISSIONS_REQUEST_ID = 1001;

    public static final String TAG = "gdruntime_permission_fragment";

    public static final String PERMISSIONS_KEY = "req_permission";
    
    private ArrayList<String> requestedPermissions;
    
    /**
     * Set once the user has refused and no rationale remains. It makes the OK button open app
     * settings, and it survives recreation through the saved state.
     */
    private boolean deniedFlag = false;

    private TextView bodyPart2Text;
    private Button okButton, cancelButton;

    /**
     * Guards updateButtonState so the settings paragraph is appended to bodyPart2Text once per
     * view.
     */
    private boolean goToSettingsUpdated;

    /**
     * These static strings are reloaded from GDLocalizer on each onCreateView and are shared by
     * every instance.
     */
    private static String phonePermissionText;

    private static String introText;
    
    private static String introParagraph2;
    
    private static String gotoSettingsText;
    
    private static String singularPermission;
    
    private static String pluralPermission;

    private static String pluralPermission2;

    private static String singularPermission2;

    private static String pluralThese;

    private static String singularThis;
    
    private static String headingText;
    
    private ArrayList<String> permissionLabels;
    
    private boolean multiplePermissions = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        GDLog.log(16,
                "GDRuntimePermissionsRequestFragment: onCreateView\n");
        View view = inflater.inflate(
                R.layout.bbd_runtimepermissions_introfragment, parent, false);
        
        // The fragment must be created with a PERMISSIONS_KEY argument, as startPermissionRequest
        // does when it adds it.
        requestedPermissions =
                getArguments().getStringArrayList(PERMISSIONS_KEY);
        
        // The retained instance keeps the request list and deniedFlag across configuration
        // changes.
        setRetainInstance(true);
        
        loadStrings();
        
        applyHeaderTheme(view);
        
        TextView headerTitle =
                (TextView) view.findViewById(R.id.gd_header_base_title_text);
        
        headerTitle.setText(headingText);
        
        RelativeLayout.LayoutParams headerTextLayout =
                (RelativeLayout.LayoutParams) headerTitle.getLayoutParams();
        // arrowWidth is a 72dp left margin; on a 480 dpi screen dpToPx turns it into 216 px.
        int arrowWidth = dpToPx(72);
        headerTextLayout.setMargins(arrowWidth, 0, dpToPx(16), dpToPx(8));
        headerTitle.setLayoutParams(headerTextLayout);
        
        cancelButton = (Button) view.findViewById(R.id.gd_cancel_button1);
        
        cancelButton.setText(GDLocalizer.getLocalizedString("deny")
                .toUpperCase(Locale.getDefault()));
        
        okButton = (Button) view.findViewById(R.id.gd_ok_button2);
        okButton.setText(GDLocalizer.getLocalizedString("allow")
                .toUpperCase(Locale.getDefault()));
        
        // Both flags are reset for the new view. A saved deniedFlag is applied further down, and a
        // false goToSettingsUpdated lets the settings paragraph be appended to this fresh body
        // view.
        deniedFlag = false;
        goToSettingsUpdated = false;

        loadPermissionLabels();
        
        // Plural wording is used only for two or more requested names; one name, or none, gets the
        // singular wording.
        if (requestedPermissions.size() > 1) 
            multiplePermissions = true;
            else multiplePermissions = false;

        final TextView bodyText =
                (TextView) view.findViewById(R.id.gd_runtimepermissions_body);        
        bodyText.setText(formatBody(multiplePermissions, introText));
        
        bodyPart2Text = (TextView) view.findViewById(R.id.gd_runtimepermissions_body_part2);       
        bodyPart2Text.setText(formatBody(multiplePermissions, introParagraph2));

        // There can be fewer labels than requested names, because unknown permissions are dropped,
        // so the row numbers follow the labels.
        String[] permissionsArray = new String[permissionLabels.size()];
        String[] permissionLabelList = permissionLabels.toArray(permissionsArray);

        ArrayAdapter<String> ad =
                new PermissionItemAdapter<String>(inflater.getContext(),
                        R.layout.gd_gtwear_setup_stepitem, permissionLabelList);
        
        super.setListAdapter(ad);

        // Restoring after the reset above means a recreated screen keeps the settings state if the
        // user had already refused.
        if (savedInstanceState != null) {
            GDLog.log(16, "getting from savedInstanceState\n");
            deniedFlag = savedInstanceState.getBoolean("denied_flag");
        }
               
        GDLog.log(
                16,
                "GDRuntimePermissionsRequestFragment: onCreateView calling setButtonStateandLabel()\n");
        updateButtonState();

        return view;
    }

    /**
     * Works only when branding is enabled: it swaps in the brand logo and paints the header
     * progress bar with the brand color, skipping whichever of these views is absent.
     */
    private static void applyHeaderTheme(View view) {
        GDClient client = GDClient.getInstance();
        if (!client.isBrandingEnabled()) {
            return;
        }
        ImageView logo =
                (ImageView) view.findViewById(R.id.bbd_common_header)
                        .findViewById(R.id.gd_app_logo);
        if (logo != null) {
            logo.setImageDrawable(client.getBrandingLogo());
        }
        ProgressBar progressBar =
                (ProgressBar) view.findViewById(R.id.bbd_header_base)
                        .findViewById(R.id.bbd_header_base_progressBar);
        if (progressBar != null) {
            progressBar.setProgressDrawable(new ColorDrawable(client.getBrandingColor().intValue()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("denied_flag", deniedFlag);
    }

    private void loadPermissionLabels() {
        permissionLabels = new ArrayList<String>();
        
        for (String permission : requestedPermissions) {
            
            // READ_PHONE_STATE gets its own localized text instead of the system's label.
            if (permission.equals("android.permission.READ_PHONE_STATE")) {
                permissionLabels.add(phonePermissionText);
            } else {
                try {
                    PermissionInfo temp =
                            this.getActivity().getPackageManager()
                                    .getPermissionInfo(permission,
                                            PackageManager.GET_META_DATA);
                    permissionLabels.add((String) temp.loadLabel(this
                            .getActivity().getPackageManager()));
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * When deniedFlag is set and the settings text is not yet shown, it appends the go-to-settings
     * paragraph, blanks and disables Deny, and labels OK with the settings text. Otherwise it
     * re-enables Deny and labels OK as Allow. In both cases OK gets " >" and is upper-cased, so
     * Allow becomes ALLOW >.
     */
    private void updateButtonState() {
        String okButtonString;
        if (deniedFlag && !goToSettingsUpdated) {

            GDLog.log(
                    16,
                    "GDRuntimePermissionsRequestFragment: setButtonStateandLabel() "
                            + "mDeniedFlag = true && mGoToSettingsUpdated = false\n");

            okButtonString = GDLocalizer.getLocalizedString("gotoSettingsbutton");
            
            final String p = formatBody(multiplePermissions, gotoSettingsText);
            bodyPart2Text.append("\n\n" + p);
            cancelButton.setEnabled(false);
            cancelButton.setText("");
            goToSettingsUpdated = true;

        } else {
            GDLog.log(
                    16,
                    "GDRuntimePermissionsRequestFragment: setButtonStateandLabel() "
                            + "allow button label set\n");
            cancelButton.setOnClickListener(this);
            cancelButton.setEnabled(true);

            okButtonString = GDLocalizer.getLocalizedString("allow");
        }

        okButtonString += " >";

        okButton.setText(okButtonString.toUpperCase(Locale.getDefault()));
        okButton.setOnClickListener(this);
        okButton.setEnabled(true);
    }

    /**
     * The method is static, so it fills the shared fields that formatBody and the header read.
     */
    private static void loadStrings() {
        phonePermissionText = GDLocalizer.getLocalizedString("phonePermissionText");
        introText = GDLocalizer.getLocalizedString("permissionIntroText");
        introParagraph2  = GDLocalizer.getLocalizedString("permissionIntroTextpara2");
        gotoSettingsText = GDLocalizer.getLocalizedString("gotoSettings");
        singularPermission = GDLocalizer.getLocalizedString("singularPermission");
        pluralPermission = GDLocalizer.getLocalizedString("pluralPermission");
        pluralPermission2 = GDLocalizer.getLocalizedString("pluralPermission2");
        singularPermission2 = GDLocalizer.getLocalizedString("singularPermission2");
        pluralThese = GDLocalizer.getLocalizedString("pluralthese");
        singularThis = GDLocalizer.getLocalizedString("singularthis");
        headingText = GDLocalizer.getLocalizedString("permissionrequiredheading");
    }
    

    /**
     * Returns true if the system would still show a rationale for at least one requested
     * permission; its callers take false for every permission as the cue to offer the settings
     * route.
     */
    private boolean shouldShowAnyRationale() {
        for (String permission : requestedPermissions) {
            if (shouldShowRequestPermissionRationale(permission))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Deny does not finish the activity; it only moves the task back, so the request stays
        // open.
        if (v.getId() == R.id.gd_cancel_button1)
            getActivity().moveTaskToBack(true);
        else if (v.getId() == R.id.gd_ok_button2) {
            // Until a permanent refusal, OK asks the system again; after one, it opens this app's
            // settings page, where a grant is picked up by the activity's onResume.
            if (!deniedFlag) {
                requestRuntimePermissions();
            } else {
                openAppSettings();
            }
        }
    }

    // Converts a DP (density independent pixels) value to pixels for this
    // device's DPI.
    private int dpToPx(final float dp) {
        // The scale is densityDpi / 160; at 320 dpi it is 2.0, so 16dp becomes 32 px, and the int
        // cast drops any fraction.
        final float scale =
                getActivity().getResources().getDisplayMetrics().densityDpi
                        / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dp * scale);
    }

    private void openAppSettings() {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI points the details screen at this app.
        i.setData(Uri.parse("package:" + getActivity().getPackageName()));

        // Settings opens in a separate task that is kept out of history and out of recents.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(i);

    }

    /**
     * Reads this app's label from the package manager; formatBody uses it for the %1$s!
     * placeholder.
     */
    private String getAppLabel() {
        final PackageManager pm = this.getActivity().getPackageManager();
        ApplicationInfo ai = null;
        
        try {
            ai =
                    pm.getApplicationInfo(this.getActivity().getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return pm.getApplicationLabel(ai).toString();
        
    }

    /**
     * This is an inner class so it can inflate rows through getActivity(). Each row shows a label
     * and its number in a badge, which is tinted with the brand color when branding is on.
     */
    final class PermissionItemAdapter<T> extends ArrayAdapter<T> {

        private T[] items;

        public PermissionItemAdapter(Context context, int textResourceId,
                T[] items) {
            super(context, textResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // convertView is reused when the list recycles a row, and a row is inflated only when
            // none is given.
            if (view == null) {
                view =
                        getActivity().getLayoutInflater().inflate(
                                R.layout.gd_gtwear_setup_stepitem, parent, false);
            }

            TextView item =
                    (TextView) view.findViewById(R.id.gdwear_setup_step_text);
            item.setText(items[position].toString());
            ImageView icon =
                    (ImageView) view.findViewById(R.id.gdwear_setup_icon);
            icon.setBackgroundResource(R.drawable.gd_permission_number_background);
            TextView number =
                    (TextView) view
                            .findViewById(R.id.gdwear_setup_icon_permission_number);
            // Numbers start at 1, so position 0 shows 1.
            number.setText(Integer.toString(position + 1));

            final GDClient client = GDClient.getInstance();

            if (client.isBrandingEnabled()) {

                GradientDrawable background =
                        (GradientDrawable) icon.getBackground();
                if (background != null) {
                    background.setColor(client.getBrandingColor().intValue());
                }
            }
            return view;
        }
    }

    /**
     * Replaces literal markers that end in "!" with plain string replacement, not String.format.
     * %1$s! becomes the app name, and %2$s! to %4$s! become the plural or singular words; with two
     * permissions, %3$s! becomes pluralThese.
     */
    private String formatBody(boolean multiplePermission, String text){
        final String appName = getAppLabel();
        String newText = text.replace("%1$s!", appName);

        if (multiplePermission) {
            newText = newText.replace("%2$s!", pluralPermission);
            newText = newText.replace("%3$s!", pluralThese);
            newText = newText.replace("%4$s!", pluralPermission2);

        } else {
            newText = newText.replace("%2$s!", singularPermission);
            newText = newText.replace("%3$s!", singularThis);
            newText = newText.replace("%4$s!", singularPermission2);
        }

        return newText;
    }

    /**
     * Asks for every requested permission at once; the answer arrives in
     * onRequestPermissionsResult with PERMISSIONS_REQUEST_ID.
     */
    private void requestRuntimePermissions() {
        final String[] permissions = requestedPermissions.toArray(new String[0]);
        
        GDLog.log(16 ,"GDRuntimePermissionsRequestFragment: " +
                "requestPermissionProcess() called\n");
        requestPermissions(permissions, PERMISSIONS_REQUEST_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        GDLog.log(16 ,"GDRuntimePermissionsRequestFragment: " +
                "onRequestPermissionsResult() callback\n");
        switch (requestCode) {
        case PERMISSIONS_REQUEST_ID: {
            GDLog.log(16 ,"GDRuntimePermissionsRequestFragment: " +
                    "onRequestPermissionsResult() callback PERMISSIONS_REQUEST_ID:\n");
            ArrayList<String> grantedPermissions =
                    new ArrayList<String>();

            // An empty result means the request was cancelled; as with a refusal, the settings
            // route is then offered only if no rationale is due.
            if (grantResults.length > 0) {
                int i = 0;
                for (int result : grantResults) {
                    // permissions and grantResults are parallel arrays, and i tracks which name
                    // each result belongs to.
                    if (result == PackageManager.PERMISSION_GRANTED)
                        grantedPermissions.add(permissions[i]);
                    ++i;                
                }

                if (grantedPermissions.size() > 0) {
                    GDLog.log(16, "GDRuntimePermissionsRequestFragment: "
                            + "onRequestPermissionsResult() callback onPermissionGranted"
                            + grantedPermissions + "\n");
                    // Granted names go to PermissionManager even when others were refused, so a
                    // partial grant is still reported.
                    PermissionManager.getInstance().requestPermissions(grantedPermissions);
                }
                // i ends as the number of results. For example, 3 results with 3 granted finish
                // the activity, while 3 results with 2 granted keep the screen and go on to the
                // rationale check.
                if (i == grantedPermissions.size()) {
                    getActivity().finish();
                } else if (!shouldShowAnyRationale()) {
                    // The user refused and no rationale remains, so the OK button switches to
                    // opening app settings.
                    deniedFlag = true;
                    updateButtonState();
                }
            } else {
                if (!shouldShowAnyRationale()) {
                    deniedFlag = true;
                    updateButtonState();
                }
            }
            return;
        }
        }
    }
}
