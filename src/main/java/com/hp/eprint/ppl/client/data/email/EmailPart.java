/*
 * Pairs one part of a mail message with how the inbox shows it. It records whether the part
 * appears as an attachment and, for a part without a name of its own, the name shown instead.
 * Every field is null or false until set.
 */
package com.hp.eprint.ppl.client.data.email;

import com.android.email.mail.Part;

/**
 * One part of a mail message: the body or an attachment.
 */
public class EmailPart {

    private Part part;
    private boolean showAsAttachment;
    private String internalName;

    public Part getPart() { return part; }
    public void setPart(Part part) { this.part = part; }
    public boolean isShowAsAttachment() { return showAsAttachment; }
    public void setShowAsAttachment(boolean showAsAttachment) { this.showAsAttachment = showAsAttachment; }
    /** The name shown for a part that has none of its own, such as the body. */
    public String getInternalName() { return internalName; }
    public void setInternalName(String internalName) { this.internalName = internalName; }
}
