/*
 * RecyclerView adapter that shows each Remote's name, description and icon in the row or cell
 * layout chosen by the caller. An icon is decoded once per remote ID and kept in an ArrayMap keyed
 * by that ID. Remotes with no icon share one placeholder drawn from a string resource. Taps reach
 * optional click and long-click listeners as adapter positions. The list passed in is kept, not
 * copied, and setRemotes and clearAll change it in place.
 */
package app.remotes;

import app.util.IconUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.R;

import java.util.List;

public class RemoteListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Maps remote ID to the drawable shown for it. It is filled lazily by bindViewHolder or ahead
     * of time by cacheIcon, and emptied only by clearIcons and clearAll.
     */
    private final ArrayMap iconCache;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Pixel size handed to the icon decoder: the fragment passes 80dp for list rows, or the screen
     * width divided by the span count for grid cells.
     */
    private int iconSize;
    private BitmapDrawable placeholder;
    private int layoutId;
    private List remotes;

    public RemoteListAdapter(Context context, int layoutId, int iconSize, List remotes) {
        this.context = context;
        this.layoutId = layoutId;
        this.remotes = remotes;
        this.iconCache = new ArrayMap();
        this.iconSize = iconSize;
        // Stable IDs rely on getItemId returning the same value for the same remote across data
        // changes, which the ID hash gives.
        setHasStableIds(true);
        placeholder = new BitmapDrawable(context.getResources(), IconUtils.renderTextIcon(context, R.string.placeholder_icon_text, R.color.remote_icon_color, true));
    }

    private BitmapDrawable createIcon(Remote remote) {
        return IconUtils.decodeCenteredDrawable(context, remote.Icon, iconSize);
    }

    // Number of grid columns for the screen size class and orientation.
    public static int computeSpanCount(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;
        // The low four bits of screenLayout hold the size class (1 small, 2 normal, 3 large, 4
        // xlarge), and orientation 2 is landscape. For example, a normal screen in landscape gets
        // 3 columns and an xlarge one in portrait gets 4. An undefined size class falls through to
        // 2.
        boolean small = 1 == (screenLayout & 0xf);
        boolean normal = 2 == (screenLayout & 0xf);
        boolean large = 3 == (screenLayout & 0xf);
        boolean xlarge = 4 == (screenLayout & 0xf);
        boolean landscape = configuration.orientation == 2;
        if (small) {
            return 1;
        } else if (normal && landscape) {
            return 3;
        } else if (normal) {
            return 2;
        } else if (large && landscape) {
            return 4;
        } else if (large) {
            return 3;
        } else if (xlarge && landscape) {
            return 6;
        } else if (xlarge) {
            return 4;
        } else {
            return 2;
        }
    }

    public Remote getRemote(int position) {
        // Gives null rather than throwing when the position is at or past the end, such as a tap
        // arriving after the list shrank.
        return remotes.size() <= position ? null : (Remote) remotes.get(position);
    }

    public void bindViewHolder(final RemoteViewHolder holder, int position) {
        Remote remote = (Remote) remotes.get(position);
        holder.nameView.setText(remote.Name);
        holder.descriptionView.setText(remote.Description);
        // A cached drawable wins even if the remote's Icon has changed since; a new icon shows
        // only after clearIcons, clearAll or cacheIcon for that ID.
        if (iconCache.containsKey(remote.ID)) {
            holder.iconView.setImageDrawable((Drawable) iconCache.get(remote.ID));
        } else if (remote.Icon == null) {
            holder.iconView.setImageDrawable(placeholder);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Cache miss ");
            sb.append(remote.ID);
            // Decoding runs on the binding thread only on a cache miss; storing the result lets
            // later binds of the same ID skip it.
            BitmapDrawable icon = createIcon(remote);
            holder.iconView.setImageDrawable(icon);
            iconCache.put(remote.ID, icon);
        }
        // The listeners read the holder's adapter position at click time rather than the bound
        // position. They skip -1, RecyclerView's no-position value, so a tap resolves to whatever
        // item sits there now.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null && holder.getAdapterPosition() != -1) {
                    clickListener.onItemClick(holder.getAdapterPosition(), view);
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false when there is no listener or no position leaves the long press
                // unconsumed.
                if (longClickListener == null || holder.getAdapterPosition() == -1) {
                    return false;
                }
                return longClickListener.onItemLongClick(holder.getAdapterPosition(), view);
            }
        });
    }

    @Override
    public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RemoteViewHolder(itemView);
    }

    public void setRemotes(List remotes) {
        // The icon cache is kept, so remotes still present reuse their drawables;
        // notifyDataSetChanged then rebinds every visible row.
        this.remotes.clear();
        this.remotes.addAll(remotes);
        notifyDataSetChanged();
    }

    public void cacheIcon(String remoteId, Bitmap icon) {
        // Replaces any earlier drawable for the ID; rows already on screen change only when they
        // are next bound.
        iconCache.put(remoteId, new BitmapDrawable(context.getResources(), icon));
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return remotes.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID string's hashCode serves as the stable ID, and positions past the end give -1.
        return this.remotes.size() > position ? (long) ((Remote) this.remotes.get(position)).ID.hashCode() : -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RemoteViewHolder) holder, position);
    }

    public void clearIcons() {
        // Nothing is notified, so visible rows keep their current drawables until they are
        // rebound.
        iconCache.clear();
    }

    public void clearAll() {
        remotes.clear();
        iconCache.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position, View view);
    }

    public static class RemoteViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        TextView nameView;
        TextView descriptionView;
        ImageView iconView;

        /**
         * The item layout's root must be a ViewGroup, since it receives the click listeners. It
         * must hold views with ids remote_name, remote_description and remote_icon.
         */
        RemoteViewHolder(View view) {
            super(view);
            container = (ViewGroup) view;
            nameView = (TextView) view.findViewById(R.id.remote_name);
            descriptionView = (TextView) view.findViewById(R.id.remote_description);
            iconView = (ImageView) view.findViewById(R.id.remote_icon);
        }
    }
}
