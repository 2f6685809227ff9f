package editors;

import android.view.View;

import actions.ControlBinding;

import com.dorronex.v3.R;
import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.frontend.editor2.Editor2ConfigActivity;

import styles.StyleHelper;

/**
 * The sections of the control editor that several control types share.
 */
abstract class EditorSections
{
	/**
	 * The control's text.
	 */
	static void showText(Editor2ConfigActivity activity, View root)
	{
		root.findViewById(R.id.editor2_text_row).setVisibility(View.VISIBLE);
		activity.bindTextField(R.id.editor2_text, false);
	}

	/**
	 * The icon picker and the button that takes the icon off again.
	 */
	static void showIcon(final Editor2ConfigActivity activity, View root, final Control control)
	{
		root.findViewById(R.id.editor2_icon_row).setVisibility(View.VISIBLE);

		final View reset = root.findViewById(R.id.editor2_icon_reset);
		reset.setVisibility(control.Icon != null ? View.VISIBLE : View.GONE);

		root.findViewById(R.id.editor2_icon_pick).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.showIconPicker(R.id.editor2_icon_reset);
			}
		});

		reset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				control.Icon = null;
				activity.refreshPreview();
				reset.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * ID, visibility, text alignment and weight, for the styles that have them.
	 */
	static void showExtras(Editor2ConfigActivity activity, StyleHelper style, boolean textAlign)
	{
		if (!style.hasExtras())
			return;

		activity.bindTextField(R.id.editor2_id, true);
		activity.setupVisibilitySpinner();
		activity.setupWeightSpinner();

		if (textAlign)
			activity.setupTextAlignSpinner();
	}

	/**
	 * The light and dark theme colour overrides.
	 */
	static void showThemes(Editor2ConfigActivity activity, View root)
	{
		root.findViewById(R.id.editor2_theme_rows).setVisibility(View.VISIBLE);
		activity.setupThemeOverrideRow(R.id.editor2_light_edit, R.id.editor2_light_remove, true);
		activity.setupThemeOverrideRow(R.id.editor2_dark_edit, R.id.editor2_dark_remove, false);
	}

	/**
	 * One action row (trigger code as in ControlBinding) with its wizard and clear buttons.
	 */
	static void showAction(Editor2ConfigActivity activity, byte kind, Action action)
	{
		switch (kind)
		{
			case 0:
				activity.bindActionRow(new ControlBinding(R.id.editor2_action_tap_button, R.id.editor2_action_tap_row,
						R.id.editor2_action_tap_column, R.id.editor2_action_tap_text, kind, action, R.id.editor2_action_tap_clear));
				break;

			case 1:
				activity.bindActionRow(new ControlBinding(R.id.editor2_action_down_button, R.id.editor2_action_down_row,
						R.id.editor2_action_down_column, R.id.editor2_action_down_text, kind, action, R.id.editor2_action_down_clear));
				break;

			case 2:
				activity.bindActionRow(new ControlBinding(R.id.editor2_action_up_button, R.id.editor2_action_up_row,
						R.id.editor2_action_up_column, R.id.editor2_action_up_text, kind, action, R.id.editor2_action_up_clear));
				break;

			case 3:
				activity.bindActionRow(new ControlBinding(R.id.editor2_action_hold_button, R.id.editor2_action_hold_row,
						R.id.editor2_action_hold_column, R.id.editor2_action_hold_text, kind, action, R.id.editor2_action_hold_clear));
				break;

			case 4:
				activity.bindActionRow(new ControlBinding(R.id.editor2_action_double_tap_button, R.id.editor2_action_double_tap_row,
						R.id.editor2_action_double_tap_column, R.id.editor2_action_double_tap_text, kind, action, R.id.editor2_action_double_tap_clear));
				break;
		}
	}
}
