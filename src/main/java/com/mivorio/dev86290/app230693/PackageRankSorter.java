/*
 * Ranks chooser activities by recent use. Each activity's weight is reset to zero, then the
 * history is walked from its end backwards, adding each matching record's score times a shrinking
 * factor. Finally the list is sorted by the natural order of WeightedResolveInfo.
 */
package com.mivorio.dev86290.app230693;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRankSorter implements PairListCallback
{
  /**
   * Keyed by package name. If two activities share a package, the later one replaces the earlier
   * and only it receives weight.
   */
  private final Map rankCache;
  final ChooserDataModel dataModel;

  private PackageRankSorter(ChooserDataModel dataModel)
  {
    this.dataModel = dataModel;
    rankCache = new HashMap();
  }

  /**
   * The byte parameter is ignored; this just delegates to the private constructor.
   */
  PackageRankSorter(ChooserDataModel dataModel, byte unused)
  {
    this(dataModel);
  }

  @Override
  public final void update(List activities, List history)
  {
    rankCache.clear();
    for (int i = 0, count = activities.size(); i < count; i++)
    {
      WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
      activity.weight = 0;
      rankCache.put(activity.resolveInfo.activityInfo.packageName, activity);
    }
    float decay = 1.0F;
    for (int i = history.size() - 1; i >= 0; i--)
    {
      UsageRecord record = (UsageRecord) history.get(i);
      WeightedResolveInfo activity = (WeightedResolveInfo) rankCache.get(record.component.getPackageName());
      if (activity != null)
      {
        activity.weight += record.score * decay;
        // The factor shrinks only after a match. For example, the three last matching records
        // count at 1, 0.95 and 0.9025 of their scores.
        decay *= 0.95F;
      }
    }
    Collections.sort(activities);
  }
}
