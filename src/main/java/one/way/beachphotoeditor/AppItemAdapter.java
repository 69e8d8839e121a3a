/*
 * Shows a scrollable list of app entries, each with a name and an icon fetched from a URL, and
 * opens the entry's store link when it is tapped. The adapter keeps the list and the context it
 * was built with. onCreateViewHolder inflates one row layout, and the holder wires both tap
 * targets once when it is created. onBindViewHolder refills the text and icon each time a row is
 * reused. Both listeners look up the item only when tapped, so they act on whatever entry the row
 * shows at that moment.
 */
package one.way.beachphotoeditor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class AppItemAdapter extends RecyclerView.Adapter<AppItemAdapter.AdViewHolder> {
    ArrayList<AppItem> items = new ArrayList<AppItem>();
    Context context;
    LayoutInflater inflater;
    public AppItemAdapter(final Context ctx, ArrayList<AppItem> items)
    {
        this.context = ctx;
        // The field and the caller now refer to the same list object; the list is not copied.
        this.items = items;
        this.inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        // The icon is loaded from the item's URL. The launcher icon fills the view until the image
        // arrives, and center cropping fills the view without stretching the image.
        RequestBuilder<?> request = Glide.with(context).asDrawable();
        request.load(items.get(position).getIconUrl());
        request.centerCrop().placeholder(R.mipmap.ic_launcher).into(holder.logoView);
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.one_ads_items,parent,false);
        return new AdViewHolder(view);
    }

    class AdViewHolder extends RecyclerView.ViewHolder
    {
        ImageView logoView;
        TextView nameView;
        LinearLayout getApkLayout, appLayout;

        public AdViewHolder(View ItemView) {
            super(ItemView);
            logoView = (ImageView) ItemView.findViewById(R.id.applogo);
            nameView = (TextView) ItemView.findViewById(R.id.appname);
            getApkLayout = (LinearLayout) ItemView.findViewById(R.id.getapk);
            appLayout = (LinearLayout) ItemView.findViewById(R.id.ll_app);
            LinearLayout parent = (LinearLayout) ItemView.findViewById(R.id.llbg);
            // Selecting the label lets a TextView set to marquee ellipsizing scroll its text;
            // without selection the text stays still.
            nameView.setSelected(true);
            getApkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than when the holder is made,
                    // because holders are recycled across items. If no app handles the store URL,
                    // ACTION_VIEW throws ActivityNotFoundException, and the user sees a toast
                    // instead of a crash.
                    try {
                        context.startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse(items.get(getAdapterPosition()).getStoreUrl())));
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(
                                context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The row body does the same as the get button, so tapping anywhere on the entry opens
            // its store page.
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse(items.get(getAdapterPosition()).getStoreUrl())));
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(
                                context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
