/*
 * Holds a well, wellbore, log and mnemonic as four strings and converts them to and from one
 * slash-separated text. The text constructor parses once, while toString and getUri rebuild the
 * text from the current fields on every call, so a setter's change shows up in the next call.
 */
package com.garmenex.pr.common;

public class YHURI {
  private static final char DEL = '/';
  private static final char OPN = '(';
  private static final char CLS = ')';
  private static final String WL = "well";
  private static final String WB = "wellbore";
  private static final String LG = "log";
  private static final String MN = "mnemonic";

  private String well = "";
  private String wellbore = "";
  private String log = "";
  private String mnemonic = "";

  public YHURI(final String uri) {
    if (uri != null && !uri.isEmpty()){
      // Input that splits on '/' into exactly four parts is read, as is the form printed by
      // toString. Null, empty or any other shape leaves all four parts empty. Each part loses its
      // tag, so "W1(well)/B1(wellbore)/L(log)/M(mnemonic)" gives the well "W1".
      final String[] comp = uri.split(String.valueOf(DEL));

      // The leading '/' in the toString form gives an empty first element, hence five elements;
      // five elements with a non-empty first match neither branch.
      if (comp.length == 5 && comp[0].isEmpty()) {
        this.well = unwrap(comp[1], WL);
        this.wellbore = unwrap(comp[2], WB);
        this.log = unwrap(comp[3], LG);
        this.mnemonic = unwrap(comp[4], MN);
      } else if (comp.length == 4) {
        // replace drops the tag wherever it appears in the part, not only at its end.
        this.well = comp[0].replace(OPN + WL + CLS, "");
        this.wellbore = comp[1].replace(OPN + WB + CLS, "");
        this.log = comp[2].replace(OPN + LG + CLS, "");
        this.mnemonic = comp[3].replace(OPN + MN + CLS, "");
      }
    }
  }

  /**
   * Removes "tag(" and ")" only when both are present and otherwise returns the part as is; for
   * "well(W1)" the head "well(" has length 5, giving substring(5, 7) = "W1".
   */
  private static String unwrap(final String part, final String tag) {
    final String head = tag + OPN;
    if (part.startsWith(head) && part.endsWith(String.valueOf(CLS))) {
      return part.substring(head.length(), part.length() - 1);
    }
    return part;
  }

  public YHURI(final String well, final String wellbore, final String log, final String mnemonic) {
    this.well = well;
    this.wellbore = wellbore;
    this.log = log;
    this.mnemonic = mnemonic;
  }

  @Override
  public String toString() {
    StringBuilder uri = new StringBuilder();
    // A value containing '/' adds elements when this text is split again, so parsing it back
    // leaves every field empty; a null field is appended as "null".
    uri.append(DEL).append(WL).append(OPN).append(this.well).append(CLS)
         .append(DEL).append(WB).append(OPN).append(this.wellbore).append(CLS)
         .append(DEL).append(LG).append(OPN).append(this.log).append(CLS)
         .append(DEL).append(MN).append(OPN).append(this.mnemonic).append(CLS);

    return uri.toString();
  }

  public String getWell() {
    return well;
  }

  public String getWellbore() {
    return wellbore;
  }

  public String getLog() {
    return log;
  }

  public String getMnemonic() {
    return mnemonic;
  }

  public String getUri() {
    return this.toString();
  }

  public void setWell(String well) {
    this.well = well;
  }

  public void setWellbore(String wellbore) {
    this.wellbore = wellbore;
  }

  public void setLog(String log) {
    this.log = log;
  }

  public void setMnemonic(String mnemonic) {
    this.mnemonic = mnemonic;
  }
}
