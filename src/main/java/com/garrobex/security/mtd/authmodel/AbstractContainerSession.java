/*
 * Holds an ICC manager, its side channel and the container cryptos map for subclasses, set either
 * by the two-argument constructor or later through setContainer; the options map is stored as
 * given.
 */
package com.garrobex.security.mtd.authmodel;

import com.garrobex.security.mtd.sidechannel.SideChannelSender;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.IccManager;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractContainerSession {

    protected IccManager       container;
    protected SideChannelSender sideChannel;
    protected HashMap<String, GTContainerCrypto> containerCryptos;

    /** Options map passed at construction. */
    protected Map<String,Object> options;

    /**
     * Leaves every field null, so setContainer must be called before a subclass uses container,
     * sideChannel or containerCryptos.
     */
    public AbstractContainerSession() {
    }

    private AbstractContainerSession(IccManager container) {
        // setContainer is final, so a subclass cannot change what runs here during construction.
        setContainer(container);
    }

    public AbstractContainerSession(IccManager container, Map<String,Object> options) {
        this(container);

        this.options = options;
    }

    /**
     * Sets the container and takes the container cryptos and its side channel.
     */
    public final void setContainer(IccManager container) {
        this.container = container;
        // The map comes from a static IccManager call, not from the container argument.
        this.containerCryptos = IccManager.getContainerCryptos();
        this.sideChannel = container.getSideChannel();
    }
}
