package com.mivorio.dev86290.app230693;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of the share chooser: the activities that take the intent, ranked by PackageRankSorter over the
 * usage history. The history is kept in a file of the app's files dir, one record a line, oldest first:
 * the flattened component name, a tab and the score.
 */
public class ChooserDataModel extends DataSetObservable {

    private static final String TAG = "ChooserDataModel";

    /** The oldest records are dropped beyond this many. */
    private static final int MAX_HISTORY = 50;

    private final Context context;

    private final String historyFileName;

    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();

    private final List<UsageRecord> history = new ArrayList<UsageRecord>();

    private final PackageRankSorter sorter = new PackageRankSorter(this, (byte) 0);

    private Intent intent;

    public ChooserDataModel(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
        readHistory();
    }

    /** Resolves the activities that take the intent and ranks them. */
    public void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        if (intent != null) {
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                activities.add(new WeightedResolveInfo(this, info));
            }
        }
        sortActivities();
    }

    public int getActivityCount() {
        return activities.size();
    }

    public ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    public int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /** The best ranked activity, or null when none takes the intent. */
    public ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    public int getHistorySize() {
        return history.size();
    }

    /** Records the use of the activity at index and returns the intent that launches it. */
    public Intent chooseActivity(int index) {
        ComponentName component = componentAt(index);
        addRecord(new UsageRecord(component, 1.0F));
        return new Intent(intent).setComponent(component);
    }

    /** Gives the activity at index the score that ranks it above the current default. */
    public void setDefaultActivity(int index) {
        float score = activities.get(0).weight - activities.get(index).weight + 1.0F;
        addRecord(new UsageRecord(componentAt(index), score));
    }

    private ComponentName componentAt(int index) {
        ActivityInfo info = activities.get(index).resolveInfo.activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    private void addRecord(UsageRecord record) {
        history.add(record);
        while (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        writeHistory();
        sortActivities();
    }

    private void sortActivities() {
        sorter.update(activities, history);
        notifyChanged();
    }

    private void readHistory() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(historyFileName),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\t");
                ComponentName component = ComponentName.unflattenFromString(fields[0]);
                if (fields.length == 2 && component != null) {
                    history.add(new UsageRecord(component, Float.parseFloat(fields[1])));
                }
            }
        } catch (FileNotFoundException e) {
            // No history yet.
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "Reading the share history " + historyFileName + " failed", e);
        }
    }

    private void writeHistory() {
        try (Writer out = new OutputStreamWriter(context.openFileOutput(historyFileName, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            for (UsageRecord record : history) {
                out.write(record.component.flattenToString() + "\t" + record.score + "\n");
            }
        } catch (IOException e) {
            Log.w(TAG, "Writing the share history " + historyFileName + " failed", e);
        }
    }
}
