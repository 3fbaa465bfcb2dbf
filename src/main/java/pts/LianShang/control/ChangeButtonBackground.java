/*
 * Toggles a bottom bar where each slot has a normal and a selected button: at the chosen index
 * only the selected one shows, and elsewhere only the normal one.
 */
package pts.LianShang.control;

import android.view.View;
import android.widget.Button;

/**
 * 底部栏选中的按钮：每个位置有一个普通按钮和一个选中按钮，选中的位置显示选中按钮，其余显示普通按钮
 */
public class ChangeButtonBackground {
	private Button[] normal;
	private Button[] selected;

	public ChangeButtonBackground(Button[] normal, Button[] selected) {
		this.normal = normal;
		this.selected = selected;
	}

	public void changeButtonBackground(int index) {
		// selected must be at least as long as normal; an index outside the range shows every
		// normal button.
		for (int i = 0; i < normal.length; i++) {
			normal[i].setVisibility(i == index ? View.GONE : View.VISIBLE);
			selected[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
