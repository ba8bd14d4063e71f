/*
 * Full-screen picture chosen by the "request" intent extra (0 to 4; any other value shows picture
 * 0) that closes on touch or after five seconds. A Timer runs FinishActivityTask 5000 ms after
 * onCreate, and onDestroy cancels that Timer.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zig.A;

import java.util.Timer;

public class EasterEggActivity extends BaseActivity implements View.OnTouchListener
{
	private Timer timer;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		A.f( this );
		setContentView( R.layout.easter_egg );

		ImageView eggImage = (ImageView) findViewById( R.id.easter_egg_image );

		Intent r = getIntent();
		int randomIndex = r.getIntExtra( "request", 0 );
		switch (randomIndex) {
		case 0:
			eggImage.setImageResource(R.drawable.easter_egg_0);
			break;
		case 1:
			eggImage.setImageResource(R.drawable.easter_egg_1);
			break;
		case 2:
			eggImage.setImageResource(R.drawable.easter_egg_2);
			break;
		case 3:
			eggImage.setImageResource(R.drawable.easter_egg_3);
			break;
		case 4:
			eggImage.setImageResource(R.drawable.easter_egg_4);
			break;
		default:
			eggImage.setImageResource(R.drawable.easter_egg_0);
			break;
		}
		eggImage.setOnTouchListener(this);
		
		timer = new Timer();
		FinishActivityTask finishTask = new FinishActivityTask(EasterEggActivity.this);
		timer.schedule(finishTask, (long)5000);
		
	} // protected void onCreate( Bundle savedInstanceState )

	@Override
	public void finish() {
		super.finish();
		// Called right after finish so the closing uses the hold and easter_egg_end animations.
		overridePendingTransition( R.anim.hold, R.anim.easter_egg_end );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected String getLogTag()
	{
		return "EasterEggActivity";
	}
} // public class EasterEggActivity extends BaseActivity implements OnTouchListener
