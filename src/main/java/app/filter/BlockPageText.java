/*
 * Holds the ten text fields of a block page, nine strings and a right-to-left flag, as final
 * values. Equality and hashing cover every field, and toString prints them all.
 */
package app.filter;

import hashing.HashUtils;

import java.util.Objects;

/**
 * The text-based parts of a block page.
 */
public final class BlockPageText {
  /** Whether the text's direction is right-to-left. */
  public final boolean rtl;
  public final String title;
  public final String searchHint;
  public final String searchButton;
  public final String allowedSites;
  public final String blockedTitle;
  public final String blockedBody;
  public final String askButton;
  public final String searchBlockedTitle;
  public final String searchBlockedBody;

  /**
   * Stores each argument as given, with no checks.
   */
  public BlockPageText(
          boolean rtl,
          String title,
          String searchHint,
          String searchButton,
          String allowedSites,
          String blockedTitle,
          String blockedBody,
          String askButton,
          String searchBlockedTitle,
          String searchBlockedBody
  ) {
    this.rtl = rtl;
    this.title = title;
    this.searchHint = searchHint;
    this.searchButton = searchButton;
    this.allowedSites = allowedSites;
    this.blockedTitle = blockedTitle;
    this.blockedBody = blockedBody;
    this.askButton = askButton;
    this.searchBlockedTitle = searchBlockedTitle;
    this.searchBlockedBody = searchBlockedBody;
  }

  /**
   * The class is final, so instanceof matches only this exact type. Strings are compared with
   * Objects.equals, so two nulls count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof BlockPageText)) {
      return false;
    }
    BlockPageText other = (BlockPageText) o;
    return rtl == other.rtl
            && Objects.equals(title, other.title)
            && Objects.equals(searchHint, other.searchHint)
            && Objects.equals(searchButton, other.searchButton)
            && Objects.equals(allowedSites, other.allowedSites)
            && Objects.equals(blockedTitle, other.blockedTitle)
            && Objects.equals(blockedBody, other.blockedBody)
            && Objects.equals(askButton, other.askButton)
            && Objects.equals(searchBlockedTitle, other.searchBlockedTitle)
            && Objects.equals(searchBlockedBody, other.searchBlockedBody);
  }

  @Override
  public int hashCode() {
    // Seeds the hash with the flag's hash times 31.
    int hash = Boolean.hashCode(rtl) * 31;
    // The next eight strings are folded in through HashUtils.combine with multiplier 31.
    hash = HashUtils.combine(title, hash, 31);
    hash = HashUtils.combine(searchHint, hash, 31);
    hash = HashUtils.combine(searchButton, hash, 31);
    hash = HashUtils.combine(allowedSites, hash, 31);
    hash = HashUtils.combine(blockedTitle, hash, 31);
    hash = HashUtils.combine(blockedBody, hash, 31);
    hash = HashUtils.combine(askButton, hash, 31);
    hash = HashUtils.combine(searchBlockedTitle, hash, 31);
    // The last string's hash is added without a multiplier.
    return searchBlockedBody.hashCode() + hash;
  }

  @Override
  public String toString() {
    // Prints every field with its name under the label "Text", the values as they are.
    return "Text(rtl=" + rtl + ", title=" + title + ", searchHint=" + searchHint + ", searchButton=" + searchButton
            + ", allowedSites=" + allowedSites + ", blockedTitle=" + blockedTitle + ", blockedBody=" + blockedBody
            + ", askButton=" + askButton + ", searchBlockedTitle=" + searchBlockedTitle
            + ", searchBlockedBody=" + searchBlockedBody + ")";
  }
}
