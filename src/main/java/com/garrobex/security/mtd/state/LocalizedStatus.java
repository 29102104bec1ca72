package com.garrobex.security.mtd.state;

import com.solmetro.gd.utils.GDLocalizer;

public final class LocalizedStatus extends StatusResult {

   private int state;
   private int percent;
   // string key
   private String key;
   // localized string for the key
   private String localized;

   /**
    * @param state
    *           state id
    * @param percent
    *           percent complete
    * @param key
    *           string key lookup id
    */
   public LocalizedStatus(final int state, final int percent, final String key) {
      // The base code is always CONNECTING; the state argument is kept separately.
      super(StateCode.CONNECTING);
      this.state = state;
      this.percent = percent;
      this.key = key;
      // Resolved once here; toString reuses this string.
      this.localized = GDLocalizer.getLocalizedString(this.key);
      setSuccess(true);
   }

   /**
    * Returns the key, not the localized string.
    */
   @Override
   public final String getDetail() {
      return this.key;
   }

   @Override
   public final String toString() {
      return "[state=" + this.state + ";" + this.percent + "%;" + this.localized + "]";
   }

   /**
    * Always true, whatever setSuccess was given.
    */
   @Override
   public final boolean isSuccess() {
      return true;
   }

}
