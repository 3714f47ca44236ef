/*
 * Image view that draws a level drawable, centered at its intrinsic size, beneath its normal image
 * content and sets that drawable's level from an integer progress out of 100.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressView extends ImageView {

    private int progress;
    private int maxProgress = 100;
    
    
    private Drawable levelDrawable;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                me.ixvelin.single.R.styleable.ProgressView);

        // Only this constructor reads the drawable. A view built from code alone has none, so
        // progress updates do nothing and onDraw draws only the image.
        levelDrawable =  a.getDrawable(me.ixvelin.single.R.styleable.ProgressView_pvLevelDrawable);
        a.recycle();
        
    }
    
    void updateLevel() {
        if(levelDrawable!= null){
            // Levels span 0 to 10000: progress 50 gives 5000, and anything at or above 100, such
            // as 800, is capped at 10000.
            final int level = Math.min(10000,(int) ((1.0f*progress * 10000) / this.maxProgress));
            this.levelDrawable.setLevel(level);
            invalidate();
        }
        
    }

    @Override
    public void draw(Canvas canvas) {
        
        super.draw(canvas);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        
        // Drawing before super.onDraw puts the level drawable beneath the image view's own
        // drawable.
        if (levelDrawable != null) {
            int w = levelDrawable.getIntrinsicWidth();
            int h = levelDrawable.getIntrinsicHeight();
            
            int x = (getWidth()-w)/2;
            int y = (getHeight()-h)/2;
            
            levelDrawable.setBounds(x, y, levelDrawable.getIntrinsicWidth()+x, levelDrawable.getIntrinsicHeight()+y);
            levelDrawable.draw(canvas);
        }
        super.onDraw(canvas);
        
    }

    public void setProgress(int progress) {
       this.progress = progress;
       updateLevel();
    }

}
