/*
 * A TextView styled by the textButtonType attribute. Every instance gets the shared button text
 * size and centered text, and then the chosen style sets the background and text color, or
 * underlines the text for the link style.
 */
package com.fenvavio.highschool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvavio.highschool.R;

public class TextButton extends TextView {

    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_LIGHT = 1;
    private static final int STYLE_LINK = 2;
    

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TextButton);
     
        int style = attrArray.getInteger(R.styleable.TextButton_textButtonType, STYLE_NORMAL);
        attrArray.recycle();
        
        // The size is given in raw pixels taken from the dimension resource, so it is not scaled a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.button_text_size));
        setGravity(Gravity.CENTER);
        
        switch (style) {
            case STYLE_NORMAL:
                setBackground(getResources().getDrawable(R.drawable.text_button_normal_bg));
                setTextColor(getResources().getColor(R.color.white));
                break;
            case STYLE_LIGHT:
                setBackground(getResources().getDrawable(R.drawable.text_button_light_bg));
                setTextColor(getResources().getColor(R.color.text_color_black_trans_90));
                break;
            case STYLE_LINK:
                setTextColor(getResources().getColor(R.color.text_color_link));
                // Underlines only the text already set from XML by the super constructor; text set
                // later through setText is not underlined. The link style keeps whatever
                // background the XML gave.
                setText(Html.fromHtml("<u>" + getText() + "</u>"));
                break;
            default:
                break;
            
        }
    }
}
