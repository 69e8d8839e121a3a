/*
 * Notified with the chosen emoji and the picker view it came from.
 */
package one.way.beachphotoeditor;

public interface EmojiSelectListener {
    void onEmojiSelected(EmojiItem emoji, EmojiPickerView emojiPickerView);
}
