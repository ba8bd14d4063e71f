/*
 * Shows two radio groups, one for sort type and one for order, and reports the combined choice to
 * the sort listener whenever either group's check changes. setSort stores a type and an order and
 * checks the matching buttons once the groups exist. onFinishInflate applies the stored values
 * unless the type is still RESERVED. Type buttons are found by the enum ordinal, and order buttons
 * by index, 0 for ascending and 1 for descending.
 */
package com.dorvira.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.SortType;

public class SortRadioView extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private Context context;
    private OnSortChangingListener sortChangingListener;
    private RadioGroup typeGroup;
    private RadioGroup orderGroup;
    private SortType sortType;
    private boolean ascending;

    public SortRadioView(Context context) {
        super(context);
        init(context);
    }

    public SortRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        // RESERVED means no sort has been set yet, so onFinishInflate leaves the buttons
        // unchecked.
        sortType = SortType.RESERVED;
    }

    public void setSort(SortType type, boolean orderBy) {
        sortType = type;
        ascending = orderBy;

        // typeGroup is null before inflation finishes. Each toggle that changes a group's check
        // fires onCheckedChanged, so a listener may be called up to twice, the first time with the
        // old order.
        if(typeGroup != null) {
            ((RadioButtonEx)typeGroup.getChildAt(sortType.ordinal())).toggle();
            ((RadioButtonEx)orderGroup.getChildAt(ascending ? 0 : 1)).toggle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeGroup = (RadioGroup)findViewById(R.id.group_type);
        orderGroup = (RadioGroup)findViewById(R.id.group_asen);
        typeGroup.setOnCheckedChangeListener(this);
        orderGroup.setOnCheckedChangeListener(this);

        if(sortType != SortType.RESERVED)
        {
            ((RadioButtonEx)typeGroup.getChildAt(sortType.ordinal())).toggle();
            ((RadioButtonEx)orderGroup.getChildAt(ascending ? 0 : 1)).toggle();
        }
    }

    public void setOnSortChangingListener(OnSortChangingListener l) {
        sortChangingListener = l;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(sortChangingListener != null) {
            // Stays RESERVED when the checked type id matches none of the four ids, for example
            // when nothing is checked.
            SortType sort = SortType.RESERVED;
            switch(typeGroup.getCheckedRadioButtonId()) {
                case R.id.type_name:
                    sort = SortType.NAME;
                    break;
                case R.id.type_time:
                    sort = SortType.TIME;
                    break;
                case R.id.type_type:
                    sort = SortType.TYPE;
                    break;
                case R.id.type_size:
                    sort = SortType.SIZE;
                    break;
            }

            int asen = orderGroup.getCheckedRadioButtonId();
            // Any checked order id other than the ascending one, including none, counts as
            // descending.
            boolean asending = asen == R.id.asending ? true : false;
            sortChangingListener.onSortChanged(sort, asending);
        }
    }
}
