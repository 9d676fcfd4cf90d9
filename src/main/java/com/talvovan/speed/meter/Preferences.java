/*
 * Settings screen built on ListActivity. The constructor assembles the ordered items list once.
 * onCreate binds that list to an ArrayAdapter whose rows show each entry's getLabel text, and a
 * row click calls that entry's open(this). Entries call settingChanged after an edit, which
 * refreshes the labels and restarts a running SpeedMeterService; coming back from another activity
 * also refreshes the labels. The adapter and the click handler use the same items list, so a
 * clicked position always matches the row shown.
 */
package com.talvovan.speed.meter;

import util.Prefs;

import prefs.PrefEntry;
import prefs.PrefItem;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import collect.ItemSet;

/**
 * List of preference entries whose order is fixed once, at construction.
 */
public final class Preferences extends ListActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Raw list of PrefItem and PrefEntry objects in display order; each element is cast to
     * PrefEntry when it is shown or clicked.
     */
    public final ArrayList items;

    /**
     * Resulting order: H, then L when a context is available, then M, K, N, G, O, I, J, P, D, and
     * finally C.
     */
    public Preferences() {
        PrefItem[] extra = new PrefItem[]{PrefItem.H};

        ItemSet set = new ItemSet(extra, true);
        ArrayList<PrefItem> baseList = new ArrayList<>(set);
        Context ctx = Prefs.getAppContext();
        core.ChannelState channelState = core.ChannelState.Allowed;
        // With no context, L is left out entirely.
        if (ctx != null) {
            // From API 31 the "foreground_service" channel is inspected. The state changes when
            // the channel is missing, its importance is anything but IMPORTANCE_NONE, or no
            // NotificationManager is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel fgChannel = manager.getNotificationChannel("foreground_service");
                    if (fgChannel == null || fgChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                        channelState = core.ChannelState.NeedsFgSvcChannelHide;
                    }
                } else {
                    channelState = core.ChannelState.NeedsFgSvcChannelHide;
                }
            }
            // In this constructor the state is only ever Allowed or NeedsFgSvcChannelHide, so L is
            // added whenever a context exists.
            if (channelState != core.ChannelState.NotAllowed) {
                // The copy is sized one larger and keeps baseList's entries first, so L always
                // comes right after H.
                ArrayList<PrefItem> expandedList = new ArrayList<>(baseList.size() + 1);
                expandedList.addAll(baseList);
                expandedList.add(PrefItem.L);
                baseList = expandedList;
            }
        }

        // The order of the second group is set by this array and carried through ItemSet into
        // secondList.
        PrefEntry[] entries = new PrefEntry[]{PrefItem.M, PrefItem.K, PrefItem.N, PrefItem.G, PrefItem.O, PrefItem.I, PrefItem.J, PrefItem.P, PrefItem.D};
        ItemSet itemSet = new ItemSet(entries, true);
        ArrayList<PrefEntry> secondList = new ArrayList<>(itemSet);

        // Concatenation keeps baseList ahead of secondList. With no context, for example, the
        // result is H, M, K, N, G, O, I, J, P, D, and then C is appended to a further copy.
        ArrayList<Object> combined = new ArrayList<>(baseList.size() + secondList.size());
        combined.addAll(baseList);
        combined.addAll(secondList);

        ArrayList<Object> finalList = new ArrayList<>(combined);
        finalList.add(PrefItem.C);
        this.items = finalList;
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The wrapped context becomes the base, so resources resolved through this activity go
        // through it.
        super.attachBaseContext(Prefs.wrapContext(context));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from a screen or from Android's channel settings: the list shows the values as
        // they are now.
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the theme has no action bar; the up arrow is then not
        // shown.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Each row reuses the simple_list_item_1 TextView but replaces the adapter's default
        // toString text with the entry's label, worked out with this activity as context, so
        // labels can show current settings.
        setListAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(((PrefEntry) getItem(position)).getLabel(Preferences.this));
                return view;
            }
        });
    }

    /**
     * The position indexes items directly, the same list the adapter displays; the row id is not
     * used.
     */
    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        ((PrefEntry) items.get(position)).open(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home, the up arrow enabled in onCreate, closes the list.
        if (item.getItemId() != android.R.id.home) {
            // Any other menu item falls through to the framework's default handling.
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Called by an entry after it changed a "net" setting. The meter reads its settings when it
     * starts, so a running meter is started again to show the change; a flag left over from a
     * killed meter starts nothing.
     */
    public final void settingChanged() {
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        if (getSharedPreferences("net", 0).getBoolean("ServiceRunning", false) && SpeedMeterService.serviceInstance != null) {
            stopService(new Intent(this, SpeedMeterService.class));
            startService(new Intent(this, SpeedMeterService.class));
        }
    }
}
