/*
 * An immutable value holding the three strings shown for one app in the "more apps" list. The
 * constructor sets them and only getters read them.
 */
package one.way.beachphotoeditor;

/**
 * One entry of the "more apps" lists: icon URL, name and store page.
 */
public class AppItem {
    private String iconUrl;
    private String name;
    private String storeUrl;

    public AppItem(String iconUrl, String name, String storeUrl) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.storeUrl = storeUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getStoreUrl() {
        return storeUrl;
    }
}
