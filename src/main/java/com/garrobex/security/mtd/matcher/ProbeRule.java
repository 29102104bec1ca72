package com.garrobex.security.mtd.matcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A probe rule with its values, patterns and labels.
 * 
 */
public final class ProbeRule {
  /*
   * Rule type codes.
   */
  public static int KIND_NAME = 1;

  public static int KIND_PATH = 2;

  public static int KIND_TYPE = 3;

  public static int KIND_VALUE = 4;

  private String name;
  private String description;
  private String summary;
  private String value;
  private List<Pattern> includePatterns;
  private List<Pattern> excludePatterns;
  private List<Pattern> fileNamePatterns;
  private boolean includeFlag;
  private int type;
  private ProbeLabels labels;

  /**
   * Form a new {@code ProbeRule} of the specified type.
   * 
   * @param probeLabels
   *          The {@link ProbeLabels} used when printing this probe.
   * @param probeType
   *          The type of this probe descriptor.
   */
  public ProbeRule(ProbeLabels probeLabels, int probeType) {
    this.type = probeType;
    this.labels = probeLabels;
  }

  /**
   * Return the name associated with this probe descriptor.
   * 
   * @return The name.
   */
  public final String getName() {
    return name;
  }

  /**
   * Set the name associated with this probe descriptor.
   * 
   * @param argName
   *          The name.
   */
  public final void setName(String argName) {
    this.name = argName;
  }

  /**
   * Return the value associated with this probe.
   * 
   * @return The value.
   */
  public final String getValue() {
    return value;
  }

  /**
   * Return the list of include patterns associated with this probe.
   * 
   * @return The list.
   */
  public final List<Pattern> getIncludePatterns() {
    return (includePatterns == null ? null : Collections.unmodifiableList(includePatterns));
  }

  /**
   * Return the list of exclude patterns associated with this probe.
   * 
   * @return The list.
   */
  public final List<Pattern> getExcludePatterns() {
    return (excludePatterns == null ? null : Collections.unmodifiableList(excludePatterns));
  }

  /**
   * Set the list of exclude patterns associated with this probe.
   * 
   * @param srcPatterns
   *          A copy of this list will be set for this property.
   */
  public final void setExcludePatterns(List<Pattern> srcPatterns) {
    excludePatterns = new ArrayList<Pattern>(srcPatterns);
  }

  /**
   * Return a single-line representation of this probe.
   * 
   * @return The string.
   */
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder(100);
    sb.append("type=").append(type).append(" ");
    if (name != null) {
      sb.append(labels.nameLabel).append("=").append(name).append(" ");
    }
    if (value != null) {
      sb.append(labels.valueLabel).append("=").append(value).append(" ");
    }
    if (includePatterns != null) {
      sb.append(labels.includeLabel).append("=").append(includePatterns).append(" ");
      sb.append(labels.includeFlagLabel).append("=").append(includeFlag).append(" ");
    }
    if (description != null) {
      sb.append(labels.descriptionLabel).append("=").append(description).append(" ");
    }
    if (excludePatterns != null) {
      sb.append(labels.excludeLabel).append("=").append(excludePatterns.toString()).append(" ");
    }
    if (fileNamePatterns != null) {
      sb.append(labels.fileLabel).append("=").append(fileNamePatterns.toString()).append(" ");
    }
    if (summary != null) {
      sb.append(labels.summaryLabel).append("=").append(summary).append(" ");
    }
    return sb.toString();
  }

}
