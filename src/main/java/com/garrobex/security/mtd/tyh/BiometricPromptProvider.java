package com.garrobex.security.mtd.tyh;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import com.garrobex.security.mtd.biometrics.BiometricPromptFactory;
import com.garrobex.security.mtd.biometrics.PromptConfig;

/**
 * A common basis for biometric prompt providers. The built prompt is cached and only
 * rebuilt when the settings change.
 */
public class BiometricPromptProvider implements BiometricPromptFactory {

    /**
     * Built prompt, reused until getPrompt receives settings that differ from the saved ones.
     */
    private BiometricPrompt prompt;

    private PromptConfig settings;

    @Override
    public final BiometricPrompt getPrompt(Context context, PromptConfig settings) {
        // Rebuilds on the first call or when sameAs reports a change. Otherwise the same prompt
        // object is returned, so builder changes in subclasses only take effect on a rebuild.
        if (prompt == null || this.settings == null || !this.settings.sameAs(settings)) {
            prompt = createBuilder(context, settings).build();
            this.settings = settings; // Saved for later comparison
        }
        return prompt;
    }

    /**
     * Creates the builder for the prompt; subclasses may adjust it.
     */
    protected BiometricPrompt.Builder createBuilder(Context context, PromptConfig settings) {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                .setTitle(settings.getTitle())
                .setDescription(settings.getSubtitle())
                .setNegativeButton(
                        settings.getDescription(),
                        context.getMainExecutor(),
                        settings.getNegativeListener()
                );
        return builder;
    }
}
