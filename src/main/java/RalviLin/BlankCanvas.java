/*
 * Canvas that paints nothing; its constructor ignores its TextListItem argument and keeps no
 * state.
 */
package RalviLin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends Canvas {

    final protected void paint(Graphics g) {
            // Intentionally empty.
    }

    BlankCanvas(TextListItem tlis) {
    }

}
