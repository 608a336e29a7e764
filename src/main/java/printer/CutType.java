/*
 * Cut kinds. Star's ESC d takes the ordinal directly, so the declaration order matters.
 */
package printer;

public enum CutType {
    FullCut, PartialCut, FullCutWithFeed, PartialCutWithFeed
}
