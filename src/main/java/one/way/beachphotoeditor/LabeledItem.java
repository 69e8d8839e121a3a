package one.way.beachphotoeditor;

import java.io.Serializable;

/**
 * Serializable label and value pair with a flag. All three fields are set only by the constructor.
 */
public class LabeledItem  implements Serializable {
    // the item is a flag
    private boolean flag = false;

    private String label;
    private String value;

    public LabeledItem(String label, String value, boolean flag) {
        this.label = label;
        this.value = value;
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

}
