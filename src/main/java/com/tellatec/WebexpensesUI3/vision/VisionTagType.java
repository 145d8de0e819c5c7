/*
 * Lists the receipt fields that vision can fill. Each is bound to a display name, the parser that
 * extracts candidates from paragraph text, a border colour resource and the id of the form control
 * it fills. Declaration order sets the order in which VisionParagraphBox runs the parsers and
 * VisionEngine walks the types.
 */
package com.tellatec.WebexpensesUI3.vision;

import com.tellatec.WebexpensesUI3.R;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionAmountParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionDateParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionDescriptionParser;
import com.tellatec.WebexpensesUI3.vision.parsers.VisionParserBase;

public enum VisionTagType {
    DATE("date", new VisionDateParser(), R.color.BRANDING_BLUE, R.id.ci_date),
    MONEY("amount", new VisionAmountParser(), R.color.BRANDING_PINK, R.id.ci_amount),
    DESCRIPTION("description", new VisionDescriptionParser(), R.color.BRANDING_ORANGE, R.id.ci_description);

    private final String displayName;
    private final VisionParserBase<?, ?> parser;
    private final int boxBorderColor;
    private final int editBoxId;

    VisionTagType(String displayName, VisionParserBase<?, ?> parser, int boxBorderColor, int editBoxId) {
        this.displayName = displayName;
        this.parser = parser;
        this.boxBorderColor = boxBorderColor;
        this.editBoxId = editBoxId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returned as a raw type so callers can pass text and a box to parse without wildcard
     * captures; callers cast the results themselves.
     */
    public VisionParserBase getParser() {
        return parser;
    }

    public int getBoxBorderColor() {
        return boxBorderColor;
    }

    public int getEditBoxId() {
        return editBoxId;
    }

}
