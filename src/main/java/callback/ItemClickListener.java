/*
 * Has one method, so a lambda can implement it; positions are adapter positions, counted from
 * zero.
 */
package callback;

/**
 * A tap on a row of a watch list, given by the row's adapter position.
 */
public interface ItemClickListener {

    void onItemClick(int position);
}
