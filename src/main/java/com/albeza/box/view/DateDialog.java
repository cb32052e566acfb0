/*
 * A year-and-month picker that fills a view supplied by the caller. Builder(Context) must be
 * called first: it stores the context and the current year and month, which the rest relies on.
 * Builder(int, int) sets the year and month to preselect. createCustomFullDialog wires a ViewPager
 * with one page per year, from 2015 through the current year. Each page is a grid of 12 month
 * cells, and tapping one reports the year, the month and a flat month index through
 * DateDialogBack.
 */
package com.albeza.box.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.albeza.box.app.R;

import java.util.Calendar;

public class DateDialog {
    int pager_selectindex;
    int year;
    int month;
    int select_month;
    int select_year;
    DateDialogBack dateDialogBack;
    DialogPagerAdapter adapter;
    Context mContext;
    public DateDialog Builder(Context context){
        mContext = context;
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        return this;
    }
    public DateDialog Builder(int y,int m){
        select_month = m;
        select_year = y;
        return this;
    }
    public void createCustomFullDialog(View v) {
        final TextView tv_year = v.findViewById(R.id.tv_year);
        tv_year.setText(String.format(mContext.getString(R.string.zhanghu_dialog_title), select_year));
        // One page per year after 2014. In 2024, count is 10: page 0 is 2015 and page 9 is 2024.
        final int count = year - 2014;
        for(int i  = 0;i<count;i++){
            // This finds the page for select_year, where i = year − select_year. Selecting 2022 in
            // 2024 gives i = 2 and page 7, because 2024 − (10 − 7) + 1 = 2022. If select_year is
            // outside the range, pager_selectindex keeps its earlier value.
            if(select_year+i == year){
                pager_selectindex = count - 1 - i;
                break;
            }
        }
        final ViewPager mViewPager = v.findViewById(R.id.mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                pager_selectindex = arg0;
                // Turns the page index back into a year. Page 0 with count 10 in 2024 is 2024 − 10
                // + 1 = 2015.
                tv_year.setText(String.format(mContext.getString(R.string.zhanghu_dialog_title), year - (count - pager_selectindex) + 1));
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        tv_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title steps one year earlier, until the first page is reached.
                if(pager_selectindex>0){
                    mViewPager.setCurrentItem(pager_selectindex-1);
                }
            }
        });
        // The adapter receives only the preselected month, so that month cell is checked on every
        // year's page.
        adapter = new DialogPagerAdapter(mContext,count,select_month);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(pager_selectindex);
    }

    public void setDateDialogBack(DateDialogBack dateDialogBack) {
        this.dateDialogBack = dateDialogBack;
    }
    public interface DateDialogBack{
        void onDateBack(int year, int month,int position);
    }

    class DialogPagerAdapter extends PagerAdapter {
        /**
         * Shared across pages and refilled on each instantiateItem. The click listeners read the
         * tapped view itself, so they do not depend on this array.
         */
        CheckedTextView[] views = new CheckedTextView[12];
        Context context;
        int select;
        LayoutInflater inflater;
        int count;

        public DialogPagerAdapter(Context context, int countr, int select) {
            super();
            this.context = context;
            this.count = countr;
            this.select = select;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = inflater.inflate(R.layout.dialogdate_chend_item, null);
            views[0] = v.findViewById(R.id.ct_item_1);
            views[1] = v.findViewById(R.id.ct_item_2);
            views[2] = v.findViewById(R.id.ct_item_3);
            views[3] = v.findViewById(R.id.ct_item_4);
            views[4] = v.findViewById(R.id.ct_item_5);
            views[5] = v.findViewById(R.id.ct_item_6);
            views[6] = v.findViewById(R.id.ct_item_7);
            views[7] = v.findViewById(R.id.ct_item_8);
            views[8] = v.findViewById(R.id.ct_item_9);
            views[9] = v.findViewById(R.id.ct_item_10);
            views[10] = v.findViewById(R.id.ct_item_11);
            views[11] = v.findViewById(R.id.ct_item_12);
            for (int i = 0; i < views.length; i++) {
                // select is a month from 1 to 12, and cell i stands for month i + 1.
                if (i == select - 1) {
                    views[i].setChecked(true);
                } else {
                    views[i].setChecked(false);
                }
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1.年份 2.月份 3.当前月份位置
                        if(dateDialogBack!=null){
                            // Year and page are read when the cell is tapped, so they follow the
                            // page currently shown.
                            int _year = year - (count - pager_selectindex) + 1;
                            // The month number comes from the cell's tag in the layout.
                            int _month = Integer.valueOf(v.getTag().toString());
                            // Flat index across all shown years: page 2, March gives 2 × 12 + 3 −
                            // 1 = 26.
                            int i = pager_selectindex*12+_month-1;
                            dateDialogBack.onDateBack(_year,_month,i);
                        }
                    }
                });
            }

            ((ViewPager) container).addView(v);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            View v = (View) view;
            ((ViewPager) container).removeView(v);
        }
    }
}
