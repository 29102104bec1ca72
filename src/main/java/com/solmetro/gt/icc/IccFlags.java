/*
 * Mutable holder of four independent ICC handling flags, read and written through plain getters
 * and setters with no checks and no links between them. A new instance starts with read-only,
 * secure and trusted cleared and visible set.
 */
package com.solmetro.gt.icc;

/**
 * Flags for ICC handling.
 *
 */
public final class IccFlags
{
    private boolean readOnly = false;
    private boolean secure = false;
    private boolean trusted = false;
    private boolean visible = true;

   /**
     * @return Current value of read-only flag.
     */
    public final boolean isReadOnly()
    {
        return readOnly;
    }

    public final void setReadOnly(boolean flag)
    {
        readOnly = flag;
    }

    /**
     * @return Current value of secure flag.
     */
    public final boolean isSecure()
    {
        return secure;
    }

    public final void setSecure(boolean flag)
    {
        secure = flag;
    }

    /**
     * @return Current value of trusted flag.
     */
    public final boolean isTrusted()
    {
        return trusted;
    }

    public final void setTrusted(boolean flag)
    {
        trusted = flag;
    }

    /**
     * @return Current value of visible flag.
     */
    public final boolean isVisible()
    {
        return visible;
    }

    public final void setVisible(boolean flag)
    {
        visible = flag;
    }
}
