/*
 * Implements the settings screen: it binds checkboxes and radio buttons to the shared
 * ApplicationSettings, then decides which prompts and trust notices are visible.
 * checkVisibleFields derives every visibility and most checked states from stored settings and
 * authentication state. It runs in onCreate, again in onResume, and after each confirmed removal,
 * so changes made by the Authentication and HPAC activities it launches appear when the user
 * returns. Turning PPL, enterprise or HPAC off asks for confirmation through a UserMessage
 * subclass, and cancelling re-checks the box. Most listeners only change settings in memory and
 * rely on onPause to persist them. A developer panel is wired only when Log.isLogging() is true.
 */
package com.hp.eprint.ppl.client.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hp.epe.security.network.ServerType;
import com.hp.epe.security.network.SslType;
import com.hp.eprint.ppl.client.common.R;
import com.hp.eprint.ppl.client.components.RoundedView;
import com.hp.eprint.ppl.client.data.ApplicationData;
import com.hp.eprint.ppl.client.data.application.ApplicationSettings;
import com.hp.eprint.ppl.client.data.application.ServerInfo;
import com.hp.eprint.ppl.client.util.Constants;
import com.hp.eprint.ppl.client.util.Log;
import com.hp.eprint.ppl.client.util.SecurityMoreInfoClickListener;
import com.hp.eprint.ppl.client.util.UserMessage;
import com.hp.eprint.ppl.client.util.Util;
import com.hp.ttauthlib.network.SavedSslState;
import com.hp.ttstarlib.nfc.NfcHandler;

/**
 * Activity responsible to show main settings
 */
public abstract class AbstractSettings extends ActivityBase {

    /**
     * Its checked state is rewritten from isButtonEnablePPL on every checkVisibleFields call, so a
     * toggle that was never confirmed does not survive a refresh.
     */
    private CheckBox checkbox_enablePPL;
    private CheckBox checkbox_enableEnterprise;
    private CheckBox checkbox_enableNotifications;
    private CheckBox checkbox_enable_HPAC;
    private TextView settings_btn_watingforcode_enterprise;
    private TextView settings_title_activate_enterprise;
    private TextView settings_server_activate_enterprise;
    private TextView settings_text_details_more_enterprise;
    private TextView settings_text_details_more_ppl;
    private TextView settings_title_activate_ppl;
    private View settings_ln_watingforcode_enterprise;
    private TextView settings_btn_watingforcode_ppl;
    private View settings_ln_watingforcode_ppl;
    private TextView settings_text_details_more_hpac;
    /**
     * Looked up once in onCreate and reused by checkVisibleFields and the PPL removal dialog, so
     * the account reset and the activation check work on the same object.
     */
    private ServerInfo serverInfo_PPL;
    private TextView settings_hpac_first_auth;
    private RadioButton settings_rb_kilometer;
    private RadioButton settings_rb_miles;
    private LinearLayout settings_nfc_not_enabled_msg;
    /**
     * Shown only while HPAC is enabled and the saved SSL state records a user override;
     * settings_hpac_lbl_sec_details copies its visibility.
     */
    private LinearLayout settings_hpac_not_trusted;
    private TextView settings_hpac_lbl_sec_details;
    private TextView settings_text_server_activate_enterprise;
    /**
     * This block and settings_enterprise_trusted are set by defineSslFeedback, and
     * checkVisibleFields hides both when enterprise is disabled.
     */
    private LinearLayout settings_enterprise_not_trusted;
    private LinearLayout settings_enterprise_trusted;
    private TextView settings_about;
    private CheckBox checkbox_enableDefaultPrinter;
    private CheckBox checkbox_receive_email;

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(Constants.LOG_TAG, "AbstractSettings::onResume");
        // Authentication, HPAC or the NFC settings screen, all launched from here, may have
        // changed stored state while this activity was paused, so visibility is recomputed on
        // every return.
        checkVisibleFields();
    }

    /**
     * Handles key down action
     * @see Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not run after the
        // canceled result is set and onClickHomeButton is called.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            onClickHomeButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Constructor
     */
    public AbstractSettings() {
        // Android creates activities through a public no-argument constructor, so subclasses
        // inherit the settings layout id and flag through this one.
        super(R.layout.settings, false);
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // The distance, notification, email and default printer listeners only call setters, so
        // this persist call, made before super.onPause, is what saves their changes whenever the
        // screen leaves the foreground.
        ApplicationData.getInstance().persist(ApplicationData.PersistenceType.SETTINGS);
        super.onPause();
    }

    /**
     * Called on creation.
     * Load default options and control events for main settings screen.
     * @param savedInstanceState the current state
     * @see Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(Constants.LOG_TAG, "AbstractSettings::onCreate ");

        super.onCreate(savedInstanceState);

        // super.onCreate may already have finished the activity; returning here skips all view
        // lookups and listener setup.
        if (isFinishing()) {
            return;
        }

        ApplicationData applicationData = ApplicationData.getInstance();
        final ApplicationSettings appSettings = applicationData.getApplicationSettings();
        // A final alias that the anonymous listeners below can capture, since applicationData
        // itself is not declared final.
        final ApplicationData appData = applicationData;

        serverInfo_PPL = applicationData.getServerInfoByType("PPL");

        checkbox_enablePPL = (CheckBox) findViewById(R.id.checkbox_enableppl);
        checkbox_enableEnterprise = (CheckBox) findViewById(R.id.checkbox_enableenterprise);
        checkbox_enableDefaultPrinter = (CheckBox) findViewById(R.id.enterprise_default_printer);
        checkbox_enableNotifications = (CheckBox) findViewById(R.id.checkbox_enablenotifications);
        settings_btn_watingforcode_enterprise = (TextView) findViewById(R.id.settings_btn_watingforcode_enterprise);
        settings_title_activate_enterprise = (TextView) findViewById(R.id.settings_title_activate_enterprise);
        settings_text_server_activate_enterprise = (TextView) findViewById(R.id.settings_text_server_activate_enterprise);
        settings_text_details_more_enterprise = (TextView) findViewById(R.id.settings_text_details_more_enterprise);
        settings_text_details_more_ppl = (TextView) findViewById(R.id.settings_text_details_more_ppl);
        settings_server_activate_enterprise = (TextView) findViewById(R.id.settings_server_activate_enterprise);
        settings_title_activate_ppl = (TextView) findViewById(R.id.settings_title_activate_ppl);
        settings_ln_watingforcode_enterprise = findViewById(R.id.settings_ln_watingforcode_enterprise);
        settings_ln_watingforcode_ppl = findViewById(R.id.settings_ln_watingforcode_ppl);
        settings_text_details_more_hpac = (TextView) findViewById(R.id.settings_details_more_hpac);
        settings_hpac_first_auth = (TextView) findViewById(R.id.settings_hpac_first_auth);
        settings_rb_kilometer = (RadioButton) findViewById(R.id.settings_rb_kilometer);
        settings_rb_miles = (RadioButton) findViewById(R.id.settings_rb_miles);
        checkbox_receive_email = (CheckBox) findViewById(R.id.checkbox_receive_email);

        checkbox_enable_HPAC = (CheckBox) findViewById(R.id.hpac_checkbox);
        settings_btn_watingforcode_ppl = (TextView) findViewById(R.id.settings_btn_watingforcode_ppl);
        settings_nfc_not_enabled_msg = (LinearLayout) findViewById(R.id.settings_hpac_nfc_not_enabled);
        settings_hpac_not_trusted = (LinearLayout) findViewById(R.id.settings_hpac_not_trusted);
        settings_hpac_lbl_sec_details = (TextView) findViewById(R.id.settings_hpac_lbl_sec_details);
        settings_enterprise_not_trusted = (LinearLayout) findViewById(R.id.settings_enterprise_not_trusted);
        settings_enterprise_trusted = (LinearLayout) findViewById(R.id.settings_enterprise_trusted);
        settings_about = (TextView) findViewById(R.id.settings_about);

        // Runs before the default printer listener is registered, so its setChecked call here
        // cannot fire that listener; later calls from onResume do fire it, writing the stored
        // value back unchanged.
        checkVisibleFields();

        // 2 = miles, 1 = kilometers
        int distanceUnit = applicationData.getDistanceUnit();
        // With a stored value of 2, miles is checked and kilometers unchecked; any value other
        // than 1 or 2 is only logged, and both buttons keep their layout state.
        if (distanceUnit == 2) {
            settings_rb_miles.setChecked(true);
            settings_rb_kilometer.setChecked(false);
        } else if (distanceUnit == 1) {
            settings_rb_miles.setChecked(false);
            settings_rb_kilometer.setChecked(true);
        } else {
            Log.e(Constants.LOG_TAG, "Settings::onCreate error on get distance unit");
        }

        // Both radio listeners only update appSettings; the value is saved by the persist call in
        // onPause.
        settings_rb_miles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setDistanceUnit(2);
            }
        });

        settings_rb_kilometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setDistanceUnit(1);
            }
        });

        checkbox_enablePPL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick fires after the box has toggled, so an unchecked box means the user has
                // just tried to turn PPL off.
                if (!checkbox_enablePPL.isChecked()) {
                    // The dialog callbacks decide the outcome: OK tears the account down, and
                    // every cancel path routes through cancel() to put the check mark back.
                    new UserMessage(UserMessage.MessageCode.REMOVE_PPL, AbstractSettings.this) {

                        @Override
                        public void onClickOK() {
                            Log.d(Constants.LOG_TAG, "Settings::onCreate Cancelling all notifications");
                            NotificationManager mNotificationManager =
                                    (NotificationManager) AbstractSettings.this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                            // cancelAll removes every notification this app has posted, and the
                            // PPL account is reset before the flag is cleared so the refresh sees
                            // both changes.
                            mNotificationManager.cancelAll();
                            serverInfo_PPL.resetAccount();
                            appSettings.setButtonEnablePPL(false);
                            checkVisibleFields();
                        }

                        @Override
                        public void onCancel() {
                            cancel();
                        }

                        @Override
                        public void cancel() {
                            // The click has already unchecked the box, so a declined removal has
                            // to restore it by hand.
                            checkbox_enablePPL.setChecked(true);
                        }

                        @Override
                        public void onClickCancel() {
                            cancel();
                        }
                    };
                } else {
                    // The flag is stored before Authentication starts. If activation does not
                    // complete, the refresh on resume keeps the box checked and shows the
                    // waiting-for-code prompt, because activation status is not 1.
                    appSettings.setButtonEnablePPL(true);
                    final Intent intent = new Intent();
                    intent.putExtra("PPL", true);
                    intent.setClass(getApplicationContext(), Authentication.class);
                    startActivity(intent);
                }
            }
        });

        checkbox_enable_HPAC.setChecked(appSettings.isHPACEnabled());
        checkbox_enable_HPAC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking the box only opens the HPAC activity and stores nothing. The refresh on
                // resume resets the box from isHPACEnabled, so it stays checked only if that
                // activity enabled HPAC.
                if (checkbox_enable_HPAC.isChecked()) {
                    final Intent intent = new Intent(getApplicationContext(), HPAC.class);
                    startActivity(intent);
                } else {
                    new UserMessage(UserMessage.MessageCode.REMOVE_HPAC, AbstractSettings.this) {

                        @Override
                        public void onCancel() {
                            cancel();
                        }

                        @Override
                        public void onClickOK() {
                            // HPAC is disabled and its data cleared before checkVisibleFields
                            // runs, so the refresh falls back to the default HPAC description
                            // alone.
                            appSettings.setHPACEnabled(false);
                            appSettings.cleanHPACData();
                            checkVisibleFields();
                        }

                        @Override
                        public void cancel() {
                            checkbox_enable_HPAC.setChecked(true);
                        }

                        @Override
                        public void onClickCancel() {
                            cancel();
                        }
                    };
                }
            }
        });

        // Unlike PPL, enabling sets no flag here; setupEnterpriseDefaultPrinterOption later
        // derives the box from isAuthenticatedEnterprise.
        checkbox_enableEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox_enableEnterprise.isChecked()) {
                    new UserMessage(UserMessage.MessageCode.REMOVE_ENTERPRISE, AbstractSettings.this) {
                        @Override
                        public void onClickOK() {
                            NotificationManager mNotificationManager =
                                    (NotificationManager) AbstractSettings.this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                            // Notifications are cancelled here, before resetEnterprise, because
                            // resetEnterprise does not cancel them itself.
                            mNotificationManager.cancelAll();
                            resetEnterprise();
                        }

                        @Override
                        public void onCancel() {
                            cancel();
                        }

                        @Override
                        public void cancel() {
                            checkbox_enableEnterprise.setChecked(true);
                        }

                        @Override
                        public void onClickCancel() {
                            cancel();
                        }
                    };
                } else {
                    Intent intent;
                    intent = new Intent();
                    intent.putExtra("ENTERPRISE", true);
                    intent.setClass(getApplicationContext(), Authentication.class);
                    startActivity(intent);
                }
            }
        });

        // OnCheckedChangeListener also fires on programmatic setChecked, such as the call in
        // setupEnterpriseDefaultPrinterOption, which writes the current setting back.
        checkbox_enableDefaultPrinter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appSettings.setEnterpriseUseDefaultPrinter(isChecked);
            }
        });

        // Unlike the enterprise checkbox, this resume-activation button also passes
        // server_verified=true to Authentication.
        settings_btn_watingforcode_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.putExtra("ENTERPRISE", true);
                intent.putExtra("server_verified", true);
                intent.setClass(getApplicationContext(), Authentication.class);
                startActivity(intent);
            }
        });

        settings_btn_watingforcode_ppl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.putExtra("PPL", true);
                intent.setClass(getApplicationContext(), Authentication.class);
                startActivity(intent);
            }
        });

        // LinkMovementMethod makes any links in these three detail texts respond to taps.
        settings_text_details_more_enterprise.setMovementMethod(LinkMovementMethod.getInstance());
        settings_text_details_more_ppl.setMovementMethod(LinkMovementMethod.getInstance());
        settings_text_details_more_hpac.setMovementMethod(LinkMovementMethod.getInstance());

        checkbox_enableNotifications.setChecked(appSettings.getEnableNotifications());
        checkbox_enableNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turning notifications off clears the notifications already posted; turning
                // them on just stores the flag.
                if (!checkbox_enableNotifications.isChecked()) {

                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        Log.d(Constants.LOG_TAG, "Settings - Cancelling all notifications");
                        mNotificationManager.cancelAll();
                    }

                }
                appSettings.setEnableNotifications(checkbox_enableNotifications.isChecked());
            }
        });

        checkbox_receive_email.setChecked(appSettings.getEnableEmailConfirmation());
        checkbox_receive_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appSettings.setEnableEmailConfirmation(checkbox_receive_email
                        .isChecked());
            }
        });

        settings_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(getApplicationContext(), About.class);
                startActivity(intent);
            }
        });

        // The developer panel is shown and wired only while logging is on; otherwise
        // ppl_server_container keeps the visibility the layout gives it.
        if (Log.isLogging()) {
            final RoundedView ppl_server_container = (RoundedView) findViewById(R.id.ppl_server_container);
            final TextView ppl_server_name = (TextView) findViewById(R.id.ppl_server_name);
            final TextView ppl_server_button = (TextView) findViewById(R.id.ppl_server_button);
            final EditText ppl_server_edittext = (EditText) findViewById(R.id.ppl_server_edittext);
            final TextView hp_force_sync = (TextView) findViewById(R.id.ppl_force_sync);
            final CheckBox hp_dump_operation_payloads = (CheckBox) findViewById(R.id.ppl_dump_operation_payloads);
            final CheckBox hp_save_logs_file = (CheckBox) findViewById(R.id.ppl_save_logs_file);
            final TextView hp_new_useragent = (TextView) findViewById(R.id.ppl_new_useragent);
            final TextView hp_clearauthentication = (TextView) findViewById(R.id.ppl_clearauthentication);
            final TextView hp_termsofuser = (TextView) findViewById(R.id.ppl_showprivacyterms);
            final TextView hp_hpacintro = (TextView) findViewById(R.id.hpac_showhpacintro);
            final TextView hp_master = (TextView) findViewById(R.id.ppl_clearmasterslave);

            ppl_server_container.setVisibility(View.VISIBLE);
            // PPL BaseURL
            final String base_url = appSettings.getServerInfoByType("PPL").getBaseURL();
            ppl_server_name.setText(base_url);
            ppl_server_edittext.setText(base_url);

            ppl_server_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String base_url = appSettings.getServerInfoByType("PPL").getBaseURL();
                    final String new_base_url = ppl_server_edittext.getText().toString().trim();
                    if (!new_base_url.equalsIgnoreCase(base_url)) {
                        appSettings.getServerInfoByType("PPL").setBaseURL(new_base_url);
                        final String saved_base_url = appSettings.getServerInfoByType("PPL").getBaseURL();
                        ppl_server_name.setText(saved_base_url);
                        new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                    }
                }
            });

            hp_force_sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appData.forceSync();
                    new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                }
            });

            // The initial value is set before the listener is attached, so opening the screen does
            // not trigger a persist call or a success message.
            hp_dump_operation_payloads.setChecked(appSettings.getDumpPayloads());
            hp_dump_operation_payloads
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Unlike the main settings, these debug toggles persist at once rather
                            // than waiting for onPause.
                            appSettings.setDumpPayloads(isChecked);
                            appData.persist(ApplicationData.PersistenceType.SETTINGS);
                            new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                        }
                    });

            hp_save_logs_file.setChecked(appSettings.isSaveLogsFile());
            hp_save_logs_file
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            appSettings.setSaveLogsFile(isChecked);
                            appData.persist(ApplicationData.PersistenceType.SETTINGS);
                            new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                        }
                    });

            // Cycles the digit at position 39 of the user agent (0-9)
            hp_new_useragent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int intValue = 0;
                    String testCaseValue;
                    final String oldUserAgent = appSettings.getUserAgent();
                    // Expects the stored user agent to have at least 40 characters, since index 39
                    // is read and replaced.
                    testCaseValue = oldUserAgent.substring(39, 40);
                    try {
                        // If the digit is 4, the new value is 5; if it is 9, it wraps to 0; if the
                        // character is not a digit, parseInt throws and the value becomes 0.
                        intValue = Integer.parseInt(testCaseValue);
                        if (intValue != 9) {
                            intValue++;
                        } else {
                            intValue = 0;
                        }
                    } catch (NumberFormatException ex) {
                        Log.e(Constants.LOG_TAG, "Settings.onCreate(...).new OnClickListener() {...}::onClick "
                                + ex.getMessage());
                        intValue = 0;
                    }
                    // Only index 39 is rebuilt; the prefix before it and the suffix from index 40
                    // to the end are kept unchanged.
                    final String newUserAgent = oldUserAgent.substring(0, 39)
                            + Integer.toString(intValue)
                            + oldUserAgent.substring(40, oldUserAgent.length());
                    appSettings.setUserAgent(newUserAgent);
                    appData.persist(ApplicationData.PersistenceType.SETTINGS);
                    new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                }
            });

            hp_clearauthentication.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the enterprise server entry outright; no refresh is called, so the
                    // screen reflects it on the next onResume.
                    appData.getApplicationSettings().removeServerInfoByType("ENTERPRISE");
                    new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                }
            });

            hp_termsofuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(Constants.LOG_TAG, "AbstractSettings.onCreate(...).new OnClickListener() {...}:onClick ");
                    if (appData.getApplicationSettings() != null) {
                        // Clearing the acceptance flag is only in memory here; the persist call in
                        // onPause saves it.
                        appData.getApplicationSettings().setTermsOfUserAccepted(false);
                        new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                    } else {
                        Log.e(Constants.LOG_TAG, "AbstractSettings.onCreate(...).new OnClickListener() {...}:onClick "
                                + "appSettings is null");
                    }
                }
            });

            hp_hpacintro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appData.getApplicationSettings() != null) {
                        appData.getApplicationSettings().setShowHPACIntro(true);
                        new UserMessage(UserMessage.MessageCode.SUCCESS, AbstractSettings.this);
                    } else {
                        Log.e(Constants.LOG_TAG, "AbstractSettings.onCreate(...).new OnClickListener() {...}:onClick "
                                + "appSettings is null");
                    }
                }
            });

        }
    }

    /**
     * Called from the enterprise removal dialog after notifications are cancelled; refreshing
     * afterwards unchecks the box and hides the enterprise prompts and trust blocks.
     */
    private void resetEnterprise() {
        ApplicationData.getInstance().getApplicationSettings().disableEnterprise();
        checkVisibleFields();
    }

    /**
     * The three PPL waiting-for-code views always share one visibility, so the activation prompt
     * appears and disappears as a unit.
     */
    private void setViewPPL(int vislevel) {
        settings_ln_watingforcode_ppl.setVisibility(vislevel);
        settings_title_activate_ppl.setVisibility(vislevel);
        settings_btn_watingforcode_ppl.setVisibility(vislevel);
    }

    private void setViewEnterprise(int vislevel) {
        settings_ln_watingforcode_enterprise.setVisibility(vislevel);
        settings_btn_watingforcode_enterprise.setVisibility(vislevel);
        settings_title_activate_enterprise.setVisibility(vislevel);
        // Hide the labels "Server:" and the server name if the server URL is
        // null or empty
        if (vislevel == View.VISIBLE) {
            // The server entry is fetched on each call, so the displayed URL tracks the latest
            // stored value; a null entry, null URL or "" hides both server labels even when the
            // prompt is visible.
            ServerInfo serverInfo = ApplicationData.getInstance().getServerInfoByType("ENTERPRISE");
            if (serverInfo != null && serverInfo.getBaseURL() != null
                    && serverInfo.getBaseURL().length() > 0) {
                settings_text_server_activate_enterprise.setVisibility(vislevel);
                settings_server_activate_enterprise.setVisibility(vislevel);
                settings_server_activate_enterprise.setText(serverInfo.getBaseURL());
            } else {
                settings_text_server_activate_enterprise.setVisibility(View.GONE);
                settings_server_activate_enterprise.setVisibility(View.GONE);
            }
        } else {
            // When the prompt is hidden, the server labels follow it whatever the URL holds.
            settings_text_server_activate_enterprise.setVisibility(vislevel);
            settings_server_activate_enterprise.setVisibility(vislevel);
        }
    }

    /*
     * Mitigate visible fields logic for enterprise, ppl, hpac and notifications
     * settings.
     */
    private void checkVisibleFields() {
        Log.d(Constants.LOG_TAG, "AbstractSettings::checkVisibleFields");
        ApplicationData appData = ApplicationData.getInstance();
        ApplicationSettings appSettings = appData.getApplicationSettings();

        boolean enablePPL = appSettings.isButtonEnablePPL();
        checkbox_enablePPL.setChecked(enablePPL);

        // activation status 1 means the account is activated
        if (enablePPL) {
            if (serverInfo_PPL.getActivationStatus() == 1) {
                setViewPPL(View.GONE);
            } else {
                setViewPPL(View.VISIBLE);
            }
        } else {
            setViewPPL(View.GONE);
        }

        if (appSettings.isButtonEnableEnterprise()) {
            final ServerInfo serverInfo = appData.getServerInfoByType("ENTERPRISE");
            // A missing enterprise server entry counts as not activated, so the activation prompt
            // is shown instead of the SSL feedback.
            if (serverInfo != null && serverInfo.getActivationStatus() == 1) {
                setViewEnterprise(View.GONE);
                SslType sslType = appSettings.getEnterpriseSslType();
                // When no enterprise SSL type is stored, the type recorded on the
                // enterprise_master server is used instead.
                if (sslType == null) {
                    sslType = appSettings.getServer(ServerType.enterprise_master).getSslType();
                }
                defineSslFeedback(sslType);
            } else {
                setViewEnterprise(View.VISIBLE);
            }
        } else {
            setViewEnterprise(View.GONE);
            // defineSslFeedback is skipped on this path, so both trust blocks are hidden
            // explicitly; otherwise a previous refresh could leave one showing.
            settings_enterprise_trusted.setVisibility(View.GONE);
            settings_enterprise_not_trusted.setVisibility(View.GONE);
        }

        // Re-derives the enterprise checkbox from authentication state; this overrides any toggle
        // the user made that did not lead to authentication.
        setupEnterpriseDefaultPrinterOption();

        // The whole PPL section follows isPPLEnabled(), which is separate from the stored enable
        // flag used above.
        RoundedView ppl_title = (RoundedView) findViewById(R.id.settings_ppl);
        if (isPPLEnabled()) {
            ppl_title.setVisibility(View.VISIBLE);
        } else {
            ppl_title.setVisibility(View.GONE);
        }

        /**
         * Solve visible fields settings for HPAC and his not trusted
         * sub-setting.
         */
        checkbox_enable_HPAC.setChecked(appSettings.isHPACEnabled());

        // Every HPAC view is first reset to its default state, so each branch below only has to
        // show its own view, and views shown by an earlier refresh do not linger.
        showDefaultHPACDescription();

        if (appSettings.isHPACEnabled()) {
            Log.d(Constants.LOG_TAG, "hpac is Enabled");

            // A device reported as nfc_not_available skips both NFC branches. Otherwise a disabled
            // NFC radio takes priority over the first sign-in prompt, which appears only until a
            // touch sign-in has been attempted.
            if (NfcHandler.checkNfcStatus(getApplicationContext()) != NfcHandler.NfcStatus.nfc_not_available) {
                if (NfcHandler.checkNfcStatus(this) == NfcHandler.NfcStatus.nfc_disabled) {
                    Log.d(Constants.LOG_TAG, "change UI to show NFC not enabled");
                    settings_nfc_not_enabled_msg.setVisibility(View.VISIBLE);
                    // Re-registering on every refresh replaces the previous listener; the tap
                    // opens the system NFC settings.
                    settings_nfc_not_enabled_msg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(NfcHandler.getIntentToLaunchNfcSettings());
                        }
                    });

                    // hide other two UI views
                    settings_text_details_more_hpac.setVisibility(View.GONE);
                    settings_hpac_first_auth.setVisibility(View.GONE);

                } else if (!appSettings.getHaveAttemptedTouchToSignIn()) {
                    Log.d(Constants.LOG_TAG, "change UI to show first auth prompt");
                    settings_hpac_first_auth.setVisibility(View.VISIBLE);
                    settings_nfc_not_enabled_msg.setVisibility(View.GONE);
                    settings_text_details_more_hpac.setVisibility(View.GONE);
                }
            }

            // A saved state of user_allowed_always or user_allowed_once shows the not-trusted
            // block in place of the details text; any other state or a null state leaves the
            // defaults.
            if (appSettings.getHpacServerSslState() != null
                    && (appSettings.getHpacServerSslState().getSavedSslState() == SavedSslState.user_allowed_always
                    || appSettings.getHpacServerSslState().getSavedSslState() == SavedSslState.user_allowed_once)) {
                // dangerous certificate
                settings_text_details_more_hpac.setVisibility(View.GONE);
                settings_hpac_not_trusted.setVisibility(View.VISIBLE);
            }

            // The security details label mirrors the not-trusted block; when HPAC is disabled both
            // stay GONE from showDefaultHPACDescription.
            settings_hpac_lbl_sec_details.setVisibility(settings_hpac_not_trusted.getVisibility());

        }

    }
 
	/**
	 * Enterprise authenticated without PPL shows the option enabled; both authenticated shows it
	 * disabled; enterprise not authenticated hides it. Its check mark always reflects the stored
	 * preference.
	 */
	private void setupEnterpriseDefaultPrinterOption() {
        ApplicationData appData = ApplicationData.getInstance();
        boolean isPPLSelected = appData.isAuthenticatedPPL();
        boolean isEnterpriseSelected = appData.isAuthenticatedEnterprise();
        checkbox_enableEnterprise.setChecked(isEnterpriseSelected);
           
        checkbox_enableDefaultPrinter.setVisibility(isEnterpriseSelected ? View.VISIBLE : View.GONE);
        checkbox_enableDefaultPrinter.setEnabled(isEnterpriseSelected && !isPPLSelected);
        checkbox_enableDefaultPrinter.setChecked(appData.getApplicationSettings().isEnterpriseUseDefaultPrinter());
    }

	/**
     * Change the UI feedback about the enterprise server SSL.
     * This function considers these SSL types:
     *          http->Not Trusted
     *          https_self_signed->Not Trusted
     *          https_trusted->Trusted
     */
    public void defineSslFeedback(SslType sslType) {
        // http and https_self_signed show the not-trusted block, and https_trusted shows the
        // trusted one; any other value hides both.
        settings_enterprise_not_trusted
                .setVisibility(((sslType == SslType.http) || (sslType == SslType.https_self_signed))
                            ? View.VISIBLE : View.GONE);
        settings_enterprise_trusted
                .setVisibility((sslType == SslType.https_trusted) ? View.VISIBLE : View.GONE);
        // Either block opens the security details of this SSL type.
        settings_enterprise_not_trusted.setOnClickListener(new SecurityMoreInfoClickListener(sslType));
        settings_enterprise_trusted.setOnClickListener(new SecurityMoreInfoClickListener(sslType));

        // The details label sits inside the not-trusted block, so its text is set even when that
        // block is hidden.
        final TextView text_view = (TextView) settings_enterprise_not_trusted
                .findViewById(R.id.settings_sec_lbl_details);
        final int message = Util.getMessageIdForSslType(sslType);

        // Only a positive message id counts as a known SSL type; anything else hides both blocks,
        // overriding the visibility just set.
        if (message > 0) {
            text_view.setText(message);
        } else {
            Log.e(Constants.LOG_TAG,
                    "Verify SslType! It must be any of this [http, https_self_signed, https_trusted]!");
            settings_enterprise_not_trusted.setVisibility(View.GONE);
            settings_enterprise_trusted.setVisibility(View.GONE);
        }
    }

    /**
     * The default HPAC state: only the details text is visible, and the first sign-in, NFC and
     * not-trusted views are hidden until checkVisibleFields shows one.
     */
    private void showDefaultHPACDescription() {
        settings_text_details_more_hpac.setVisibility(View.VISIBLE);
        settings_hpac_first_auth.setVisibility(View.GONE);
        settings_nfc_not_enabled_msg.setVisibility(View.GONE);
        settings_hpac_not_trusted.setVisibility(View.GONE);
        settings_hpac_lbl_sec_details.setVisibility(View.GONE);
    }
}
