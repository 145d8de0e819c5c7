/*
 * Keeps one OCR paragraph as its bounding-box vertices and its text with leading and trailing
 * whitespace trimmed.
 */
package com.tellatec.WebexpensesUI3.vision.meta;

import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Vertex;

import java.util.List;

public class MetaParagraph {
  private List<Vertex> coords;
  private String text;

  public MetaParagraph(Paragraph paragraph, String text) {
    coords = paragraph.getBoundingBox().getVertices();
    // A null text throws NullPointerException here, so callers must pass a string.
    this.text = text.trim();
  }

  public List<Vertex> getCoords() {
    return coords;
  }

  public void setCoords(List<Vertex> coords) {
    this.coords = coords;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
