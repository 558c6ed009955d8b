/*
 * Callbacks taking a TextListItem: a string per index, and a custom-press notice.
 */
package RalviLin;

public interface ListItemListener {
   public String getString(TextListItem tl, int i);

   public void CustomPressed(TextListItem tl);
}
