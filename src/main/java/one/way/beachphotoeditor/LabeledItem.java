package one.way.beachphotoeditor;

import java.io.Serializable;

/**
 * Serializable app entry: package name, app name and whether the app is selected. All three fields
 * are set only by the constructor.
 */
public class LabeledItem  implements Serializable {
    private boolean selected = false;

    private String packageName;
    private String appName;

    public LabeledItem(String packageName, String appName, boolean selected) {
        this.packageName = packageName;
        this.appName = appName;
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getAppName() {
        return this.appName;
    }

}
