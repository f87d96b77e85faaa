/*
 * Builds a list row in code: a checkbox and an image side by side, followed by a vertical pair of
 * text views for a name and a single-line, scrolling info text. The methods named get... each set
 * the content of one view from outside. isCheck links the checkbox to a shared map that records
 * checked state by list position.
 */
package my.fun.cam.account_wiseye;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class DialogItemView extends LinearLayout {

	/**
	 * View id given to the checkbox so the image can be placed RIGHT_OF it; it only has to be
	 * unique within relativeLayout.
	 */
	private final int CHECKBOX = 1;
	TextView name;
	TextView info;
	CheckBox deleteCheckBox;
	ImageView img;

	public DialogItemView(Context context) {
		super(context);
		initialView(context);
	}

	private void initialView(Context context) {
		// The row keeps LinearLayout's default horizontal orientation, so its three children
		// (checkbox block, text column, empty relative layout) are laid out left to right.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		DialogItemView.this.addView(relativeLayout);
		relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 实现checkbox布局
		deleteCheckBox = new CheckBox(context);
		deleteCheckBox.setId(CHECKBOX);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// -1 is the value of RelativeLayout.TRUE, which switches the rule on.
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// These params are replaced by lp in the addView call below, and lp is what positions the
		// checkbox.
		deleteCheckBox.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Not focusable, so the checkbox does not take focus away from the row that holds it.
		deleteCheckBox.setFocusable(false);
		relativeLayout.addView(deleteCheckBox, lp);

		// 实现图片布局
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.RIGHT_OF, CHECKBOX);
		img = new ImageView(context);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		relativeLayout.addView(img, lp3);
		
		
		// 实现线性布局
		LinearLayout mLinerLayout = new LinearLayout(context);
		mLinerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		DialogItemView.this.addView(mLinerLayout);
		// 实现相对布局
		RelativeLayout mRelativeLayout = new RelativeLayout(context);
		mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Added empty and sized to fill the parent; nothing is placed inside it here.
		DialogItemView.this.addView(mRelativeLayout);

		// 设置成垂直的线性布局
		mLinerLayout.setOrientation(LinearLayout.VERTICAL);
		name = new TextView(context);
		name.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		name.setTextSize(19);
		info = new TextView(context);
		info.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		info.setTextSize(14);
		info.setSingleLine();
		// -1 makes the marquee repeat forever; a marquee only scrolls while its view is focused or
		// selected, which is why focus is enabled below.
		info.setMarqueeRepeatLimit(-1);
		info.setFocusable(true);
		info.setFocusableInTouchMode(true);
		info.setHorizontallyScrolling(true);
		info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mLinerLayout.addView(name);
		mLinerLayout.addView(info);
	}

	public void getImage(int image) {
		img.setBackgroundResource(image);
	}

	public void getFileName(String fileName) {
		name.setText(fileName);
	}

	public void getInfo(String text) {
		info.setText(text);
	}

	/**
	 * If isCheck has already set a listener and the state changes, setChecked fires it, and the
	 * listener writes to the map.
	 */
	public void getCheckedBox(boolean flag) {
		deleteCheckBox.setChecked(flag);
	}

	/**
	 * Replaces any earlier listener with one that stores the checkbox state under position, so
	 * ticking row 3 puts 3 -> true; always returns true. On a reused view, call this before
	 * getCheckedBox, otherwise the old listener records the restored state under the previous
	 * position.
	 */
	public boolean isCheck(final Map<Integer, Boolean> map, final int position) {
		deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					map.put(position, true);
				} else {
					map.put(position, false);
				}
			}
		});
		return true;
	}

}
