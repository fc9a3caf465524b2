package com.quavano.gtptrack;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps one card at a time: the card in the centre, or its neighbour in the fling's direction.
 * With zero velocity the centred card is the target.
 */
public class SnapHelperOneByOne extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View centreView = findSnapView(layoutManager);
        if (centreView == null) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int position = layoutManager.getPosition(centreView) + Integer.signum(velocity);
        return Math.max(0, Math.min(position, layoutManager.getItemCount() - 1));
    }
}
