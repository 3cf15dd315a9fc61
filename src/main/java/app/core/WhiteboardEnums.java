/*
 * Numeric codes for whiteboard colors, fonts, sizes, thickness, tools and stroke states. getValue
 * supplies the integers that whiteboard items write into commands. Every enum except StrokeState
 * and PenInputType has a -1 entry for an undefined value.
 */
package app.core;

public final class WhiteboardEnums {

    public enum ColorValue {
        /**
         * The twenty colors take codes 0 to 19 in reading order, four per row, so RED is 4 and
         * DPURPLE is 19.
         */
        BLACK(0),       DGRAY(1),       LGRAY(2),       WHITE(3),
        RED(4),         YELLOW(5),      GREEN(6),       BLUE(7),
        DRED(8),        DYELLOW(9),     DGREEN(10),      DBLUE(11),
        PINK(12),       ORANGE(13),     CYAN(14),       PURPLE(15),
        DPINK(16),      DORANGE(17),    DCYAN(18),      DPURPLE(19),

        UNDEFINED(-1)
        ;

        private int value;

        ColorValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FontType {
        FONT_ARIAL(0),
        FONT_TIMESNEWROMAN(1),
        FONT_TAHOMA(2),
        FONT_COMICSANSMS(3),

        FONT_UDEF(-1)
        ;

        private int value;

        FontType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FontSize {
        /**
         * Codes are list positions, not point sizes: FONTSIZE_40 sends 3.
         */
        FONTSIZE_12(0),
        FONTSIZE_16(1),
        FONTSIZE_20(2),
        FONTSIZE_40(3),
        FONTSIZE_60(4),

        FONSIZE_UDEF(-1)
        ;

        private int value;

        FontSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ThicknessLevel {
        THICK_XS(0),
        THICK_S(1),
        THICK_M(2),
        THICK_L(3),
        THICK_XL(4),

        THICK_UDEF(-1)
        ;

        private int value;

        ThicknessLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Carries no code, so unlike the other enums it has no getValue to write.
     */
    public enum PenInputType {
        FINGER,
        PEN,
        UDEF
    }

    /**
     * TOOL_RECTANGLE's code 4 is what a rectangle item sends as its Tool field.
     */
    public enum WhiteboardTool {
        TOOL_CURSOR(0),
        TOOL_PENCIL(1),
        TOOL_MARKER(2),
        TOOL_ERASER(3),
        TOOL_RECTANGLE(4),
        TOOL_ELLIPSE(5),
        TOOL_TEXT(6),
        TOOL_BUBBLE(7),
        TOOL_DELETE(8),
        TOOL_SAVE(9),

        TOOL_UDEF(-1)
        ;

        private int value;

        WhiteboardTool(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BEGIN, UPDATE and END send 0, 1 and 2; a rectangle item counts as complete only at END.
     */
    public enum StrokeState {
        BEGIN(0),
        UPDATE(1),
        END(2)
        ;

        private int value;

        StrokeState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
