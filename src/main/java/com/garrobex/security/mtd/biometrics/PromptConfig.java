package com.garrobex.security.mtd.biometrics;

/**
 * Class that encapsulates settings for creating a fingerprint dialog box prompt
 */
public final class PromptConfig {

  private String title;
  private String subtitle;
  private String description;
  private PromptResultListener negativeListener;

  /**
   * Constructor for the {@code PromptConfig} class.
   *
   * @param title the dialog title
   * @param subtitle the dialog subtitle
   * @param description the dialog description
   * @param negativeListener the dialog button listener
   */
  public PromptConfig(String title, String subtitle, String description, PromptResultListener negativeListener) {
    // Any argument may be null here; sameAs treats two null fields as the same
    // and a null field against a non-null one as different.
    this.title = title;
    this.subtitle = subtitle;
    this.description = description;
    this.negativeListener = negativeListener;
  }

  /**
   * Returns the dialog title
   *
   * @return {@code title} variable containing dialog title if set or {@code null} otherwise
   */
  public final String getTitle() {
    return title;
  }

  /**
   * Returns the dialog subtitle
   *
   * @return {@code subtitle} variable containing dialog subtitle if set or {@code null} otherwise
   */
  public final String getSubtitle() {
    return subtitle;
  }

  /**
   * Returns the dialog description
   *
   * @return {@code description} variable containing dialog description if set or {@code null} otherwise
   */
  public final String getDescription() {
    return description;
  }

  /**
   * Returns the dialog button listener
   *
   * @return {@code negativeListener} variable containing dialog button listener if set or {@code null} otherwise
   */
  public final PromptResultListener getNegativeListener() {
    return negativeListener;
  }

  /**
   * Compares two {@code PromptConfig} instances and returns {@code true} if they are the same and
   * {@code false} otherwise.
   *
   * @param o the instance of {@code PromptConfig} that will be compared to {@code this}
   * @return {@code true} if the instances are the same, {@code false} otherwise
   */
  public final boolean sameAs(PromptConfig o) {
    if (o == null)
    {
      return false;
    }
    else if (this == o)
    {
      return true;
    }
    else
    {
      // Two null fields compare equal; a null field against a non-null one compares unequal.
      // Listener equality is left to matches, not equals.
      return (title == null ? o.getTitle() == null : title.equals(o.getTitle())) &&
          (subtitle == null ? o.getSubtitle() == null : subtitle.equals(o.getSubtitle())) &&
          (description == null ? o.getDescription() == null : description.equals(o.getDescription())) &&
          (negativeListener == null ? o.getNegativeListener() == null
              : negativeListener.matches(o.getNegativeListener()));
    }
  }
}
