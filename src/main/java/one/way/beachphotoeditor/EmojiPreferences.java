/*
 * Plain holder of four EmojiItem slots, a margin and a text-size offset, read by
 * EmojiPreviewLayout. The slots stay null and the two ints stay 0 until they are set.
 */
package one.way.beachphotoeditor;

public class EmojiPreferences {
    private EmojiItem firstEmoji;
    private EmojiItem fourthEmoji;
    /**
     * Gap in pixels placed after each preview emoji along the stacking direction.
     */
    private int margin;
    private EmojiItem secondEmoji;
    private EmojiItem thirdEmoji;
    /**
     * Added to the emoji_min_size integer resource to give the pixel size of each preview emoji.
     */
    private int textSize;

    public EmojiItem getFirstEmoji() {
        return this.firstEmoji;
    }

    public EmojiItem getSecondEmoji() {
        return this.secondEmoji;
    }

    public EmojiItem getThirdEmoji() {
        return this.thirdEmoji;
    }

    public EmojiItem getFourthEmoji() {
        return this.fourthEmoji;
    }

    public int getMargin() {
        return this.margin;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public void setFirstEmoji(EmojiItem firstEmoji) {
        this.firstEmoji = firstEmoji;
    }

    public void setSecondEmoji(EmojiItem secondEmoji) {
        this.secondEmoji = secondEmoji;
    }

    public void setThirdEmoji(EmojiItem thirdEmoji) {
        this.thirdEmoji = thirdEmoji;
    }

    public void setFourthEmoji(EmojiItem fourthEmoji) {
        this.fourthEmoji = fourthEmoji;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
