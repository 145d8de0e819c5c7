/*
 * Stores one OCR text block as the vertex list of its bounding box plus the paragraphs added to it
 * in order; it is built from a Vision API Block and filled by later addParagraph calls.
 */
package com.tellatec.WebexpensesUI3.vision.meta;

import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.Vertex;

import java.util.ArrayList;
import java.util.List;

public class MetaBlock {
  private List<MetaParagraph> paragraphs = new ArrayList<>();
  private List<Vertex> coords;

  public MetaBlock(Block block) {
    coords = block.getBoundingBox().getVertices();
  }

  public List<Vertex> getCoords() {
    return coords;
  }

  public void setCoords(List<Vertex> coords) {
    this.coords = coords;
  }

  public List<MetaParagraph> getParagraphs() {
    return paragraphs;
  }

  public void setParagraphs(List<MetaParagraph> paragraphs) {
    this.paragraphs = paragraphs;
  }

  public void addParagraph(MetaParagraph paragraph) {
    // Re-creates the list when setParagraphs was given null.
    if (paragraphs == null)
      paragraphs = new ArrayList<>();
    paragraphs.add(paragraph);
  }
}
