/*
 * Holds a serializable pair of bit depth and hole depth with getters and setters, and the fixed
 * serialVersionUID lets older serialized instances still deserialize while these fields stay
 * unchanged.
 */
package com.garmenex.pr.beans;

import java.io.Serializable;

public class StandPayload implements Serializable {

  private static final long serialVersionUID = 1L;
  private double bitDepth;
  private double holeDepth;

  public StandPayload(double bitDepth, double holeDepth) {
    this.bitDepth = bitDepth;
    this.holeDepth = holeDepth;
  }

  public double getBitDepth() {
    return bitDepth;
  }

  public void setBitDepth(double bitDepth) {
    this.bitDepth = bitDepth;
  }

  public double getHoleDepth() {
    return holeDepth;
  }

  public void setHoleDepth(double holeDepth) {
    this.holeDepth = holeDepth;
  }

}
