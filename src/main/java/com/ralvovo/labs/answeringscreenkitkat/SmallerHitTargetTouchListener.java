/*
 * Shrinks a view's touchable area. A press landing within 30 dp of the left or right edge or 10 dp
 * of the top or bottom is consumed, so the view never sees it, and insideTarget records the
 * outcome so that later events of the same gesture are consumed too. Views narrower than 90 dp or
 * shorter than 30 dp keep their full area.
 */
package com.ralvovo.labs.answeringscreenkitkat;

import android.view.MotionEvent;
import android.view.View;

public class SmallerHitTargetTouchListener implements View.OnTouchListener {
	
	boolean insideTarget;
	  
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int hitX = (int) event.getX();
            int hitY = (int) event.getY();
            final int viewWidth = view.getWidth();
            final int viewHeight = view.getHeight();
            
            float scale = view.getResources().getDisplayMetrics().density;
            
            // At density 2, a 200 by 100 pixel view accepts x from 60 to 140 and y from 20 to 80.
            int xAllowance = (int)(30*scale);
            int yAllowance = (int)(10*scale);
            
            // If the target view is too small, allow no margin for touches
            if (viewWidth < (int)(90*scale)|| viewHeight < (int)(30*scale)) {
                Logger.error("SmallerHitTargetTouchListener", "onTouch: view is too small for SmallerHitTargetTouchListener");
                xAllowance = 0;
                yAllowance = 0;
            }
            if (hitX < xAllowance || hitX > viewWidth - xAllowance || hitY < yAllowance || hitY > viewHeight - yAllowance) {
                insideTarget = false;
                return true;
            }
            insideTarget =  true;
            return false;
        } else {
            return !insideTarget;
        }
    }
}
