/*
 * Drives ProposeView's animation as a task that re-posts itself every 20 ms on the view's handler
 * until the view is stopped.
 */
package com.pelbetor.unziptoolextrator.view;

import java.util.List;

class ProposeTicker implements Runnable
{
final ProposeView proposeView;

ProposeTicker(ProposeView proposeView)
{
  this.proposeView = proposeView;
}

@Override
public void run()
{
  if (this.proposeView.stopped)
  {
    // While onDraw is still running, retry in 20 ms rather than recycle bitmaps it may be drawing.
    if (this.proposeView.drawing)
    {
      this.proposeView.handler.postDelayed(this, 20L);
      return;
    }
    // Frees every particle bitmap and the shared heart image and posts nothing more, which ends
    // the loop.
    for (HeartParticle particle : (List<HeartParticle>) this.proposeView.particles)
    {
      particle.recycle();
    }
    
    this.proposeView.heartBitmap.recycle();
    this.proposeView.heartBitmap = null;
    return;
  }
  this.proposeView.handler.postDelayed(this, 20L);
  this.proposeView.updateParticles();
  this.proposeView.requestRedraw();
}

}
