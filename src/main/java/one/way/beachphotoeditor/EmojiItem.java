/*
 * Only emoji and name have setters. category, header and popular can be set only by something that
 * writes fields directly, such as a JSON mapper, so a new EmojiItem reports null and false for
 * them.
 */
package one.way.beachphotoeditor;

/**
 * One entry of assets/emojis.json, also stored inside EmojiPreferences. A header item only names
 * its category; the items after it up to the next header belong to that category.
 */
public class EmojiItem {
    private String category;
    private String emoji;
    private boolean header;
    private String name;
    private boolean popular;

    public String getCategory() {
        return this.category;
    }

    public String getEmoji() {
        return this.emoji;
    }

    /**
     * The text shown for this item: the emoji itself.
     */
    public String getText() {
        return this.emoji;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHeader() {
        return this.header;
    }

    public boolean isPopular() {
        return this.popular;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setName(String name) {
        this.name = name;
    }
}
