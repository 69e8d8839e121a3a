/*
 * Binds a list of labeled items to rows that show the package name, an icon and a settings button.
 * The constructor builds a private Picasso instance with AppIconRequestHandler registered. That is
 * what lets it resolve the icon URIs that onBindViewHolder makes from each package name. A failed
 * icon load falls back to a generic drawable. Each bind attaches a fresh button listener that
 * passes the bound item to ActivityCustomApp.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Lists apps with their icons and a button that opens ActivityCustomApp for the item.
 */
public class CustomAppAdapter extends RecyclerView.Adapter<CustomAppAdapter.CustomAppViewHolder>
{
    private List<LabeledItem> apps;

    private Context context;

    private Picasso picasso;

    //constructor
    public CustomAppAdapter(List<LabeledItem> apps,Context context)
    {
        super();
        this.apps = apps;
        this.context = context;

        // Registering the handler lets this Picasso resolve URIs made by
        // AppIconRequestHandler.buildAppIconUri. Each adapter gets its own separate Picasso
        // instance.
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.addRequestHandler(new AppIconRequestHandler(context));

        this.picasso = builder.build();
    }

    @Override
    public CustomAppAdapter.CustomAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyler_view_item, parent, false);
        return new CustomAppAdapter.CustomAppViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(CustomAppAdapter.CustomAppViewHolder viewHolder, int position)
    {
        final LabeledItem app = apps.get(position);

        viewHolder.labelView.setText(app.getPackageName());

        // Selection only chooses which settings icon the button shows. The click action is the same
        // either way.
        if (app.isSelected())
            viewHolder.buttonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_setting_color));
        else
            viewHolder.buttonView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_setting_icon_recyclerview));

        // The listener is set again on every bind and replaces the one left by the row's previous
        // item, so a recycled row launches the item it currently shows.
        setLaunchClick(viewHolder.buttonView,app);

        // The icon is looked up by the item's package name.
        RequestCreator request = picasso.load(AppIconRequestHandler.buildAppIconUri(app.getPackageName()));
        // If the icon cannot be loaded for that package name, this drawable is shown in its place.
        request.error(R.drawable.ic_android_head);
        request.into(viewHolder.imageView);
    }

    @Override
    public int getItemCount()
    {
        return apps.size();
    }

    class CustomAppViewHolder extends RecyclerView.ViewHolder
    {
        TextView labelView;
        ImageView imageView;
        ImageButton buttonView;

        CustomAppViewHolder(View itemView)
        {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.app_label);
            imageView = (ImageView) itemView.findViewById(R.id.app_image);
            buttonView = (ImageButton) itemView.findViewById(R.id.image_btn_custom);
        }

    }

    private void setLaunchClick(ImageButton button, final LabeledItem item)
    {
        // opens ActivityCustomApp with the clicked item
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context,ActivityCustomApp.class);
                // The context here is a plain Context, not necessarily an Activity. Starting an
                // activity from outside an Activity requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                // The item travels as an extra under the key "data", so LabeledItem has to fit one
                // of Intent's putExtra types, such as Parcelable or Serializable.
                i.putExtra("data",item);
                context.startActivity(i);
            }
        });
    }
}
