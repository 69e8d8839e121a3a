/*
 * Draws expanding filled circles, one per addRipple call, each growing over 450 ms from nothing to
 * the view's longer side. addRipple appends a ripple to a shared list and starts an animator that
 * enlarges the radius and invalidates the view. onDraw paints the listed ripples in insertion
 * order, so the newest is on top, around a point on the middle of a long edge. When an animation
 * ends, the oldest ripple is dropped if three or more are held.
 */
package one.way.beachphotoeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;

public class RippleView extends View 
{
	StrokeStyle currentRipple;
	ArrayList<StrokeStyle> ripples = new ArrayList<StrokeStyle>();

	public RippleView(Context context) 
	{
		super(context);
		setup();
	}

	void setup()
	{
		// Drawing goes into an offscreen hardware layer. There, the SRC mode set in addRipple
		// makes each circle overwrite the pixels already drawn in this view instead of blending
		// with them.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	
	public void addRipple(int color)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(color);
		// The animator's listeners capture this local, so each animation resizes its own ripple
		// even after later calls replace the field.
		final StrokeStyle currentRipple = new StrokeStyle(paint,0.0f);
		this.currentRipple = currentRipple;
		ripples.add(currentRipple);
		ValueAnimator growAnimation = ValueAnimator.ofFloat(0, 1f);
		growAnimation.setInterpolator(new AccelerateInterpolator());
		growAnimation.setDuration(450);
		growAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            // grows this animation's own ripple from 0 to the view's longer side
		            currentRipple.setRadius(Math.max(getWidth(), getHeight())*(float)animation.getAnimatedValue());
		            invalidate();
		        }
		        
		});
		growAnimation.addListener(new AnimatorListenerAdapter() {
		    @Override
		    public void onAnimationEnd(Animator animation) {
		        super.onAnimationEnd(animation);
		        try
		        {
		        	// Removing index 0 drops the oldest ripple, because ripples are appended in
		        	// creation order.
		        	if(ripples.size()>=3)
		        	{
		            	ripples.remove(0);		            		
		        	}
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		    }
		});
		growAnimation.start();
	}
	
	@Override protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	    if(canvas!=null)
	    {
	    	
	    	int cx=0,cy=0;
	    	// A wider canvas centers on its bottom edge, otherwise on its right edge. For
	    	// 1080x1920 the center is (1080, 960). The radius grows to 1920, beyond the farthest
	    	// corner at about 1445, so the finished circle covers the whole view.
	    	if(canvas.getWidth()>canvas.getHeight())
		    {
	    		cx = canvas.getWidth()/2;
	    		cy = canvas.getHeight();
		    }
		    else
		    {
		    	cx = canvas.getWidth();
		    	cy = canvas.getHeight()/2;
		    }
		    
		    for(StrokeStyle ripple: ripples)
			{
		        canvas.drawCircle(cx, cy, ripple.getRadius(), ripple.getPaint());
			}				        
	    }
	}

	
	@Override protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
