package javax.microedition.lcdui;

import java.util.Vector;

/**
 * A row contains a set of peers being layouted by
 * finding the correct position and size.
 */
class Row
{
    int fY;
    int fX;
	int fCurrentHeight;
	int fCurrentWidth;
	int fPreferredWidth;
    int fMaxWidth;
    Vector fPeers;
    /**
     * This is the sum of getShrinkScore over the shrinkable peers and the divisor for sharing
     * unused space.
     */
    int fShrinkFactor;	// dependant on "preferredWidth - minWidth"
    int fExpandCount;
    int fAlignment;

	/**
	 * Convenience constructor	
	 */
	public Row(int x, int y, int maxWidth, int alignment)
	{
		fY = y;
        fX = x;
		fPeers = new Vector();
		fMaxWidth = maxWidth;
		fCurrentWidth = 0;
		fShrinkFactor = 0;
		fAlignment = alignment;
	}
	
	/**
	 * Creates a row which is compatible with this row. Its position is relative to this row. 
	 */
	public Row createNextRow(int rowOffset)
	{
		return new Row(fX, fY + rowOffset, fMaxWidth, fAlignment);
	}
	
	/**
	 * Returns the width of all elements in this row
	 */
	public int getWidth()
	{
		return fCurrentWidth;
	}

	/**
	 * Returns the space left in this row
	 */
	public int getSpaceLeft()
	{
		return fMaxWidth - fCurrentWidth;
	}
		
	/**
	 * Check if peer is compatible
	 */
	public boolean isCompatible(Item peer)
	{
		// Same checks as addPeer, but without the width test and without adopting the alignment.
		int hAlign = peer.getHAlignment();

		if (fPeers.size() > 0)
		{
			if ((hAlign != Item.LAYOUT_DEFAULT) && (hAlign != fAlignment))
				return false;

			ItemPeer lastItem = (ItemPeer) fPeers.lastElement();				
			if (lastItem.wantsNewlineAfter())
				return false;
				
			if (peer.wantsNewlineBefore())
				return false;
		}
		
		return true;
	}

	/**
	 * Adds the peer if it fits into this row.
	 */
	public boolean addPeer(ItemPeer peer)
	{
		int hAlign = peer.getHAlignment();

		if (fPeers.size() > 0)
		{
			// A peer with default alignment joins a row of any alignment.
			if ((hAlign != Item.LAYOUT_DEFAULT) && (hAlign != fAlignment))
				return false;

			// a line break is wanted --> need to add a new row.
			ItemPeer lastItem = (ItemPeer) fPeers.lastElement();
			if (lastItem.wantsNewlineAfter())
				return false;
				
			if (peer.wantsNewlineBefore())
				return false;				
		}
		else
		{
			// first element defines alignment.
			if (hAlign != Item.LAYOUT_DEFAULT)
				fAlignment = hAlign;
		}
			
		// Add width of the item to row		
        int prefWidth = peer.getPreferredWidth(peer.getMinimumHeight());
        if (prefWidth < 0)
            prefWidth = 0;
        
        int minWidth = peer.getMinimumWidth();
        if (minWidth < 0)            
            minWidth = 0;
        
        boolean itemShrinks = peer.canShrink();
        // Shrinkable peers reserve only their minimum width. Their full preferred width is still
        // summed into fPreferredWidth.
        int requiredWidth = itemShrinks ? minWidth : prefWidth;
		
		// check whether element fits
		if (fPeers.size() > 0)
		{
			// If a later peer does not fit, the caller has to start a new row.
			if ((requiredWidth + fCurrentWidth) > fMaxWidth)
				return false;
		}
		else
		{
			// The first peer is always accepted, clamped to the row width, so an oversized item
			// still gets a row of its own.
			if (requiredWidth > fMaxWidth)
				requiredWidth = fMaxWidth;
		}

		if (itemShrinks)
		    fShrinkFactor+=getShrinkScore(prefWidth, minWidth);
		
		if (peer.canExpand())
		    fExpandCount++;

		fCurrentWidth += requiredWidth;
		fPreferredWidth += prefWidth;
		fPeers.addElement(peer);

		return true;
	}

    protected int getShrinkScore(int preferredWidth, int minWidth)
    {
        if (minWidth > preferredWidth)
            return 1;           // minimally oversized items shrink the same amount as undersized ones

        // For example, preferred 80 and minimum 30 give a score of 50.
        return preferredWidth - minWidth;
    }
	
	private boolean checkFlag(ItemPeer item, int flags)
	{
		// All bits in flags must be set, not just any one of them.
		if ((item.getLayout() & flags) == flags)
			return true;
		return false;
	}
	
	public int getPeerCount()
	{
		return fPeers.size();
	}

	/**
	 * Situation:
	 * 
	 * a) there can be left and right positioning.
	 * b) there can be expanding and shrinking elements.
	 * c) contents are located within greater entities.
	 * 
	 * Available space is:
	 * - expanded taken from expanding items
	 * - shrunk  taken from shrinking items
	 * - only floating available if no expansion nor shrinking is possible.
	 * - otherwise add space evenly
	 */
	public int layoutPeers()
	{
		// 1. Position peers
        int currentX = fX;
        // This is space beyond the reserved widths, shared among the shrinkable peers in
        // proportion to their scores.
        int unusedSpace = (fMaxWidth - fCurrentWidth);
        int leftoverSpace = Math.max(0, fMaxWidth - fPreferredWidth);	// oversized rows get 0 space left over 
        int rowHeight = 0;
	
		// step 1. if nothing can expand, use floating.
        if ((fExpandCount == 0) && (leftoverSpace > 0))
        {
            switch (fAlignment)
            {
                case Item.LAYOUT_LEFT:     currentX = fX;   			         break;
                case Item.LAYOUT_RIGHT:    currentX = fX + leftoverSpace;  	     break;
                case Item.LAYOUT_CENTER:   currentX = fX + leftoverSpace / 2;     break;
                default:                   break;
            }
        }
        	
        // step 2. get the required heights and widths
        int[] width = new int[fPeers.size()];
        for (int i = 0; i < fPeers.size(); i++)
        {
            ItemPeer peer = (ItemPeer) fPeers.elementAt(i);

            // If we need to shrink the item, it can either become its minimum or smaller, but 
            // should take no more than the preferred (also see getShrinkScore())
            int peerWidth = peer.getPreferredWidth(peer.getMinimumHeight());
            
            // If the overall space is smaller than the preferred width, shrink
            if (fShrinkFactor > 0 && peer.canShrink())
            {
                int minimumWidth = peer.getMinimumWidth();
                int difference = peerWidth - minimumWidth;
                // Example: scores 60 and 40 give a factor of 100. With 50 unused, the first peer
                // gets 30 extra; minimum 20 plus 30 is 50, capped at its preferred width.
                int extraSpace = (difference * unusedSpace)/ fShrinkFactor;
                peerWidth = Math.min(peerWidth, minimumWidth + extraSpace);
            }
            
            // If the item expands, add an extra bit to reach at least the preferred width
            if (peer.canExpand())
            {
                // The leftover is split evenly. 10 px over 3 expanders gives 3 each, leaving 1 px
                // unused.
                peerWidth+= (leftoverSpace / fExpandCount);
            }
            
            // If the item can resize verticallym we can now decide how much space we need: if it cannot shrink vertically,
            // get the height for the assigned width, otherwise use the minimum height (which can shrink the item to fit)
            int peerMinHeight = (peer.canVShrink()) ? peer.getMinimumHeight() : peer.getPreferredHeight(peerWidth);
            
            // If this peer's height is greater than the currently recorded height, set the new height to the peer's minimum
            if (peerMinHeight > rowHeight)
            {
                rowHeight = peerMinHeight;                
            }
            
            width[i] = peerWidth;
        }        

		
		// step 3. now position all elements.
		for (int i = 0; i < fPeers.size(); i++)
		{
            ItemPeer peer = (ItemPeer) fPeers.elementAt(i);
            int peerY = fY;
            int peerHeight;

            // Peers that can grow vertically fill the whole row height.
            if (peer.canVExpand())
            {
                // the element can expand to the necessary height, so simply set to row height
                peerHeight = rowHeight;
            }
            else
            {
                // otherwise: determine the preferred height for the given width and
                //            make sure this height is not bigger than the row height
                peerHeight = Math.min(peer.getPreferredHeight(width[i]), rowHeight);
                
                // Do we have some space left?
                if (peerHeight < rowHeight)
                {
                    int extraSpace = rowHeight - peerHeight;
                                        
                    // use the peer's vertical alignment to determine the result y-location
                    switch (peer.getVAlignment())
                    {
                        case Item.LAYOUT_BOTTOM:  peerY+= extraSpace;         break;  // align to bottom
                        case Item.LAYOUT_VCENTER: peerY+= extraSpace / 2;     break;  // center
                        // Item.LAYOUT_DEFAULT, Item.LAYOUT_TOP are both treated as top
                        default:                  break;
                    }                        
                }
            }

            // now place the peer
			peer.setBounds(currentX, peerY, width[i], peerHeight);
            
            currentX+= width[i];
		}		
		
		fCurrentHeight = rowHeight;
		return rowHeight;
	}
}
