package widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView; the overlay service creates one beside its image view.
 */
public class StateImageView extends ImageView {
    public StateImageView(Context context) {
        super(context);
    }
}
