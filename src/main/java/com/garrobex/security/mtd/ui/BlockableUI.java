/*
 * Holds the block-screen state of a component screen that is always drawn by GDBlockView. Each
 * constructor fills a different subset of fields and leaves the rest at their defaults: no title,
 * not dismissable or notifiable, limit -1, state SHOWN. setChain marks the block as dismissed, and
 * resetBlockState shows it again. updateBlockMessage settles the title and builds the message text
 * from type, source and the blocking flag.
 */
package com.garrobex.security.mtd.ui;

import android.content.Context;

import com.garrobex.security.mtd.blocking.BlockMessageBuilder;
import com.garrobex.security.mtd.state.StateCode;
import com.garrobex.security.mtd.state.StatusResult;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.GDBlockView;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

public abstract class BlockableUI extends ComponentUI {

	/** States for blocking messages */
	public static final class BlockMode {
		protected BlockMode() {}

		/** The state for showing the block message */
		public static final int SHOWN = 1;
		/** The state for indicating the dismissed block message */
		public static final int HIDDEN = 2;
	}

	protected String	blockTitle = null;
	protected int		blockType;
	protected String	blockSource;

	protected boolean dismissable = false;
	protected boolean notifiable = false;

	protected boolean blocking = false;

	protected String blockMessage = "";
	/**
	 * Stays -1 unless the dismissable/notifiable constructor supplies a limit.
	 */
	protected int blockLimit = -1;

	/**
	 * Starts SHOWN, switches to HIDDEN on every setChain, and returns to SHOWN only through
	 * resetBlockState.
	 */
	protected int blockState = BlockMode.SHOWN;

	public BlockableUI( UiScreen type, long uiData, int blkType, String blkSource ) {
		super( type, uiData );
		this.blockType = blkType;
		this.blockSource = blkSource;
	}

	public BlockableUI( UiScreen type, long uiData,
						int aBlockType, String aBlockTitle,
						String aBlockSource ) {
		super( type, uiData );
		this.blockType = aBlockType;
		this.blockTitle = aBlockTitle;
		this.blockSource = aBlockSource;
	}

	public BlockableUI( UiScreen type, long uiData,
						boolean aDismissable, boolean aNotifiable,
						int aBlockLimit ) {
		super( type, uiData );
		this.dismissable = aDismissable;
		this.notifiable = aNotifiable;
		this.blockLimit = aBlockLimit;
	}

    public BlockableUI( UiScreen type, long uiData ) {
        super( type, uiData );
    }
	
	public final int getBlockState() {
		return this.blockState;
	}

	public final void resetBlockState() {
		this.blockState = BlockMode.SHOWN;
	}

	@Override
	public BaseView createView( Context context, UiController uiHandler ) {
		return new GDBlockView( context, uiHandler, this );
	}

	/**
	 * Every chain hides the block, but a RETRYING chain is not stored, so getChain keeps returning
	 * the previous one.
	 */
	@Override
	public void setChain( StatusResult chain ) {
		if ( chain.getCode() != StateCode.RETRYING ) {
			super.setChain( chain );
		}
		blockState = BlockMode.HIDDEN;
	}

	/**
	 * Example: type 18 with title "Device locked" keeps it; type 18 with a null or empty title
	 * gets "Blocked"; any other type, say 5, is always overwritten with "Blocked".
	 */
	protected final void updateBlockMessage() {
		// Only block types 18 and 24 keep a non-empty custom title
		if ( ( blockType == 18 )
				|| ( blockType == 24 ) ) {
			if ( blockTitle == null || blockTitle.length() == 0 ) {
				blockTitle = "Blocked";
			}
		} else {
			blockTitle = "Blocked";
		}
		// blocking is false unless a subclass sets it, so by default the builder receives false.
		blockMessage = BlockMessageBuilder.create( getBlockType(), getBlockSource(), isBlocking() ).build();
	}

	public final int getBlockType() {
		return blockType;
	}

	public final String getBlockSource() {
		return blockSource;
	}

	public boolean isNotifiable() {
		return this.notifiable;
	}

	public final int getBlockLimit() {
		return this.blockLimit;
	}

	public final boolean isBlocking() {
		return this.blocking;
	}

	public final boolean isDismissable() {
		return this.dismissable;
	}

	public String getBodyText() {
		return "";
	}

	public String getHeaderText() {
		return "";
	}
}
