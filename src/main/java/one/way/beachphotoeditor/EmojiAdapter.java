/*
 * Feeds a RecyclerView with emoji cells and category header rows from an EmojiItem array. Header
 * items use view type 1 and the emoji_header layout, and all others use the adapter_emoji cell.
 * Tapping a cell reports its array index to the EmojiIndexListener. EmojiPickerView passes itself
 * as that listener and sets span sizes so each header fills a whole grid row.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private EmojiItem[] emojis;
    private Context context;
    private EmojiIndexListener listener;

    /**
     * With a null context nothing is stored, and getItemCount then reports zero items.
     */
    public EmojiAdapter(Context context, EmojiItem[] emojis, EmojiIndexListener listener) {
        if (context != null) {
            this.context = context;
            this.emojis = emojis;
            this.listener = listener;
        }
    }

    @Override
    public int getItemCount() {
        return this.context != null && this.emojis != null ? this.emojis.length : 0;
    }

    /**
     * Headers get view type 1 so onCreateViewHolder inflates the header layout. Null items and
     * plain emojis get the default type.
     */
    @Override
    public int getItemViewType(int index) {
        EmojiItem item = this.emojis[index];
        if (item == null) {
            return super.getItemViewType(index);
        }
        return item.isHeader() ? 1 : super.getItemViewType(index);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int index) {
        EmojiItem emojiItem = this.emojis[index];
        // The view type chooses the holder class, so this cast matches what onCreateViewHolder
        // built for the same type.
        if (getItemViewType(index) == 1) {
            ((CategoryViewHolder) viewHolder).titleText.setText(emojiItem.getCategory());
        } else {
            EmojiViewHolder emojiHolder = (EmojiViewHolder) viewHolder;
            emojiHolder.emojiText.setText(emojiItem.getText());
            // The index is fixed when the row is bound. It is reported as an index into the same
            // emojis array.
            final int position = index;
            emojiHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIndexSelected(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against viewGroup with attach set to false gives the row proper layout params
        // and leaves attaching it to RecyclerView.
        return viewType == 1
                ? new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.emoji_header, viewGroup, false))
                : new EmojiViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_emoji, viewGroup, false));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View itemView;
        public CategoryViewHolder(View v) {
            super(v);
            this.titleText = (TextView) v.findViewById(R.id.textViewCategory);
            this.itemView = v;
        }
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder {
        public TextView emojiText;
        public View itemView;

        public EmojiViewHolder(View v) {
            super(v);
            this.emojiText = (TextView) v.findViewById(R.id.textViewEmoji);
            this.itemView = v;
        }
    }
}
