// Stand-in for the star button library's SparkButton (no registry here serves the library): a plain
// star toggle. A tap flips the checked state and reports it; the star shows the active colour when
// checked and the inactive colour when not. There is no spark animation.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private boolean checked;
    private int activeColor = Color.parseColor("#FFC107");
    private int inactiveColor = Color.parseColor("#BDBDBD");
    private SparkEventListener listener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) listener.onEvent(this, checked);
        });
        show();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        show();
    }

    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        show();
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    private void show() {
        setImageDrawable(new ColorDrawable(checked ? activeColor : inactiveColor));
    }
}
