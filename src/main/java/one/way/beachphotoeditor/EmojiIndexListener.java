/*
 * Callback that receives the array index of a tapped emoji cell.
 */
package one.way.beachphotoeditor;

public interface EmojiIndexListener {
    void onIndexSelected(int i);
}
