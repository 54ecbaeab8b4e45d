/*
 * Draws the full-screen background under the menu pages, either a loaded splash image or a fill
 * painted according to loadedKind, and keeps an ordered set of menu-page children. openDialog
 * treats a child with state 1 as the current page and ranks queued pages by higher state values;
 * handleChildEvent brings the highest-ranked one forward when a page reports back. pendingId,
 * stored by openDialog, is the state code passed to whichever child is activated next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Background screen (node type 10): draws splash images or backgrounds and hosts menu pages.
 */
public final class SplashScreen extends SceneNode {
    /**
     * Indexed by background kind. Kinds 0-2 are loaded from these paths, while kinds 3, 4 and 5
     * are painted without an image.
     */
    private static final String[] imagePaths2 = {"/publishsplash.png", "/bladelogo.png", "/splash.png", "/mnuback.png", "GAME BACKGROUND", "NO BACKGROUND"};
    private static Image splashImage;
    /**
     * -1 means nothing has been recorded yet. It changes only on a successful load or on a switch
     * to a painted kind.
     */
    private static int loadedKind = -1;
    /**
     * Height of the black bars for kind 4. resolveFlag also subtracts it twice from the popup
     * height.
     */
    public static int fadeOffset;
	public static int pendingId;

    /**
     * Node 1 gets state bit 1024 in place of the image setup that the other nodes get.
     */
    public SplashScreen(final int n, int n2, int n3, int width, int n4) {
        super(n, 10, n2, n3, width, n4, 0);
        this.modeFlags = 0x600FFFFF;
        setStateBit(0x80, true);
        if (n != 1) {
            setImage(0x5000000, 750);
        } else {
            setStateBit(1024, true);
        }
        state=0;
    }

    public final boolean isQueued() {
        return number != 1 && number != 4;
    }
    public final void onAttach(SceneNode child) {
    }
    /**
     * Only key 13 acts, and only on a fresh press. The score is always 0.
     */
    public final int computeScore(final int n, final int n2, final boolean b) {
        if(n==13){
			if(!b){
				MainCanvas.game.selectItem(3, 14, true);
			}
		}
		return 0;
	}
    public final int getBonus() {
        return 0;
    }
    public final boolean isInteractable() {
        return false;
    }
    public final void updateHints(final int n) {
    }
    public final void onPrepare() {
        if (state == 1) {
            state = 0;
        }
    }
	public final void onRemove(){
	}
    public final void clearPending() {
    }
    public final void activateTarget() {
    }
    public final void paintOverlay(final Graphics graphics) {
    }
    public final void onEnter() {
    }
	/**
	 * Page 4 switches its primary pocket to 6, and then the active child, if there is one, enters
	 * pendingId.
	 */
	public final void deactivateChildren(final boolean b){
		switch(number){
			case 4:
			setPrimaryPocketId(6);
			break;
		}
		if(findActiveChild(-1)!=null){
			findActiveChild(-1).enterState(pendingId);
		}
	}
	/**
	 * Marks this page active, tells GameField its number, builds the page content, then loads the
	 * background kind that the page's menu entry asks for.
	 */
	public final void setPendingState() {
		state=1;
		GameField.setState(number);
		switch(number){
			case 1:
			addChild(MenuEntry.create(1, 0, 0, width, height), false, true);
			break;
			case 2:
			if(findByNumber(5, 24)==null){
				MatchScreen.resumeGame();
			}
			break;
		}
		if(findByNumber(5, -1)!=null){
			loadBackground(MenuEntry.getSize(findByNumber(5, -1).number));
		}
	}
	public final void loadBackground(final int loadedKind) {
		// Nothing is done when the kind is already recorded, when it is 6 or -1, or when it is 5
		// and no image is held.
		if (SplashScreen.loadedKind!=loadedKind&&loadedKind!=6&&!(SplashScreen.splashImage==null&&loadedKind==5)&&loadedKind!=-1) {
			// Painted kinds release the image, run garbage collection and record the kind. Kind 4
			// also acquires three bit sets.
			if (loadedKind==5||loadedKind==4||loadedKind==3) {
				SplashScreen.splashImage = null;
				SceneNode.collectGarbage();
				SplashScreen.loadedKind = loadedKind;
				if(loadedKind==4){
					this.acquireBits(0x40000100);
					this.acquireBits(0x40040000);
					this.acquireBits(0x41000000);
				}
				return;
			}
			// The old image is dropped and collected before the new one is read. If loading
			// throws, splashImage stays null and loadedKind keeps its old value.
			try {
                SplashScreen.splashImage = null;
                SceneNode.collectGarbage();
                SplashScreen.splashImage = BoundedInputStream.loadImage(SplashScreen.imagePaths2[loadedKind]);
                SceneNode.collectGarbage();
                SplashScreen.loadedKind = loadedKind;
			} catch (Throwable t) {
			}
		}
	}
	public final void paintExtra(final Graphics graphics, final int x, final int y, final boolean b) {
		if (splashImage == null) {
			if (loadedKind == 5) {
				graphics.setColor(8421504);
				graphics.fillRect(0, 0, width, height);
				return;
			}
			if (loadedKind == 3) {
				// Vertical gradient, two lines at a time
				for (int row = 0; row < height; row += 2) {
					// Each channel fades linearly from (170, 58, 60) at the top to black at the
					// bottom. At row = height / 2 the colour is about (85, 29, 30).
					graphics.setColor(170 - row * 170 / height, 58 - row * 58 / height, 60 - row * 60 / height);
					graphics.fillRect(0, row, width, 2);
				}
			} else if (loadedKind == 4 && MainCanvas.mode == -1) {
				// Black bars at top and bottom shrinking with fadeLevel
				int barHeight = fadeOffset - alpha * fadeOffset / 256;
				// With fadeOffset 40 and alpha 128, each bar is 40 - 128*40/256 = 20 pixels high.
				// Alpha 0 gives full bars and alpha 256 gives none.
				graphics.setColor(0);
				graphics.fillRect(0, 0, width, barHeight);
				graphics.fillRect(0, height - barHeight, width, barHeight);
				return;
			}
		} else {
			// Fills the screen white, then draws the image centred, since anchor 3 is HCENTER |
			// VCENTER.
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(splashImage, width >> 1, height >> 1, 3);
		}
	}
	public final int resolveFlag(int n) {
		SceneNode sceneNode;
		// Uses the first child, unless that child has state flag 8 and a sibling follows it, in
		// which case the sibling is used.
		if((sceneNode=findChildById(-1))!=null&&sceneNode.hasStateFlags(8)&&sceneNode.findNextSibling(-1)!=null){
			sceneNode=sceneNode.findNextSibling(-1);
		}
		if((n&0x30000000)!=0){
			sceneNode.leaveState(n);
		}
		// Bit 31 without bit 30 opens a popup menu for the low byte. Bit 30 instead opens that
		// menu page through openDialog, with n as the pending code.
		if((n&0x40000000)==0){
			if((n&0x80000000)!=0){
				if((n&255)!=-1){
					// The popup spans 90% of the height left between the bars. For example, a
					// height of 320 and a fadeOffset of 20 give 280*90/100 = 252.
					PopupMenu m=PopupMenu.create(n&255, width>>1, height>>1, width, height, width, (height-fadeOffset*2)*90/100, null, null);
					m.bind(null, -1);
					addChild(m, false, true);
					if(findChildById(6)!=null){
						m.setAeFlag(256, true);
					}else{
						m.enterState(0x10000000);					
					}
				}
			}
		}else{
			if((n&255)!=-1){
				openDialog(n&255, n, true);
			}
		}
		if((n&0x2000000)!=0){
			setAeFlag(16, true);
		}
		return n;
	}
	/**
	 * When a menu page (kind 5) reports back, it drops to state 0 and the child with the highest
	 * state takes over with pendingId. If no child is ranked, this node leaves with 0. On a tie,
	 * the earliest child wins.
	 */
	public final void handleChildEvent(final SceneNode sceneNode) {
		if(sceneNode.kind==5){
			if (hasStateFlags(16)&&!hasStateFlags(8)){
				MenuItem.executePending();
			}
			SceneNode top = null;
			sceneNode.state = 0;
			int topState = 0;
			for (SceneNode child=firstChild; child != null; child = child.nextSibling) {
				if(child.state>topState) {
					top=child;
					topState=child.state;
				}
			}
			if (top == null) {
				leaveState(0);
				return;
			}
			activeIndex=top.index;
			top.enterState(pendingId);
		}
	}
	public final void openDialog(final int n, final int pendingId, final boolean b){
		SceneNode current;
		SceneNode child;
		SceneNode queued;
		// current is the first child with state 1, or null if there is none.
		for (current = firstChild; current != null&&current.state!=1; current = current.nextSibling) {
		}
		SceneNode entry=(MenuEntry)findByNumber(5, n);
		if(entry!=null){
			if(entry.isCollidable()){
				return;
			}
		}else{
			entry=MenuEntry.create(n, 0, 0, width, height);
		}
		if(entry.state<=0){
			int topState;
			for (topState=0, queued = null, child = firstChild; child != null; child = child.nextSibling) {
				if (child.state > topState) {
					topState = child.state;
					queued = child;
				}
			}
			// Ranked pages above 1 move up by one and the new entry takes 2. For example, states 2
			// and 3 become 3 and 4, so those pages still come before the new one in
			// handleChildEvent.
			if(topState>1){
				for (child = firstChild; child != null; child = child.nextSibling) {
					if (child.state > 1) {
						child.state++;
					}
				}	
			}
			entry.state=2;
			// The entry is brought forward at once only when no page is current or queued.
			addChild(entry, false, current == null && queued == null);
			if (!isCollidable()){
				if(isDisabled()){
					if (current == null && queued == null) {
						entry.setAeFlag(256, true);
					} else {
						entry.setStateBit(512, true);
					}
				}
			}else{
				if(current!=null&&b){
					current.leaveState(0x10000000);
				}else{
					if (current == null&&queued==null){
						entry.enterState(0x10000000);
					}
				}
			}
			SplashScreen.pendingId=pendingId;
		}
	}
}
