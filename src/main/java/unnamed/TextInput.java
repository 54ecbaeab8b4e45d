package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInput extends SceneNode
{
    private static final char[] keyChars = {'0', '1', 'a', 'd', 'g', 'j', 'm', 'p', 't', 'w'};
    private static final int[] keyCounts = {1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0};

    char[] text;
    private int mode = -1;
    private static long holdTime = 0;
    private boolean pending = false;
    private int lineCount = -1;
    public static int maxLength = 10;
    private int contentWidth = 0;

    private char[][] lines;
    private int[] lineWidths;

    private boolean scrolling = false;
    private boolean scrollReset = true;
    private boolean scrollIdle = true;
    private boolean prepared = false;
    public int highlight = 0;

    private int caret;
    private static boolean blinkOn = true;
    private static long blinkTime = 0L;
    private int textLength;
    private int insertTimer = -1;
    private int keyCycle = -1;
    private int pressCount = -1;
    private int lastKey = -1;
    private boolean upperCase = true;

    public TextInput(final int number, final int mode, final int x, final int y, final int width, final int height, final int anchor, final boolean b, final boolean b2)
    {
        super(number, 7, x, y, width, height, anchor);
        this.mode = 1;
        this.lineCount = -1;
        this.setStateBit(8192, b);
        this.setStateBit(16384, b2);
        if (mode != 1)
        {
            this.setStateBit(65541, true);
        }
        this.shadowOffset = 0;
        this.contentWidth = 0;
        this.modeFlags = 0;
        this.text = null;
    }

    public final int resolveFlag(final int n)
    {
        return n;
    }

    public final void deactivateChildren(final boolean b)
    {
        if (this.number == 3)
        {
            this.setImage(0, 0);
        }
    }

    public final void setPendingState()
    {
        if (this.mode == 1)
        {
            this.setAeFlag(8192, true);
            this.requestTop();
        }
    }

    public final void activateTarget()
    {
        if (this.text != null && this.mode != 1)
        {
            this.setSecondaryPocketId(3);
            this.setPrimaryPocketId(7);
        }
    }

    public final int getBonus()
    {
        if (this.text != null && SceneNode.isBeyondLimit(this.text.length))
        {
            return this.text.length * 2;
        }
        return 0;
    }

    public final boolean isReady()
    {
        return !this.scrolling || (this.scrollIdle && TextInput.holdTime >= 500L);
    }

    public final boolean isInteractable()
    {
        if (!this.hasStateFlags(8388608))
        {
            if (!this.wrapLines())
            {
                return false;
            }
            if (this.animId != -1)
            {
                final int spriteHeight = SceneNode.getImageHeight(this.animId);
                if (spriteHeight > this.height)
                {
                    this.height = spriteHeight;
                }
            }
            if (this.lineCount == -1)
            {
                this.lineCount = 0;
            }
        }
        return true;
    }

    public final int getTextExtent()
    {
        if (!this.scrolling)
        {
            return this.contentWidth;
        }
        return this.height;
    }

    public final void onPrepare()
    {
    }

    public final void onEnter()
    {
    }

    public final void clearPending()
    {
    }

    public final void onRemove()
    {
        this.pending = false;
        this.scrolling = false;
        this.scrollReset = true;
        this.scrollIdle = true;
        this.prepared = false;
        this.text = null;
        this.lines = null;
        this.lineWidths = null;
        this.lineCount = -1;
    }

    public final void paintOverlay(final Graphics graphics)
    {
    }

    public final void updateHints(final int elapsed)
    {
        switch (this.number)
        {
            case 5:
                if (this.countdown <= 0 && ((MenuScreen)this.parent).number == 0)
                {
                    ((MenuScreen)this.parent).loadStringTable();
                    break;
                }
                break;
        }
        if (this.mode != 1)
        {
            if (this.insertTimer != -1)
            {
                this.insertTimer += elapsed;
                if (this.insertTimer > 1000)
                {
                    ++this.caret;
                    this.insertTimer = -1;
                    this.lastKey = -1;
                }
            }
            TextInput.blinkTime += elapsed;
            if (TextInput.blinkTime >= 500L)
            {
                TextInput.blinkOn = !TextInput.blinkOn;
                TextInput.blinkTime = 0L;
            }
        }
        if (!this.scrolling || this.isReady())
        {
            return;
        }
        TextInput.holdTime += elapsed;
        if (!this.scrollReset && TextInput.holdTime >= 500L)
        {
            this.scrollReset = true;
            TextInput.holdTime = 0L;
            return;
        }
        if (TextInput.holdTime >= 100L && !this.scrollIdle)
        {
            while (TextInput.holdTime >= 100L)
            {
                this.shadowOffset += 3;
                TextInput.holdTime -= 100L;
            }
            if (this.lineWidths[0] - this.shadowOffset < this.width - 10)
            {
                this.scrollIdle = true;
                TextInput.holdTime = 0L;
            }
        }
    }

    public final void loadStringTable()
    {
        this.scrolling = true;
        TextInput.holdTime = 0L;
        this.shadowOffset = -10;
    }

    // Long texts are wrapped over several calls; returns true once the wrapping is done.
    public final boolean wrapLines()
    {
        if (this.text == null || this.scrolling || this.prepared)
        {
            this.prepared = true;
            this.pending = false;
            return true;
        }
        if (SceneNode.isBeyondLimit(this.text.length))
        {
            if (!this.pending)
            {
                SceneNode.resetLineState();
                this.lines = null;
                this.lineWidths = null;
                this.pending = false;
                this.scrollReset = true;
                this.scrollIdle = true;
                this.pending = true;
                this.lineCount = -1;
            }
            if (this.lineCount == -1)
            {
                if ((this.lineCount = SceneNode.wrapText(null, null, this.text, this.text.length, this.width, true, true)) == -1)
                {
                    return false;
                }
                SceneNode.resetLineState();
                this.lines = new char[this.lineCount][];
                this.lineWidths = new int[this.lineCount];
                return false;
            }
            else if (SceneNode.wrapText(this.lines, this.lineWidths, this.text, this.text.length, this.width, false, true) == -1)
            {
                return false;
            }
            System.gc();
        }
        else
        {
            final int lineCount = SceneNode.wrapText(null, null, this.text, this.text.length, this.width, true, false);
            SceneNode.wrapText(this.lines = new char[this.lineCount = lineCount][], this.lineWidths = new int[this.lineCount], this.text, this.text.length, this.width, false, false);
        }
        this.text = null;
        if ((this.contentWidth = this.lineCount * SceneNode.lineHeight) > this.height && this.height != 0)
        {
            this.height -= FixedMath.getBorderWidth() * 2;
            this.setStateBit(98436, true);
            this.modeFlags = 537854292;
        }
        else
        {
            this.height = this.contentWidth;
        }
        if (this.pending)
        {
            return this.pending = false;
        }
        this.prepared = true;
        this.pending = false;
        return true;
    }

    public final void setText(final char[] text, final boolean b)
    {
        if (this.mode == 1)
        {
            if (this.scrolling)
            {
                this.height = SceneNode.lineHeight;
                this.drawHeight = this.height;
                this.lineCount = 1;
                this.lines = new char[this.lineCount][];
                this.lines[0] = text;
                this.lineWidths = new int[this.lineCount];
                this.lineWidths[0] = SceneNode.measureText(this.lines[0]);
                this.text = null;
                this.contentWidth = this.lineWidths[0] - this.width;
                if (this.lineWidths[0] <= this.width - 5)
                {
                    this.shadowOffset = -5;
                    return;
                }
                this.shadowOffset = -SceneNode.charWidthOf(this.lines[0][0]);
                this.scrollIdle = false;
                this.scrollReset = false;
            }
            else
            {
                this.lineCount = -1;
                this.pending = false;
                this.text = text;
                this.prepared = false;
                if (b)
                {
                    this.wrapLines();
                }
            }
        }
        else
        {
            this.lineCount = -1;
            this.pending = false;
            this.text = text;
            this.lineWidths = new int[1];
            this.lineWidths[0] = 0;
            if (this.text != null)
            {
                this.lineWidths[0] = SceneNode.measureText(this.text);
                this.caret = this.text.length;
                this.textLength = this.caret;
            }
        }
    }

    public final void setMode(final int mode)
    {
        this.mode = mode;
        if (this.mode == 2 | this.mode == 3)
        {
            this.modeFlags = 1015807;
            if (this.mode == 3)
            {
            }
            TextInput.maxLength = 10;
            this.lineWidths = new int[1];
            this.lineWidths[0] = 0;
            if (this.text != null)
            {
                this.lineWidths[0] = SceneNode.measureText(this.text);
                this.caret = this.text.length;
                this.textLength = this.caret;
            }
        }
    }

    // Keypad handling: multi-tap text entry when editing, line scrolling otherwise.
    public final int computeScore(final int key, final int step, final boolean repeat)
    {
        int n2 = 0;
        if (this.mode != 1)
        {
            n2 |= 0x1000000;
            switch (key)
            {
                default:
                {
                    return n2;
                }
                case 16:
                {
                    if (!repeat && this.caret > 0)
                    {
                        --this.caret;
                        this.insertTimer = -1;
                        this.lastKey = -1;
                    }
                    return n2;
                }
                case 18:
                {
                    if (!repeat && this.caret < this.textLength)
                    {
                        ++this.caret;
                        this.insertTimer = -1;
                        this.lastKey = -1;
                    }
                    return n2;
                }
                case 13:
                {
                    if (this.textLength <= 0)
                    {
                        break;
                    }
                    if (this.caret > 0 && !repeat && this.caret > 0)
                    {
                        int n3 = 0;
                        final char[] text = new char[this.textLength - 1];
                        int caret2 = this.caret;
                        if (this.insertTimer == -1)
                        {
                            --caret2;
                        }
                        this.lineWidths[0] -= SceneNode.charWidthOf(this.text[caret2]);
                        for (int i = 0; i < this.textLength; ++i)
                        {
                            if (i != caret2)
                            {
                                text[n3] = this.text[i];
                                ++n3;
                            }
                        }
                        this.text = text;
                        --this.caret;
                        --this.textLength;
                        if (this.textLength == 0)
                        {
                            this.setSecondaryPocketId(-1);
                            this.setPrimaryPocketId(-1);
                        }
                    }
                    return n2;
                }
                case 12:
                case 14:
                {
                    if (GameField.getLeftPanelType() == 3)
                    {
                        n2 |= 0x10000000;
                        return n2;
                    }
                    break;
                }
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                {
                    if (repeat || (this.mode == 3 && (key == 11 || key == 10)) || this.caret >= TextInput.maxLength)
                    {
                        return n2;
                    }
                    char c = '0';
                    if (key != this.lastKey)
                    {
                        if (this.textLength >= TextInput.maxLength)
                        {
                            n2 |= 0x1000000;
                            return n2;
                        }
                        if (this.lastKey != -1)
                        {
                            ++this.caret;
                        }
                        this.lastKey = key;
                        if (this.text != null)
                        {
                            final char[] text2 = new char[this.textLength + 1];
                            int n4 = 0;
                            for (int j = 0; j < this.textLength; ++j)
                            {
                                if (j == this.caret)
                                {
                                    ++n4;
                                }
                                text2[n4] = this.text[j];
                                ++n4;
                            }
                            this.text = text2;
                            ++this.textLength;
                        }
                        else
                        {
                            this.text = new char[1];
                            ++this.textLength;
                        }
                        if (key == 11)
                        {
                            this.lastKey = -1;
                            c = '_';
                        }
                        else if (key == 10)
                        {
                            this.lastKey = -1;
                            c = '*';
                        }
                        else if (this.mode != 3)
                        {
                            c = TextInput.keyChars[key];
                            if ((this.keyCycle = TextInput.keyCounts[key]) > 1)
                            {
                                if (this.upperCase)
                                {
                                    c = (char)(c - ' ');
                                }
                            }
                            else
                            {
                                this.lastKey = -1;
                            }
                            this.pressCount = 1;
                        }
                        else
                        {
                            this.lastKey = -1;
                            c = (char)(key + 48);
                        }
                    }
                    else
                    {
                        this.lineWidths[0] -= SceneNode.charWidthOf(this.text[this.caret]);
                        ++this.pressCount;
                        if (this.pressCount == this.keyCycle && this.upperCase)
                        {
                            c = (char)(key + 48);
                        }
                        else if (this.pressCount >= this.keyCycle)
                        {
                            this.pressCount = 1;
                            this.upperCase = !this.upperCase;
                            c = TextInput.keyChars[key];
                            if (this.upperCase)
                            {
                                c = (char)(c - ' ');
                            }
                        }
                        else
                        {
                            c = (char)(this.text[this.caret] + '\u0001');
                        }
                        this.text[this.caret] = c;
                    }
                    this.text[this.caret] = c;
                    this.lineWidths[0] += SceneNode.charWidthOf(c);
                    if (this.lastKey != -1)
                    {
                        this.insertTimer = 0;
                    }
                    else
                    {
                        ++this.caret;
                        this.insertTimer = -1;
                    }
                    this.setSecondaryPocketId(3);
                    this.setPrimaryPocketId(7);
                    return n2;
                }
            }
        }
        else
        {
            if (this.contentWidth > this.height)
            {
                if (key == 19)
                {
                    this.shadowOffset += step;
                    if (this.shadowOffset > this.contentWidth - this.height)
                    {
                        this.shadowOffset = this.contentWidth - this.height;
                    }
                    n2 |= 0x1000000;
                    return n2;
                }
                if (key == 17)
                {
                    this.shadowOffset -= step;
                    if (this.shadowOffset < 0)
                    {
                        this.shadowOffset = 0;
                    }
                    n2 |= 0x1000000;
                    return n2;
                }
            }
            return n2;
        }
        return n2;
    }

    public final void paintExtra(final Graphics graphics, int n, int n2, final boolean b)
    {
        if (this.mode != 1 || (this.lineCount >= 0 && (this.text == null || this.animId != -1)))
        {
            final int n3 = this.height;
            if (this.animId != -1)
            {
                SceneNode.drawSprite(graphics, this.animId, n - this.activeSlot, n2, this.anchor);
            }
            graphics.setColor(16777215);
            if (this.number == 11)
            {
                if ((this.anchor & 0x8) == 0x0)
                {
                    for (int n4 = n; n4 < this.screenX + this.drawWidth; n4 += 10)
                    {
                        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        graphics.drawArc(n4, this.screenY, 8, 8, 0, 360);
                    }
                }
                else
                {
                    for (int i = n - 10; i > this.screenX; i -= 10)
                    {
                        graphics.drawArc(i, this.screenY, 8, 8, 0, 360);
                    }
                }
            }
            else if (this.number == 12)
            {
                int n5 = n - 10;
                if ((this.anchor & 0x8) != 0x0)
                {
                    while (n5 > this.screenX)
                    {
                        graphics.fillArc(n5, this.screenY, 8, 8, 0, 360);
                        n5 -= 10;
                    }
                }
                else
                {
                    while (n5 < this.screenX + this.drawWidth)
                    {
                        graphics.fillArc(n5, this.screenY, 8, 8, 0, 360);
                        n5 += 10;
                    }
                }
            }
            if (this.mode == 1)
            {
                int highlight = this.highlight;
                if (highlight == 2 || highlight == 1)
                {
                    graphics.setColor(16719904);
                    graphics.fillRect(this.screenX, this.screenY, this.drawWidth, this.drawHeight);
                    highlight = 0;
                }
                if (this.lines != null)
                {
                    if (this.scrolling)
                    {
                        SceneNode.drawText(graphics, this.lines[0], this.lineWidths[0], this.screenX - this.shadowOffset, n2, 6, highlight);
                        return;
                    }
                    if (this.contentWidth > this.height)
                    {
                        if (this.shadowOffset > 0)
                        {
                            FixedMath.drawArrowHead(graphics, this.screenX + (this.drawWidth >> 1), this.screenY - FixedMath.getBorderWidth(), 2, FixedMath.getBorderWidth(), 16777215);
                        }
                        if (this.shadowOffset < this.contentWidth - this.height)
                        {
                            FixedMath.drawArrowHead(graphics, this.screenX + (this.drawWidth >> 1), this.screenY + this.drawHeight + FixedMath.getBorderWidth(), 4, FixedMath.getBorderWidth(), 16777215);
                        }
                        if ((MainCanvas.debugFlags & 0x40) != 0x0)
                        {
                            drawFrame(graphics, this.screenX, this.screenY, this.drawWidth, this.drawHeight, 10027212);
                        }
                    }
                    final int n6 = this.anchor & 0xD;
                    if ((this.anchor & 0x2) == 0x0)
                    {
                        if ((this.anchor & 0x20) != 0x0)
                        {
                            n2 -= this.height;
                        }
                    }
                    else
                    {
                        n2 -= this.height >> 1;
                    }
                    int n7 = n2 - this.shadowOffset;
                    for (int j = 0; j < this.lineCount; ++j)
                    {
                        if (this.lines[j] != null && n7 + SceneNode.lineHeight >= this.screenY && n7 <= this.screenY + n3)
                        {
                            SceneNode.drawText(graphics, this.lines[j], this.lineWidths[j], n, n7, n6, highlight);
                            n7 += SceneNode.lineHeight;
                        }
                        else
                        {
                            n7 += SceneNode.lineHeight;
                        }
                    }
                }
            }
            else
            {
                if ((MainCanvas.debugFlags & 0x40) != 0x0)
                {
                    drawFrame(graphics, this.screenX, this.screenY, this.drawWidth, this.drawHeight, 10027212);
                }
                if (this.text != null)
                {
                    SceneNode.drawText(graphics, this.text, this.lineWidths[0], n, n2, this.anchor, this.highlight);
                }
                if (this.insertTimer == -1 && TextInput.blinkOn)
                {
                    final int anchor = this.anchor;
                    if ((anchor & 0x1) != 0x0)
                    {
                        n -= this.lineWidths[0] >> 1;
                    }
                    for (int k = 0; k < this.caret && k != this.textLength; ++k)
                    {
                        n += SceneNode.charWidthOf(this.text[k]);
                    }
                    if (this.textLength < TextInput.maxLength)
                    {
                        graphics.setColor(39219);
                    }
                    else
                    {
                        graphics.setColor(16719904);
                    }
                    final int n8 = 2;
                    int n9;
                    if ((anchor & 0x2) == 0x0)
                    {
                        n9 = 0;
                    }
                    else
                    {
                        n9 = SceneNode.lineHeight >> 1;
                    }
                    graphics.fillRect(n, n2 - n9, n8, SceneNode.lineHeight);
                }
            }
        }
    }

    public static final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5)
    {
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(n5);
        graphics.drawRect(n, n2, n3, n4);
        SceneNode.reapplyClip(graphics);
    }

    static
    {
        final String[] array = {"BAULK RAIL", "BAULK_LEFT_RAIL", "BOTTOM_LEFT_RAIL", "BOTTOM_RAIL", "BOTTOM_RIGHT_RAIL", "BAULK_RIGHT_RAIL", "POCKET_RAIL"};
        final String[] array2 = {"BAULK_RIGHT_POCKET", "RIGHT_POCKET", "BOTTOM_RIGHT_POCKET", "BAULK_LEFT_POCKET", "LEFT_POCKET", "BOTTOM_LEFT_POCKET"};
    }
}
