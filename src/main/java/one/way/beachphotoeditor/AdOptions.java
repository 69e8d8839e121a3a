package one.way.beachphotoeditor;

/**
 * An outside store for the emoji preferences: createBuilder starts a write, getContent returns the
 * stored JSON. The app has no implementation, so EmojiActivity.callback and
 * MyAccessibilityService.emojiDataModel stay null and the preferences live in SettingsStore.
 */
public interface AdOptions {
    Object createBuilder();

    String getContent();
}
