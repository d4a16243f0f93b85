/*
 * Serves as the base for the bottom panels that share one container. show() and hide() animate the
 * container's bottom margin, record panel state 1 or 0 on the activity and switch the bottom menu
 * off or on. When a show starts, the container is made visible and the bottom bar's margin is set
 * to 0. When a hide ends, the container is gone and the bar's margin is 72 dp.
 */
package photoeditor.picsew;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import app.resid.ViewIds;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;

public class PicsewPanelBase implements ValueAnimator.AnimatorUpdateListener {

	protected final PicsewActivity activity;

	protected final FrameLayout container;

	private FrameLayout bottomBar;

	private LayoutParams layoutParams;
	private LayoutParams bottomBarParams;

	protected ValueAnimator showAnimator;
	protected ValueAnimator hideAnimator;

	public PicsewPanelBase(PicsewActivity activity) {
		this.activity = activity;
		container = activity.findViewById(ViewIds.panelContainer);
		bottomBar = activity.findViewById(ViewIds.bottomLayout);
		bottomBarParams = (LayoutParams) bottomBar.getLayoutParams();
		showAnimator = ObjectAnimator.ofInt();
		showAnimator.addUpdateListener(this);
		showAnimator.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationStart(Animator ani) {
				container.setVisibility(View.VISIBLE);
				bottomBarParams.bottomMargin = 0;
				bottomBar.setLayoutParams(bottomBarParams);
			}
		});
		hideAnimator = ObjectAnimator.ofInt();
		hideAnimator.addUpdateListener(this);

		hideAnimator.addListener(new SimpleAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator ani) {
				container.setVisibility(View.GONE);
				bottomBarParams.bottomMargin = DensityUtils.dp2px(activity, 72f);
				bottomBar.setLayoutParams(bottomBarParams);
			}
		});
	}

	public void hide() {
		// Slides the container from margin 0 down to minus its own height, so it ends fully below
		// the bottom edge.
		hideAnimator.setIntValues(0, -container.getHeight());
		hideAnimator.start();
		activity.setPanelState(0);
		activity.bottomMenu.setVisibility(View.VISIBLE);
	}

	protected void show() {
		// Stops any slide-out still running, so its frames do not fight the show animation over
		// the same margin.
		hideAnimator.cancel();
		layoutParams = (LayoutParams) container.getLayoutParams();
		// Starting from the current margin lets an interrupted hide resume from where it stopped;
		// a margin of -150 animates from -150 back to 0.
		showAnimator.setIntValues(layoutParams.bottomMargin, 0);
		showAnimator.start();
		activity.setPanelState(1);
		activity.bottomMenu.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Both animators write through the params read in show(), so the value of each frame
		// becomes the container's bottom margin.
		layoutParams.bottomMargin = (int) animation.getAnimatedValue();
		container.setLayoutParams(layoutParams);
	}

}
