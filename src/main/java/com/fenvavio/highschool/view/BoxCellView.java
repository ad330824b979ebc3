/*
 * A grid cell that shows a channel's icon and name and draws a one-pixel gray line along its
 * bottom and right edges, over its children. init must be called after the child views exist and
 * before bindData, because it looks up the image and text views and sets up the line paint.
 */
package com.fenvavio.highschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavio.highschool.R;
import com.fenvavio.highschool.article.model.ChannelItem;

public class BoxCellView extends RelativeLayout {

    private Context mContext;

    private ImageView mImageView;

    private TextView mTextView;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoxCellView(Context context) {
        super(context);
    }

    public BoxCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoxCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Context context) {
        mContext = context;
        linePaint.setColor(mContext.getResources().getColor(R.color.gray));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(1);
        
        mImageView = (ImageView)findViewById(R.id.channel_image_view);
        mTextView = (TextView)findViewById(R.id.channel_text_view);
    }

    /**
     * The lines are drawn after super.dispatchDraw so they sit on top of the children. Drawing
     * only the bottom and right edges means that when cells sit side by side, each shared edge
     * gets one line.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0,  height);
        path.lineTo(width, height);
        path.lineTo(width, 0);
        
        canvas.drawLine(0,  height, width, height, linePaint);
        canvas.drawLine(width,  0, width, height, linePaint);
    }

    /**
     * Needs init to have run first, since it writes into the looked-up views; the icon is set from
     * the item's int resource id.
     */
    public void bindData(ChannelItem channelItem) {
        mTextView.setText(channelItem.name);
        mImageView.setImageResource(channelItem.iconResid);
    }
}
