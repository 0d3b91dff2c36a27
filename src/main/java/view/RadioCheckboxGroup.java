package view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A row of CompoundButtons (CheckBoxes) where at most one is checked, as in a RadioGroup, but the
 * checked one can also be unchecked. Every change is reported with the button id and its state.
 */
public class RadioCheckboxGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioCheckboxGroup group, int checkedId, boolean isChecked);
	}

	public static class LayoutParams extends LinearLayout.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(int width, int height, float weight) {
			super(width, height, weight);
		}
	}

	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!protectFromCheckedChange) {
				check(buttonView.getId(), isChecked);
			}
		}
	};

	public RadioCheckboxGroup(Context context) {
		super(context);
	}

	/**
	 * A child without an id gets a unique one, so it can be told apart in the listener.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child.getId() == View.NO_ID) {
			child.setId(View.generateViewId());
		}
		if (child instanceof CompoundButton) {
			((CompoundButton) child).setOnCheckedChangeListener(childListener);
		}
		super.addView(child, index, params);
	}

	/**
	 * Checks or unchecks the child with the given id; checking one unchecks the one checked before.
	 */
	public void check(int id, boolean isChecked) {
		if (isChecked && checkedId != View.NO_ID && checkedId != id) {
			setCheckedStateForView(checkedId, false);
		}
		setCheckedStateForView(id, isChecked);
		if (isChecked) {
			checkedId = id;
		} else if (checkedId == id) {
			checkedId = View.NO_ID;
		}
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id, isChecked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	private void setCheckedStateForView(int id, boolean checked) {
		View view = findViewById(id);
		if (view instanceof CompoundButton) {
			protectFromCheckedChange = true;
			((CompoundButton) view).setChecked(checked);
			protectFromCheckedChange = false;
		}
	}
}
