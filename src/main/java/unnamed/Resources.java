package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, sizes and fixed values shared by the screens.
 */
public class Resources {
    /**
     * Created once when the class loads and shared by every screen, so a change here restyles them
     * all.
     */
    public static final Font fontNormal16 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontBold16 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Both heights follow the medium system font and change together with it.
     */
    public static final int lineHeight = fontNormal16.getHeight();
    public static final int headerHeight = fontNormal16.getHeight();
    /**
     * Measured on '0' in the normal font.
     */
    public static final int digitWidth = fontNormal16.charWidth('0');
    /** The index codes, in the order of the index list. */
    public static final String[] marketCodes = { "1A0001", "1B0007", "1A0002", "1A0003", "1B0008", "2C0001", "2A0001",
            "2A0002", "2A0003", "2B0007" };
    /** The placeholder sent in an unused request field. */
    public static final String defaultValue = "0";
}
