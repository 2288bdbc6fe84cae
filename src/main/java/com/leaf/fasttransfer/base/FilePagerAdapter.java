/*
 * Holds the tabbed pages as parallel lists indexed by position, and builds each page's fragment on
 * demand from a class name and an argument bundle. addPage appends to every list together and then
 * refreshes any attached pager. Page 0 can be drawn at half width, a choice that starts from a
 * resource and can be overridden through setHalfWidthFirst.
 */
package com.leaf.fasttransfer.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

import supershare.file.transfer.R;

/**
 * A {@link android.support.v4.view.PagerAdapter} which uses fragments to contain pages.
 */
@SuppressWarnings("WeakerAccess")
public class FilePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The argument bundle given to a page's fragment, with the title stored under "_title". A
     * caller's bundle is written into as it is, not copied.
     */
    static final class PageInfo {

        private final Bundle arguments;
        private final String className;

        PageInfo(String title, String className, Bundle args) {
            this.className = className;
            arguments = args != null ? args : new Bundle();

            arguments.putString("_title", title);
        }
    }

    /**
     * Together with titles, pageFlags and subtitles, one entry per page at the same index, which
     * holds because addPage appends to all four.
     */
    ArrayList<PageInfo> pages = new ArrayList<>();

    ArrayList<String> titles = new ArrayList<>();

    ArrayList<Integer> pageFlags = new ArrayList<>();

    ArrayList<String> subtitles = new ArrayList<>();

    Context context;

    /**
     * Replaced in the constructor by the resource value.
     */
    boolean halfWidthFirst = true;

    /**
     * 根据position得到对应的title
     */
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public FilePagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        context = fragment.getActivity();

        halfWidthFirst = fragment.getResources().getBoolean(R.bool.half_width_at_page0);
    }

    /**
     * 添加一页
     * @param title tab的title
     */
    public void addPage(String title, String className, Bundle args, String subtitle) {
        this.addPage(title, className, args, subtitle, 0);
    }

    public void addPage(String title, String className, Bundle args, String subtitle, int flags) {
        // The tab title is an upper-cased copy, while PageInfo keeps the title as given under
        // "_title".
        titles.add(title.toUpperCase(Locale.ENGLISH));
        pageFlags.add(flags);
        pages.add(new PageInfo(title, className, args));
        subtitles.add(subtitle);
        // Lets an attached ViewPager pick up the new count.
        notifyDataSetChanged();
    }

    public int getCount() {
        return pages.size();
    }

    public String getTitle(int position) {
        // With four titles, position 4 fails 4 <= 3 and yields "".
        return titles != null && position <= titles.size() - 1 ? titles.get(position) : "";
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo info = pages.get(position);
        // Builds a new fragment instance on each call, from the page's class name and its bundle.
        return Fragment.instantiate(context, info.className, info.arguments);
    }

    /**
     * 返回页面的宽度，第一页可为半宽
     */
    @Override
    public float getPageWidth(int position) {
        // 0.5f makes page 0 take half the pager's width; other pages get the base width, 1.0f.
        if (halfWidthFirst && position == 0) {
            return 0.5f;
        }
        return super.getPageWidth(position);
    }

    public void setHalfWidthFirst(boolean halfWidthFirst) {
        this.halfWidthFirst = halfWidthFirst;
    }


}
