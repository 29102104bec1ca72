/*
 * Carries the parameters of a setup step on a StatusResult whose code is always READY. The
 * constructor seeds starting values and callers change them afterwards through the setters, which
 * apply no checks and don't depend on one another.
 */
package com.garrobex.security.mtd.state;

import com.solmetro.gd.ndkproxy.ui.GDPKCSPassword;

/**
 * Current setup parameters, set through the setters.
 */
public final class SetupState extends StatusResult {

   /**
    * Security policy ID.
    */
   private int policyId;
   private String text;
   private String title;
   private boolean active;
   private boolean enabled;
   private String summary;
   private com.solmetro.gd.ndkproxy.ui.data.yps.rpq passwordStrength;
   private String label;

   public SetupState() {
      super(StateCode.READY);
      // The policy ID starts from a library constant and keeps that value until setPolicyId
      // replaces it.
      this.policyId = GDPKCSPassword.rpq.aqvd;
      // Password strength starts as UNKNOWN rather than null, so getPasswordStrength returns a
      // value before any setter runs; text, title and summary start null and both flags start
      // false.
      this.passwordStrength = com.solmetro.gd.ndkproxy.ui.data.yps.rpq.UNKNOWN;
      this.label = "";
   }

   public final int getPolicyId() {
      return this.policyId;
   }

   public final void setPolicyId(final int policyId) {
      this.policyId = policyId;
   }

   public final String getText() {
      return this.text;
   }

   public final void setText(final String text) {
      this.text = text;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(final String title) {
      this.title = title;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void setActive(final boolean active) {
      this.active = active;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setEnabled(final boolean enabled) {
      this.enabled = enabled;
   }

   public final void setSummary(final String summary) {
      this.summary = summary;
   }

   public final com.solmetro.gd.ndkproxy.ui.data.yps.rpq getPasswordStrength() {
      return this.passwordStrength;
   }

   public final void setPasswordStrength(final com.solmetro.gd.ndkproxy.ui.data.yps.rpq val) {
      this.passwordStrength = val;
   }

}
