/*
 * Collects the blocks of one OCR result together with a fixed width and height, and serializes the
 * whole tree of blocks, paragraphs and vertices to JSON through Gson.
 */
package com.tellatec.WebexpensesUI3.vision.meta;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MetaVisionData {
  private List<MetaBlock> blocks = new ArrayList<>();
  private final int width;
  private final int height;

  public MetaVisionData(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public List<MetaBlock> getBlocks() {
    return blocks;
  }

  public void setBlocks(List<MetaBlock> blocks) {
    this.blocks = blocks;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void addBlock(MetaBlock block) {
    blocks.add(block);
  }

  public String toJson() {
    Gson gson = new Gson();
    // Gson writes the instance fields by reflection, so the output keys are blocks, width and
    // height.
    return gson.toJson(this, MetaVisionData.class);
  }
}
