/*
 * Wraps one Vision paragraph as a box in original-bitmap coordinates, together with each tag
 * type's parsed values. The constructor scales the bounding vertices and records the corner edges.
 * It then runs every VisionTagType parser on the text and registers itself in the caller's
 * per-type list for each type that yields values. The remaining methods read those values by index
 * or format them for display.
 */
package com.tellatec.WebexpensesUI3.vision;

import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Vertex;
import com.tellatec.WebexpensesUI3.vision.selectableValues.VisionSelectableValueBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisionParagraphBox {

    private Map<VisionTagType, List<VisionSelectableValueBase>> parsedValueMap = new HashMap<>();
    private boolean hasPossibleType = false;
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final String text;
    private final List<Vertex> vertices;

    /**
     * Precondition: visionTagBlocks must already hold a list for each tag type that parses a
     * value, or the add below fails. Parsers receive this box, so its edges, text and vertices are
     * set before the parsing loop.
     */
    public VisionParagraphBox(Paragraph paragraph, String paragraphText, Float xScaleFactor, Float yScaleFactor, Map<VisionTagType, List<VisionParagraphBox>> visionTagBlocks, float originalHeight, float originalWidth) {
        List<Vertex> vertices = new ArrayList<>();

        for (Vertex originalVertex : paragraph.getBoundingBox().getVertices()) {
            Vertex resultVertex = new Vertex();

            // missing coordinates count as 0.
            resultVertex.setX((int) ((originalVertex.getX() == null ? 0 : originalVertex.getX()) * xScaleFactor));
            resultVertex.setY((int) ((originalVertex.getY() == null ? 0 : originalVertex.getY() ) * yScaleFactor));

            vertices.add(resultVertex);
        }

        // Left and top come from vertex 0, already in original-bitmap pixels. For example, (100,
        // 50) at scale 3.75 becomes (375, 187), because the int cast truncates 187.5.
        this.left = vertices.get(0).getX();
        this.top = vertices.get(0).getY();

        // vertex 2 is the opposite corner of vertex 0.
        this.right = vertices.get(2).getX();
        this.bottom = vertices.get(2).getY();

        this.text = paragraphText;

        this.vertices = vertices;

        for(VisionTagType visionTagType: VisionTagType.values()) {
            // Every tag type's result is stored, even an empty or null one, so after construction
            // parsedValueMap holds one entry per tag type.
            List<VisionSelectableValueBase> parsedValues = (List<VisionSelectableValueBase>) visionTagType.getParser().parse(text, this, originalHeight, originalWidth);

            parsedValueMap.put(visionTagType, parsedValues);

            if (parsedValues != null && parsedValues.size() > 0) {
                visionTagBlocks.get(visionTagType).add(this);
                hasPossibleType = true;
            }
        }
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public String getText() {
        return text;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public boolean isHasPossibleType() {
        return hasPossibleType;
    }

    // returns null when there is no value at the given index.
    public VisionSelectableValueBase getTypeValue(VisionTagType visionTagType, int selectedIndex) {
        if (parsedValueMap.containsKey(visionTagType) && parsedValueMap.get(visionTagType).size() > selectedIndex)
            return parsedValueMap.get(visionTagType).get(selectedIndex);

        return null;
    }

    /**
     * Returns the parser's own list rather than a copy, so callers that modify it change this
     * box's values.
     */
    public List<VisionSelectableValueBase> getTypeValues(VisionTagType visionTagType) {
        if (hasPossibleType(visionTagType))
            return parsedValueMap.get(visionTagType);

        return null;
    }

    public Boolean hasPossibleType(VisionTagType visionTagType) {
        return parsedValueMap.containsKey(visionTagType) && parsedValueMap.get(visionTagType).size() > 0;
    }

    /**
     * Joins each value's toString with the platform line separator; for example, values "12.50"
     * and "3.00" give "12.50", the separator, then "3.00". It returns an empty string when the
     * type has no values.
     */
    public String getTypeValuesConcatToString(VisionTagType visionTagType) {
        if (hasPossibleType(visionTagType)) {
            StringBuilder tmp = new StringBuilder(parsedValueMap.get(visionTagType).get(0).toString());

            for (int i=1; i<parsedValueMap.get(visionTagType).size(); i++) {
                tmp.append(System.getProperty("line.separator"));
                tmp.append(parsedValueMap.get(visionTagType).get(i).toString());
            }

            return tmp.toString();
        }

        return "";
    }

    /**
     * One display string per value, in parser order; null rather than an empty array when the type
     * has none.
     */
    public String[] getTypeValuesDisplayArray(VisionTagType visionTagType) {
        if (hasPossibleType(visionTagType)) {
            String[] ret = new String[parsedValueMap.get(visionTagType).size()];

            for (int i=0; i< parsedValueMap.get(visionTagType).size(); i++)
                ret[i] = parsedValueMap.get(visionTagType).get(i).toString();

            return ret;
        }

        return null;
    }

    /**
     * Empty string when the type has no values or the index is past the end.
     */
    public String getTypeValueDisplayString(VisionTagType visionTagType, int selectedIndex) {
        if (hasPossibleType(visionTagType) && selectedIndex < parsedValueMap.get(visionTagType).size())
            return parsedValueMap.get(visionTagType).get(selectedIndex).toString();

        return "";
    }



}
