/*
 * Implementers decide what the builder object is; callers receive it only as an Object and must
 * cast it before use.
 */
package one.way.beachphotoeditor;

/**
 * An outside store for the emoji preferences: createBuilder starts a write, getContent returns the
 * stored JSON. The app has no implementation, so EmojiActivity.emojiDataStore and
 * MyAccessibilityService.emojiDataStore stay null and the preferences live in SettingsStore.
 */
public interface EmojiDataStore {
    Object createBuilder();

    String getContent();
}
