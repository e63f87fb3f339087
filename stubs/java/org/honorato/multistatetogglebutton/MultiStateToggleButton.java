// Stand-in for the multistatetogglebutton library's MultiStateToggleButton: one button per entry of a
// string array, the selected one marked; a tap selects it and calls the listener with its position.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {

    /**
     * The colours here are fixed, whereas the library takes its button colours from attributes set
     * on the view in the layout.
     */
    private static final int SELECTED = Color.rgb(25, 118, 210);
    private static final int NOT_SELECTED = Color.rgb(224, 224, 224);

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setElements(int arrayResource, int selected) {
        removeAllViews();
        String[] elements = getResources().getStringArray(arrayResource);
        for (int i = 0; i < elements.length; i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(elements[i]);
            button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(v -> {
                setValue(position);
                if (listener != null) {
                    listener.onValueChanged(position);
                }
            });
            addView(button);
        }
        setValue(selected);
    }

    public void setValue(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            boolean on = i == position;
            button.setSelected(on);
            button.setBackgroundColor(on ? SELECTED : NOT_SELECTED);
            button.setTextColor(on ? Color.WHITE : Color.BLACK);
        }
    }
}
