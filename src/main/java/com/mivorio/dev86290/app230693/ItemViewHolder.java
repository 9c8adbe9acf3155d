package com.mivorio.dev86290.app230693;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one playlist row's child views, looked up once when the row is inflated.
 */
final class ItemViewHolder
{
  TextView title;
  TextView description;
  ImageView playMarker;
  TextView status;
  TextView date;
}
