/*
 * Provides a background-colour panel for the picsew screen: a horizontal list with a transparent
 * entry followed by the colours from a resource array. Tapping an entry sets the activity's
 * background colour, records its adapter position in selectedIndex and redraws only the check
 * marks through a payload refresh. The back button calls the activity's onBackPressed. showPanel()
 * runs the base slide-in and either adds the root view to the shared container or brings it to the
 * front.
 */
package photoeditor.picsew;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.ViewIds;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

/**
 * 拼图背景颜色面板
 */
public class PicsewBackgroundPanel extends PicsewPanelBase implements OnClickListener {

	private View root;

	private RecyclerView colorList;
	private ColorAdapter adapter;

	private int[] colors;

	/**
	 * The adapter position of the checked entry, where 0 is the transparent entry; it stays 0 when
	 * the current background matches none of the colours.
	 */
	private int selectedIndex;

	private CenterLayoutManager layoutManager;

	public PicsewBackgroundPanel(PicsewActivity activity) {
		super(activity);
		root = activity.getLayoutInflater().inflate(ResIdsPrimary.colorPanel, null);
		// Consuming every touch keeps taps on the panel from reaching the views beneath it.
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		root.findViewById(ViewIds.backButton).setOnClickListener(this);
		colorList = root.findViewById(ViewIds.colorRecyclerView);
		colors = activity.getResources().getIntArray(ResourceTypeIds.backgroundColors);

		int pad = DensityUtils.dp2px(activity, 16f);
		colorList.setHasFixedSize(true);
		colorList.addItemDecoration(new EdgeSpaceDecoration(0, true, false, pad, pad));
		layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		colorList.setLayoutManager(layoutManager);
		adapter = new ColorAdapter();
		colorList.setAdapter(adapter);

		// item 0 is the transparent entry, so color i sits at position i + 1
		for (int i = 0; i < colors.length; i++) {
			// If the colour array holds the same colour twice, the later position wins.
			if (activity.getBgColor() == colors[i]) {
				selectedIndex = i + 1;
			}
		}
		adapter.refreshSelection();
	}

	private class ColorViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

		private ImageView swatchIcon;

		public ColorViewHolder(View itemView) {
			super(itemView);
			swatchIcon = itemView.findViewById(ViewIds.colorCheck);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			if (position == 0) {
				itemView.setBackgroundResource(DrawableIds.transparentItem);
			} else {
				itemView.setBackgroundColor(colors[position - 1]);
			}

			updateSelection(position);
		}

		public void updateSelection(int position) {
			boolean selected = selectedIndex == position;
			swatchIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			if (position == 0) {
				activity.setBgColor(Color.TRANSPARENT);
			} else {
				activity.setBgColor(colors[position - 1]);
			}
			selectedIndex = position;
			adapter.refreshSelection();
		}
	}

	private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

		@Override
		public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ColorViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.colorItem, parent, false));
		}

		@Override
		public void onBindViewHolder(ColorViewHolder holder, int pos, List<Object> payloads) {
			// Without a payload the holder is fully rebound through the two-argument method. With
			// the "check" payload only the check mark changes and the swatch background is left as
			// it is.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, pos, payloads);
			} else {
				holder.updateSelection(pos);
			}
		}

		@Override
		public void onBindViewHolder(ColorViewHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public int getItemCount() {
			// The extra item is the transparent entry at position 0; for example, 10 colours make
			// 11 items.
			return colors.length + 1;
		}

		private void refreshSelection() {
			// Sends the payload for every item, so each holder re-reads selectedIndex and only the
			// old and the new selection change what they show.
			notifyItemRangeChanged(0, getItemCount(), "check");
		}
	}

	/**
	 * first must be true only on the first call, while root has no parent yet. Later calls only
	 * raise root above the other panels in the shared container.
	 */
	public void showPanel(boolean first) {
		show();
		if (first) {
			container.addView(root);
		} else {
			container.bringChildToFront(root);
		}
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
