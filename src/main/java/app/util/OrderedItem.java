/*
 * Empty abstract base; concrete subclasses must implement compareTo against other OrderedItems.
 */
package app.util;

public abstract class OrderedItem implements Comparable<OrderedItem> {

}
