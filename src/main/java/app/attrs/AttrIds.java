/*
 * Holds a fixed, public array of eleven consecutive int identifiers.
 */
package app.attrs;

public final class AttrIds {
  public static final int[] attrIds = new int[] {
      2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 
      2130903156, 2130903157, 2130903158, 2130903159, 2130903160 };
}
