package one.way.beachphotoeditor;

/**
 * Settings for EmojiPreviewLayout: four emojis, a margin and a text size. Fields start as null or
 * 0, and updateViews reads all four emojis.
 */
public class EmojiPreferences {
    private EmojiItem firstEmoji;
    private EmojiItem fourthEmoji;
    private int margin;
    private EmojiItem secondEmoji;
    private EmojiItem thirdEmoji;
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

    public void setFirstEmoji(EmojiItem firstEmoji2) {
        this.firstEmoji = firstEmoji2;
    }

    public void setSecondEmoji(EmojiItem secondEmoji2) {
        this.secondEmoji = secondEmoji2;
    }

    public void setThirdEmoji(EmojiItem thirdEmoji2) {
        this.thirdEmoji = thirdEmoji2;
    }

    public void setFourthEmoji(EmojiItem fourthEmoji2) {
        this.fourthEmoji = fourthEmoji2;
    }

    public void setMargin(int margin2) {
        this.margin = margin2;
    }

    public void setTextSize(int textSize2) {
        this.textSize = textSize2;
    }
}
