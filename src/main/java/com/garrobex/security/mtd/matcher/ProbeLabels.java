/*
 * Holds a set of public label strings, each built per instance by passing one of the static
 * encoded texts to GDLangInterface.odwpg. ProbeRule.toString uses some of these labels as the keys
 * of its key=value pairs.
 */
package com.garrobex.security.mtd.matcher;

import com.solmetro.gd.ndkproxy.GDLangInterface;

public final class ProbeLabels {

  /*
   * Encoded label texts.
   */

  private static String encryptedTypeKey = "8Gvj5A6qtHi5XJPvw6tKqg==";
  /**
   * Each label field below reads one of these static texts, which are set during class
   * initialization, before any instance exists.
   */
  private static String encryptedPathKey = "Qord4T3TpDbl6r1D9QkBLg==";
  private static String encryptedNameKey = "H9XeBsYxWsKo8gIxbh0ONg==";
  private static String encryptedValueKey = "0uMpLYl0YzUSmnCTjDoa6A==";
  private static String encryptedIncludeKey = "XQLKj2koomJKl/mcTXQj+A==";
  private static String encryptedIncludeFlagKey = "qAoDMq1atFQsy/OBIl5Obw==";
  private static String encryptedDescriptionKey = "h4zWaZawcFHlv/1uWfISXg==";
  private static String encryptedExcludeKey = "SQGr9BoBGdSswcpDdPnaJQ==";
  /**
   * The order of these texts does not matter, because each label names its own text
   * (excludeAltLabel is declared after summaryLabel but reads this one).
   */
  private static String encryptedExcludeAltKey = "ayjKxUlmDSuXL+BJqEow6Q==";
  private static String encryptedSummaryKey = "BYz7XGkDUWPDKVhbHlU2BA==";
  private static String encryptedHintKey = "cp8rJaL36IWvmm8VX1+AIw==";
  private static String encryptedFileKey = "gpBqTyRj2h5OBuET1YkXIQ==";

  /*
   * Decoded labels.
   */

  public String typeLabel = GDLangInterface.odwpg(encryptedTypeKey);
  /**
   * These run at every construction, so each ProbeLabels instance calls GDLangInterface.odwpg once
   * per label, twelve times in all.
   */
  public String pathLabel = GDLangInterface.odwpg(encryptedPathKey);
  public String nameLabel = GDLangInterface.odwpg(encryptedNameKey);
  public String valueLabel = GDLangInterface.odwpg(encryptedValueKey);
  public String includeLabel = GDLangInterface.odwpg(encryptedIncludeKey);
  public String includeFlagLabel = GDLangInterface.odwpg(encryptedIncludeFlagKey);
  public String descriptionLabel = GDLangInterface.odwpg(encryptedDescriptionKey);
  public String excludeLabel = GDLangInterface.odwpg(encryptedExcludeKey);
  public String summaryLabel = GDLangInterface.odwpg(encryptedSummaryKey);
  public String excludeAltLabel = GDLangInterface.odwpg(encryptedExcludeAltKey);
  public String hintLabel = GDLangInterface.odwpg(encryptedHintKey);
  public String fileLabel = GDLangInterface.odwpg(encryptedFileKey);

}
