/*
 * List adapter that draws each playlist item as a row. A row shows the title, the duration joined
 * with the description, a marker for the current track that follows playback state, a relative
 * date, and a status built from a DataCache state and saved position. Rows are recycled through
 * ItemViewHolder tags. setPlaylist and setStatusSource swap the data and ask the list to redraw. A
 * null playlist gives an empty list.
 */
package com.mivorio.dev86290.app230693;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private Playlist playlist;
  /**
   * Only this one row layout is used, which matches the single view type reported below.
   */
  private final int layoutResId;
  /**
   * When true, descriptions are turned from HTML into plain text before display.
   */
  private boolean showHtml;
  /**
   * When null, every row's status text is blanked.
   */
  private DataCache statusSource;

  public PlaylistAdapter(Context context, Playlist playlist, DataCache statusSource)
  {
    this.inflater = LayoutInflater.from(context);
    this.playlist = playlist;
    this.statusSource = statusSource;
    this.layoutResId = R.layout.podcast_list_row_podcast3412;
  }

  public final void setPlaylist(Playlist playlist)
  {
    this.playlist = playlist;
    notifyDataSetChanged();
  }

  public final void setStatusSource(DataCache cache)
  {
    this.statusSource = cache;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount()
  {
    return this.playlist != null ? this.playlist.getSize() : 0;
  }

  @Override
  public final Object getItem(int location)
  {
    return this.playlist != null ? this.playlist.getItem(location) : null;
  }

  @Override
  public final long getItemId(int position)
  {
    // Positions serve as ids, and hasStableIds below reports them as stable.
    return position;
  }

  @Override
  public final int getItemViewType(int position)
  {
    return 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ItemViewHolder holder = null;
    View rowView = convertView;
    if (rowView == null)
    {
      // If inflation returns null, holder stays null, and the row is returned without data bound.
      rowView = this.inflater.inflate(this.layoutResId, parent, false);
      if (rowView != null)
      {
        holder = new ItemViewHolder();
        holder.title = ((TextView) rowView.findViewById(R.id.title));
        holder.description = ((TextView) rowView.findViewById(R.id.description));
        holder.playMarker = ((ImageView) rowView.findViewById(R.id.play_marker));
        holder.status = ((TextView) rowView.findViewById(R.id.status));
        holder.date = ((TextView) rowView.findViewById(R.id.date));
        rowView.setTag(holder);
      }
    }
    else
    {
      // A recycled row carries the holder set when it was first inflated.
      holder = (ItemViewHolder) convertView.getTag();
    }

    if ((this.playlist != null) && (holder != null))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null)
      {
        if (holder.title != null)
        {
          holder.title.setText(item.getTitle());
        }

        if (holder.description != null)
        {
          // Duration and description are joined with " - " only when both are present. For
          // example, a formatted duration D and description X give "D - X". Either one alone
          // appears without a separator, and both empty give blank text.
          String duration = "";
          String description = "";

          if (item.getDuration() > 0)
          {
            duration = TimeFormat.formatSeconds(item.getDuration());
          }

          if (item.getDescription() != null)
          {
            if (showHtml)
            {
              // Html.fromHtml parses the markup, and toString keeps only the plain text.
              description = Html.fromHtml(item.getDescription()).toString();
            }
            else
            {
              description = item.getDescription();
            }
          }

          // The extra 3 of capacity is for the " - " separator.
          StringBuilder text = new StringBuilder(duration.length() + description.length() + 3);
          text.append(duration);
          if (description.length() > 0)
          {
            if (duration.length() > 0)
            {
              text.append(" - ");
            }
            text.append(description);
          }

          holder.description.setText(text);
        }

        if (holder.playMarker != null)
        {
          // Only the current row shows a marker: the current-track icon when Stopped, the paused
          // icon when Paused, and the playing icon for any other state. Other rows use INVISIBLE,
          // so the layout keeps its space.
          if (this.playlist.isCurrentIndex(position))
          {
            if (this.playlist.getPlaybackState() == PlaybackState.Stopped)
            {
              holder.playMarker.setImageResource(R.drawable.indicator_current_track);
            }
            else if (this.playlist.getPlaybackState() == PlaybackState.Paused)
            {
              holder.playMarker.setImageResource(R.drawable.indicator_paused);
            }
            else
            {
              holder.playMarker.setImageResource(R.drawable.indicator_playing);
            }
            holder.playMarker.setVisibility(View.VISIBLE);
          }
          else
          {
            holder.playMarker.setVisibility(View.INVISIBLE);
          }
        }

        if (holder.date != null)
        {
          // The raw date is set first, then replaced below by relative text when it parses.
          holder.date.setText(item.getDate());
        }

        if ((item.getDate() != null) && (item.getDate().length() > 0))
        {
          Date date = DateParser.parse(item.getDate());
          Date now = new Date();
          if (date != null)
          {
            // Relative time is measured from now with minute resolution and abbreviated wording.
            holder.date.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
          }
          else
          {
            holder.date.setText(item.getDate());
          }
        }

        if ((holder.status != null) && (this.statusSource != null))
        {
          // PAUSED and STOPPED both show a saved position above zero. Without one, PAUSED shows
          // its display name and STOPPED shows blank. READY, ERROR and CANCELLED show blank, and
          // any other state shows its display name.
          CacheState state = this.statusSource.getState(item.getUri());
          if (state == CacheState.PAUSED)
          {
            Context context = holder.status.getContext();
            int savedPosition = this.statusSource.getPosition(item.getUri());
            if (savedPosition > 0)
            {
              int duration = item.getDuration();
              if (duration > 0)
              {
                // The position is divided by 1000 before it goes to formatPercent with the item
                // duration. For example, position 90500 and duration 180 pass 90 and 180, since
                // integer division drops the remainder.
                holder.status.setText(context.getString(R.string.paused_at_with_percent, new Object[] { TimeFormat.formatTime(savedPosition), TimeFormat.formatPercent(savedPosition / 1000, duration) }));
              }
              else
              {
                holder.status.setText(context.getString(R.string.paused_at, new Object[] { TimeFormat.formatTime(savedPosition) }));
              }
            }
            else
            {
              holder.status.setText(state.getDisplayName(context));
            }
          }
          else if (state == CacheState.STOPPED)
          {
            Context context = holder.status.getContext();
            int savedPosition = this.statusSource.getPosition(item.getUri());
            if (savedPosition > 0)
            {
              int duration = item.getDuration();
              if (duration > 0)
              {
                holder.status.setText(context.getString(R.string.paused_at_with_percent, new Object[] { TimeFormat.formatTime(savedPosition), TimeFormat.formatPercent(savedPosition / 1000, duration) }));
              }
              else
              {
                holder.status.setText(context.getString(R.string.paused_at, new Object[] { TimeFormat.formatTime(savedPosition) }));
              }
            }
            else
            {
              // STOPPED with no saved position shows nothing.
              holder.status.setText("");
            }

          }
          else if ((state == CacheState.READY) || (state == CacheState.ERROR) || (state == CacheState.CANCELLED))
          {
            holder.status.setText("");
          }
          else
          {
            holder.status.setText(state.getDisplayName(holder.status.getContext()));
          }
        }
        else if (holder.status != null)
        {
          // Blanked so a recycled row does not keep the previous item's status.
          holder.status.setText("");
        }
      }
      else
      {
        if (holder.title != null)
        {
          // For a null item only the title and description are written.
          holder.title.setText("Error: item " + position + " is null");
        }

        if (holder.description != null)
        {
          holder.description.setText("");
        }
      }
    }

    return rowView;
  }

  @Override
  public final int getViewTypeCount()
  {
    // One row layout means one view type, which matches getItemViewType always returning 0.
    return 1;
  }

  @Override
  public final boolean hasStableIds()
  {
    return true;
  }
}
