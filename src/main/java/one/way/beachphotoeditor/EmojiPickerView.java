/*
 * A row view that previews the chosen emoji and opens a picker dialog when tapped. The dialog
 * shows a four-column grid loaded from the emojis.json asset with Gson. The grid keeps only items
 * the Paint can draw, and only popular ones when the Popular box is checked. Picking a cell
 * dismisses the dialog, shows the emoji's text and category, and notifies the EmojiSelectListener.
 * onClick must create the dialog views first, because showLoading, loadEmojis and onEmojisLoaded
 * all use the views and layout manager it stores.
 */
package one.way.beachphotoeditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EmojiPickerView extends LinearLayout implements View.OnClickListener, EmojiIndexListener {
    AlertDialog dialog;
    View contentView;
    CheckBox popularCheckBox;
    View progressView;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    EmojiItem[] emojis;
    TextView nameText;
    TextView categoryText;
    TextView numberText;
    EmojiSelectListener listener;
    /**
     * Only displayed: refreshPreview writes it to numberText.
     */
    int number;
    EmojiItem selectedEmoji;
    Gson gson = new Gson();
    Paint paint = new Paint();

    public EmojiPickerView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * index must lie within the emojis array stored by onEmojisLoaded, which is the array the
     * adapter reports from. The category gets an upper-case first letter and a lower-case rest, so
     * FOOD becomes Food; a non-null category must be non-empty for substring to work. numberText
     * is not touched here.
     */
    @Override
    public void onIndexSelected(int index) {
        Dialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.selectedEmoji = this.emojis[index];
        this.nameText.setText(this.selectedEmoji.getText());
        if (this.selectedEmoji.getCategory() != null) {
            String category = this.selectedEmoji.getCategory();
            this.categoryText.setText(category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase());
        } else {
            this.categoryText.setText("---");
        }
        EmojiSelectListener emojiChangedListener = this.listener;
        if (emojiChangedListener != null) {
            emojiChangedListener.onEmojiSelected(this.selectedEmoji, this);
        }
    }

    /**
     * Sets the same padding above and below, lays children out in a row, and makes the whole view
     * open the picker on click. refreshPreview then needs the preview text views in place.
     */
    void setupLayout() {
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.emoji_picker_padding), 0, getResources().getDimensionPixelSize(R.dimen.emoji_picker_padding));
        setOrientation(HORIZONTAL);
        setOnClickListener(this);
        refreshPreview();
    }

    /**
     * Paint.hasGlyph exists from API 23. On older platforms the call raises NoSuchMethodError, and
     * the width test below is used instead.
     */
    boolean canDisplay(String emoji) {
        boolean result = false;
        try {
            result = this.paint.hasGlyph(emoji);
        } catch (NoSuchMethodError e) {
            // Accepts the string when its width is under 1.25 times that of a fixed reference
            // string. If the reference measures 40 px, anything narrower than 50 px passes.
            if (((double) this.paint.measureText(emoji)) < ((double) this.paint.measureText("\u00f0\u0178\u0090\u00a7")) * 1.25d) {
                result = true;
            }
        }
        return result;
    }

    void loadEmojis() {
        try {
            EmojiItem[] emojiData = EmojiPickerView.this.getEmojiData();
            ArrayList<EmojiItem> allowedEmojis = new ArrayList<>();
            // With no data the list stays empty and onEmojisUpdated gets it.
            for (EmojiItem item : emojiData != null ? emojiData : new EmojiItem[0]) {
                // Keeps non-null headers, and non-header items whose text is non-null and can be
                // drawn.
                if (!(item == null || !item.isHeader() && (item.getText() == null || !EmojiPickerView.this.canDisplay(item.getText())))) {
                    // With Popular checked only popular items stay, headers included, so a header
                    // not marked popular is dropped.
                    if (!EmojiPickerView.this.popularCheckBox.isChecked() || item.isPopular()) {
                        allowedEmojis.add(item);
                    }
                }
            }
            EmojiItem[] allowedItems = allowedEmojis.toArray(new EmojiItem[allowedEmojis.size()]);
            // Only a successful read reaches onEmojisLoaded, which is the step that hides the
            // progress view and shows the grid.
            if (emojiData != null) {
                onEmojisLoaded(allowedItems);
            } else {
                onEmojisUpdated(allowedItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onEmojisUpdated(EmojiItem[] emojis) {
    }

    public EmojiSelectListener getEmojiChangedListener() {
        return this.listener;
    }


    /**
     * Reads the whole emojis.json asset as UTF-8 and parses it into an EmojiItem array with Gson.
     * Lines are joined without their breaks, which JSON does not need between tokens. Any read or
     * parse error is printed, and null is returned.
     */
    EmojiItem[] getEmojiData() {
        EmojiItem[] result = null;
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(getContext().getAssets().open("emojis.json"), "UTF-8"));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            br.close();
            result = this.gson.fromJson(sb.toString(), EmojiItem[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getNumber() {
        return this.number;
    }

    public EmojiItem getSelectedEmoji() {
        return this.selectedEmoji;
    }

    /**
     * Does nothing until onClick has created the dialog views. It stores result as emojis so that
     * indexes reported by the adapter point to the same items.
     */
    void onEmojisLoaded(final EmojiItem[] result) {
        if (this.recyclerView != null && this.progressView != null && getContext() != null) {
            this.emojis = result;
            // The grid has 4 spans: an emoji takes 1, and a header or null item takes all 4, so
            // each header gets its own row. For header, a, b, c, d, e the rows are: the header,
            // then a to d, then e.
            this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= 0 && position <= result.length - 1) {
                        EmojiItem item = result[position];
                        if (item != null && !item.isHeader()) {
                            return 1;
                        }
                        return 4;
                    }
                    return 1;
                }
            });
            this.recyclerView.setAdapter(new EmojiAdapter(getContext(), result, this));
            this.progressView.setVisibility(GONE);
            this.contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the grid and shows progress, then loads synchronously on the calling thread.
     */
    void showLoading() {
        this.contentView.setVisibility(GONE);
        this.progressView.setVisibility(VISIBLE);
        loadEmojis();
    }

    /**
     * Runs only when an emoji is selected; nameText, categoryText and numberText must then be set.
     * A null text shows "-", and a null category shows "---".
     */
    void refreshPreview() {
        if (this.selectedEmoji != null) {
            if (this.selectedEmoji.getText() != null) {
                this.nameText.setText(this.selectedEmoji.getText());
            } else {
                this.nameText.setText("-");
            }
            if (this.selectedEmoji.getCategory() != null) {
                String category = this.selectedEmoji.getCategory();
                this.categoryText.setText(category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase());
            } else {
                this.categoryText.setText("---");
            }
            this.numberText.setText("" + this.number);
        }
    }

    /**
     * Each click inflates a new dialog and replaces the stored views, layout manager and dialog.
     * For the decorations, VERTICAL draws lines between rows and HORIZONTAL between columns.
     */
    @Override
    public void onClick(View view) {
        // Passing null as the parent means the layout params on the XML root are not applied.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_emojipicker, null);
        this.progressView = dialogView.findViewById(R.id.progressBar);
        this.contentView = dialogView.findViewById(R.id.content);
        this.popularCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxPopular);
        this.recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        DividerItemDecoration dividerHorizontal = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        DividerItemDecoration dividerVertical = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerHorizontal.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_custom_images));
        dividerVertical.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_custom_images_w));
        this.recyclerView.setHasFixedSize(true);
        // Four columns, matching the span size of 4 that onEmojisLoaded gives headers.
        this.layoutManager = new GridLayoutManager(getContext(), 4);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(dividerHorizontal);
        this.recyclerView.addItemDecoration(dividerVertical);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.emoji_pick);
        builder.setView(dialogView);
        this.dialog = builder.create();
        this.dialog.show();
        // The listener is attached after show. Each toggle calls showLoading, which re-reads and
        // re-filters the asset and installs a new adapter.
        this.popularCheckBox.setOnCheckedChangeListener(new PopularCheckListener());
        showLoading();

    }


    public void setEmojiChangedListener(EmojiSelectListener listener) {
        this.listener = listener;
    }

    public void setNumber(int number) {
        this.number = number;
        refreshPreview();
    }

    /**
     * Like setNumber, this refreshes the preview. A null emoji leaves the preview as it was.
     */
    public void setSelectedEmoji(EmojiItem emoji) {
        this.selectedEmoji = emoji;
        refreshPreview();
    }

    class PopularCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EmojiPickerView.this.showLoading();
        }
    }

}
