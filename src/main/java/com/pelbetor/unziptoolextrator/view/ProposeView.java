/*
 * Animates hearts falling from the top of the view to below its bottom edge. Each constructor sets
 * the tuning values, loads the heart image and posts a ProposeTicker, which every 20 ms calls
 * updateParticles to spawn and move HeartParticle objects and then requestRedraw. The drawing flag
 * is true only inside onDraw; it is shared with the ticker so that no redraw is requested and no
 * bitmap is recycled while a frame is being drawn. After stop, the ticker releases all bitmaps on
 * its next run.
 */
package com.pelbetor.unziptoolextrator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ProposeView extends View
{

	private int amount;
	boolean drawing;
	Bitmap heartBitmap;
	Handler handler;
	List particles;
	private float speed;
	private int transparency;
	private int transparencyVariety;
	private int transparencyRange;
	private float speedRange;
	int bitmapWidth, bitmapHeight;
	private Context context;
	boolean stopped;
	private Random random;
	private int particleLimit;
	private int frameCounter;
	private int integerSpeed;
	/**
	 * Read in a field initialiser, which runs after the View constructor, so resources are
	 * available; velocities are multiplied by it.
	 */
	private float density = getResources().getDisplayMetrics().density;
	private int integerSpeedVariety;
	private Runnable frameTask;

	public ProposeView(Context context) {
		super(context);
		this.context = context;
		initialiseVariable();
		initialiseGraphics();
		startAnimation();
	}

	public ProposeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialiseVariable();
		initialiseGraphics();
		startAnimation();
	}

	public ProposeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialiseVariable();
		initialiseGraphics();
		startAnimation();
	}

	private int randomInt(int bound) {
		// Random.nextInt rejects a zero bound, so a zero range yields 0; a negative range would
		// still throw.
		if (bound == 0)
			return 0;
		return this.random.nextInt(bound);
	}

	private void initialiseGraphics() {
		this.heartBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart);
		if (this.heartBitmap != null) {
			this.bitmapWidth = this.heartBitmap.getWidth();
			this.bitmapHeight = this.heartBitmap.getHeight();
		}
		this.stopped = false;
		this.drawing = false;
		this.frameCounter = 0;
		this.particles = new ArrayList();
		this.random = new Random();
		this.frameTask = new ProposeTicker(this);
	}

	private void initialiseVariable() {
		// In the layout editor the setters are skipped, so particleLimit stays 0 and no heart is
		// ever spawned.
		if (!(isInEditMode())) {
			setAmount(1);
			setSpeed(1);
			setSpeedVariety(1);
			setTransparency(0);
			setTransparencyVariety(10);
		}
	}

	private void startAnimation() {
		this.handler = new Handler();
		this.handler.postDelayed(this.frameTask, 20L);
	}

	final void updateParticles() {
		ArrayList removed = new ArrayList();
		float width = getWidth();
		float height = getHeight();
		// Number of frames to wait between two new particles
		float spawnInterval = height / (this.speed * this.density)
				/ this.particleLimit;
		this.frameCounter = (1 + this.frameCounter);
		// Worked example with the defaults (limit 31, speed 1.0): a 1550 px tall view at density 2
		// gives 1550 / 2 / 31 = 25, so a heart is spawned every 26th tick until 31 are alive.
		if ((this.particles.size() < this.particleLimit)
				&& (this.frameCounter > spawnInterval)) {
			// Horizontal drift is 0 to 1.5 dp per tick and never negative; vertical speed is speed
			// plus up to speedRange dp, so 1.0 to 1.5 dp with the defaults.
			float velocityX = this.density * (1.5f * this.random.nextFloat());
			float velocityY = this.density
					* (this.speed + this.speedRange * this.random.nextFloat());

			Logger.log("Propose", "speed:" + velocityY);
			float startX = width * this.random.nextFloat();
			List particleList = this.particles;
			float startY = this.heartBitmap.getHeight() / 2;
			// With the defaults (transparency 0, range 50) this is 0 to 49.
			int alphaOffset = this.transparency
					+ randomInt(this.transparencyRange);
			particleList
					.add(new HeartParticle(this, startX, startY, velocityX, velocityY, alphaOffset));
			this.frameCounter = 0;
		}
		// Move all particles and drop the ones that left the bottom of the view
		Iterator iterator = this.particles.iterator();
		HeartParticle particle;
		while (true) {
			if (!iterator.hasNext()) {
				// Removal is a second pass over the collected list, because removing from
				// particles while iterating it would throw ConcurrentModificationException.
				iterator = removed.iterator();
				break;
			}
			particle = (HeartParticle) iterator.next();
			particle.move();
			// A heart goes once its centre is one full image height below the bottom edge, by
			// which point its whole image is out of sight.
			if (particle.getY() > this.bitmapHeight + height)
				removed.add(particle);
		}
		while (iterator.hasNext()) {
			particle = (HeartParticle) iterator.next();
			particle.recycle();
			this.particles.remove(particle);
		}
	}

	public void requestRedraw() {
		if (!(this.drawing))
			invalidate();
	}

	public int getAmount() {
		return this.amount;
	}

	public float getSpeed() {
		return this.integerSpeed;
	}

	public float getSpeedVariety() {
		return this.integerSpeedVariety;
	}

	public int getTransparency() {
		return this.transparency;
	}

	public int getTransparencyVariety() {
		return this.transparencyVariety;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.drawing = true;
		Iterator iterator = this.particles.iterator();
		while (true) {
			if (!(iterator.hasNext())) {
				super.onDraw(canvas);
				this.drawing = false;
				return;
			}
			HeartParticle particle = (HeartParticle) iterator
					.next();
			// Hearts more than one image width beyond either side are skipped; spawned inside the
			// width and drifting only rightward, they leave on the right.
			if ((particle.x <= -1.0f * this.bitmapWidth)
					|| (particle.x >= this.bitmapWidth
							+ canvas.getWidth()))
				continue;
			particle.draw(canvas);
		}

	}

	public void setAmount(int amount) {
		this.amount = amount;
		this.particleLimit = (amount + 30);
	}

	public void setSpeed(int speed) {
		this.integerSpeed = speed;
		this.speed = (0.5f * (speed + 1));
	}

	public void setSpeedVariety(int speedVariety) {
		this.integerSpeedVariety = speedVariety;
		this.speedRange = (speedVariety / 2.0f);
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setTransparencyVariety(int transparencyVariety) {
		this.transparencyVariety = transparencyVariety;
		this.transparencyRange = (5 * transparencyVariety);
	}

	public void stop() {
		// Only raises the flag; the ticker releases the bitmaps on its next run.
		this.stopped = true;
	}
}
