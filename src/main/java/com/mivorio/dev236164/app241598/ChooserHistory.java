package com.mivorio.dev236164.app241598;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that can handle the share intent, ranked by how often and how lately each was
 * chosen. Choices are kept in a private XML file, one instance per file name:
 * {@code <historical-records><historical-record activity="pkg/cls" time="ms" weight="1.0"/>...}.
 * Observers are told whenever the list or its order changes.
 */
final class ChooserHistory extends DataSetObservable {

    private static final int MAX_HISTORY_SIZE = 50;

    private static final Map instances = new HashMap();

    private final Context context;
    private final String historyFileName;
    private final ListsListener ranker;
    /** ScoredApp entries, best first. */
    private final List activities = new ArrayList();
    /** ActivityTimeWeight entries, oldest first. */
    private final List history = new ArrayList();
    private boolean historyRead;
    private Intent intent;
    private StateCheck historyListener;

    private ChooserHistory(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        // Example: "share_history" becomes "share_history.xml".
        if (!historyFileName.endsWith(".xml")) {
            historyFileName = historyFileName + ".xml";
        }
        this.historyFileName = historyFileName;
        this.ranker = new UsageRanker(this, (byte) 0);
    }

    static ChooserHistory get(Context context, String historyFileName) {
        synchronized (instances) {
            ChooserHistory model = (ChooserHistory) instances.get(historyFileName);
            if (model == null) {
                model = new ChooserHistory(context, historyFileName);
                instances.put(historyFileName, model);
            }
            return model;
        }
    }

    /**
     * Lists the activities that handle intent and ranks them. The same intent object again is
     * ignored.
     */
    void setIntent(Intent intent) {
        if (this.intent == intent) {
            return;
        }
        this.intent = intent;
        this.activities.clear();
        List resolveInfos = this.context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            this.activities.add(new ScoredApp((ResolveInfo) resolveInfos.get(i)));
        }
        readHistory();
        sortAndNotify();
    }

    void setHistoryListener(StateCheck listener) {
        this.historyListener = listener;
    }

    int getActivityCount() {
        return this.activities.size();
    }

    ResolveInfo getActivity(int index) {
        return ((ScoredApp) this.activities.get(index)).resolveInfo;
    }

    /** The best-ranked activity, or null when none handles the intent. */
    ResolveInfo getDefaultActivity() {
        return this.activities.isEmpty() ? null : getActivity(0);
    }

    int getHistorySize() {
        return this.history.size();
    }

    /**
     * Returns the intent that starts the activity at index, after recording the choice; returns
     * null when the history listener takes the choice over (isReady true).
     */
    Intent chooseActivity(int index) {
        if (this.intent == null) {
            return null;
        }
        ResolveInfo chosen = getActivity(index);
        ComponentName chosenName = new ComponentName(chosen.activityInfo.packageName, chosen.activityInfo.name);
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);

        if (this.historyListener != null && this.historyListener.isReady()) {
            return null;
        }

        this.history.add(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0f));
        // Only the newest MAX_HISTORY_SIZE choices are kept.
        while (this.history.size() > MAX_HISTORY_SIZE) {
            this.history.remove(0);
        }
        writeHistory();
        sortAndNotify();
        return choiceIntent;
    }

    private void sortAndNotify() {
        this.ranker.update(this.activities, this.history);
        notifyChanged();
    }

    /**
     * Reads the file once; a missing or broken file leaves the history empty.
     */
    private void readHistory() {
        if (this.historyRead) {
            return;
        }
        this.historyRead = true;
        FileInputStream in;
        try {
            in = this.context.openFileInput(this.historyFileName);
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    ActivityTimeWeight record = new ActivityTimeWeight(
                            XmlUtils.readAttribute(parser, "activity"),
                            Long.parseLong(XmlUtils.readAttribute(parser, "time")),
                            Float.parseFloat(XmlUtils.readAttribute(parser, "weight")));
                    // A record whose activity is not "pkg/cls" names nothing to rank.
                    if (record.activity != null) {
                        this.history.add(record);
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private void writeHistory() {
        FileOutputStream out;
        try {
            out = this.context.openFileOutput(this.historyFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < this.history.size(); i++) {
                ActivityTimeWeight record = (ActivityTimeWeight) this.history.get(i);
                serializer.startTag(null, "historical-record");
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
}
