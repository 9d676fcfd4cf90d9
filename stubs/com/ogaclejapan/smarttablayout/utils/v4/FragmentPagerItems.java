/*
 * Builds a page list through Creator: with starts an empty list holding the context, each add
 * stores the resolved title string and fragment class name, and create returns that same list.
 */
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for SmartTabLayout's utils-v4 FragmentPagerItems (library not served): the pages of a
 * FragmentPagerItemAdapter, each a title resource and a fragment class.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Item> {

    final Context context;

    private FragmentPagerItems(Context context) {
        this.context = context;
    }

    public static Creator with(Context context) {
        return new Creator(new FragmentPagerItems(context));
    }

    static class Item {
        final CharSequence title;
        final String className;

        Item(CharSequence title, String className) {
            this.title = title;
            this.className = className;
        }
    }

    public static class Creator {
        private final FragmentPagerItems items;

        Creator(FragmentPagerItems items) {
            this.items = items;
        }

        public Creator add(int title, Class<? extends Fragment> clazz) {
            items.add(new Item(items.context.getString(title), clazz.getName()));
            return this;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
