/*
 * Holds a flag together with title, detail and path hint texts, all set at construction.
 * getMessage returns the OffsetCalc.Slot.first message when flagged and the Slot.fourth message
 * otherwise, the same mapping RootProbe uses for its positive state.
 */
package com.garrobex.security.mtd.matcher;

public final class StatusReport {

  private boolean flagged;
  private String title;
  private String detail;
  private String pathHint;
  private OffsetCalc messages;

  public StatusReport(OffsetCalc offsetCalc) {
    // The one-argument form gives an unflagged report whose texts are all null.
    this(offsetCalc, false, null, null, null);
  }

  public StatusReport(OffsetCalc offsetCalc, boolean flagged, String title, String detail,
      String pathHint) {
    this.flagged = flagged;
    this.title = title;
    this.detail = detail;
    this.pathHint = pathHint;
    this.messages = offsetCalc;
  }

  public final String getPathHint() {
    return pathHint;
  }

  public final boolean isFlagged() {
    return flagged;
  }

  public final String getMessage() {
    if (flagged) {
      return messages.formatDifference(OffsetCalc.Slot.first);
    }
    return messages.formatDifference(OffsetCalc.Slot.fourth);

  }

}
