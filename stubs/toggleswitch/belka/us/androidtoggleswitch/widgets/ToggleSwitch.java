// Stand-in for the ToggleSwitch widget: a row of toggles of which exactly one is checked (the first
// at the start). The labels come from android:entries (a string array); without it there are two
// toggles, "1" and "2".
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends LinearLayout {
    private int checkedPosition;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = array.getTextArray(0);
        array.recycle();
        if (labels == null) {
            labels = new CharSequence[]{"1", "2"};
        }
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TextView toggle = new TextView(context);
            toggle.setText(labels[i]);
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(padding, padding, padding, padding);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click only moves the check here and nothing else hears of it, whereas the
                    // library's switch reports the change to a registered listener.
                    setCheckedTogglePosition(position);
                }
            });
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCheckedTogglePosition(0);
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    /** A position outside the toggles is ignored. */
    public void setCheckedTogglePosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView toggle = (TextView) getChildAt(i);
            toggle.setSelected(i == position);
            toggle.setBackgroundColor(i == position ? Color.rgb(0x00, 0x96, 0x88) : Color.rgb(0xE0, 0xE0, 0xE0));
            toggle.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }
}
