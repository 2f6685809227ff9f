/*
 * Gives a v_2-based widget a tint list taken either from a buttonTint attribute or from colors
 * computed from the theme's colorPrimary, colorSurface and colorOnSurface. The constructor builds
 * a themed context, reads the styled attributes, passes any buttonTint list to d_2.c and only
 * records the useMaterialThemeColors flag. The computed list reaches d_2.c later: from
 * onAttachedToWindow when the flag is set and d_2.b returns null, or whenever
 * setUseMaterialThemeColors(true) is called. That list is built once and cached.
 */
package app.ui.material;

import app.fonts.AttributeReader;
import app.theme.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.d_2;

import color.ThemeColors;

import com.google.android.material.internal.q_2;

import res.Attr;
import res.Style;
import res.Styleable;

public class ThemedTintWidget extends v_2 {
	
	private static final int defaultStyleRes = Style.themedTintWidget;
	
	/**
	 * Four state sets in a fixed order: enabled and checked, enabled and unchecked, disabled and
	 * checked, disabled and unchecked. The color array in getMaterialThemeColorsTintList must use
	 * the same indices.
	 */
	private static final int[][] enabledCheckedStates = new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
	
	/**
	 * Comes from the useMaterialThemeColors attribute (default false) or from the setter, and is
	 * read in onAttachedToWindow.
	 */
	private boolean useMaterialThemeColors;
	
	/**
	 * Built on first use and never reset in this class, so later calls reuse the colors resolved
	 * at that time.
	 */
	private ColorStateList materialTintList;
	
	public ThemedTintWidget(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, Attr.themedTintWidgetStyle);
	}
	
	private ColorStateList getMaterialThemeColorsTintList() {
		if (materialTintList == null) {
			int materialColorOnSurface = ThemeColors.resolve(this, Attr.colorOnSurface);
			int materialColorSurface = ThemeColors.resolve(this, Attr.colorSurface);
			int materialColorPrimary = ThemeColors.resolve(this, Attr.colorPrimary);
			int[][] states = enabledCheckedStates;
			int[] materialThemeColorsTintList = new int[states.length];
			// Each entry passes primary, a second color and a factor to ThemeColors.blend: index 0
			// (enabled, checked) uses onSurface at 1.0, index 1 (enabled, unchecked) uses surface
			// at 0.54, and both disabled states use surface at 0.38.
			materialThemeColorsTintList[0] = ThemeColors.blend(materialColorPrimary, materialColorOnSurface, 1.0f);
			materialThemeColorsTintList[1] = ThemeColors.blend(materialColorPrimary, materialColorSurface, 0.54f);
			materialThemeColorsTintList[2] = ThemeColors.blend(materialColorPrimary, materialColorSurface, 0.38f);
			materialThemeColorsTintList[3] = ThemeColors.blend(materialColorPrimary, materialColorSurface, 0.38f);
			materialTintList = new ColorStateList(states, materialThemeColorsTintList);
		}
		return materialTintList;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Apply the theme tint only if no other tint has been set since
		if (useMaterialThemeColors && d_2.b(this) == null) {
			setUseMaterialThemeColors(true);
		}
	}
	
	/**
	 * The flag is stored before anything is passed on, so a later onAttachedToWindow sees the new
	 * value. False passes null to d_2.c instead of the computed list.
	 */
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			d_2.c(this, getMaterialThemeColorsTintList());
		} else {
			d_2.c(this, null);
		}
	}
	
	public ThemedTintWidget(Context context, AttributeSet attributeSet, int defStyleAttr) {
		// ThemeUtils builds the context given to super from defStyleAttr and defaultStyleRes, and
		// getContext below returns it, so the attributes are resolved against that themed context.
		super(ThemeUtils.createThemedContext(context, attributeSet, defStyleAttr, defaultStyleRes), attributeSet, defStyleAttr);
		Context themedContext = getContext();
		TypedArray attributes = q_2.h(themedContext, attributeSet, Styleable.ThemedTintWidget, defStyleAttr, defaultStyleRes);
		if (attributes.hasValue(Styleable.ThemedTintWidget_buttonTint)) {
			d_2.c(this, AttributeReader.resolveColorStateList(themedContext, attributes, Styleable.ThemedTintWidget_buttonTint));
		}
		useMaterialThemeColors = attributes.getBoolean(Styleable.ThemedTintWidget_useMaterialThemeColors, false);
		// The TypedArray is recycled only after both values are read and must not be touched after
		// this.
		attributes.recycle();
	}
}
