/*
 * Turns a Layout's control tree into Android views by choosing a view class from each control's
 * numeric Type and passing itself to those views, so they can build children, resolve colors and
 * run actions. buildLayoutWithColors resets the per-build state, creates a BuildContext and builds
 * the Default control as the top view. Every view built is recorded in viewsById under its control
 * ID, which lets findView and refreshControl reach it later. Colors flow from a color string
 * through colorScheme, shadeColor and gradientColor into TabColors, and resolveColor maps named
 * theme colors by the light or dark preference. Actions go to the BuilderHost together with the
 * page ID given at construction.
 */
package app.ui;

import app.util.AppUtil;
import app.util.ThemeEntry;

import app.control.BuildContext;

import app.control.ButtonControlView;
import app.control.ContainerView;
import app.control.ControlButton;
import app.control.EditTextView;
import app.control.ImageButtonView;
import app.control.JoystickView;
import app.control.SeekBarView;
import app.control.TabbedPanel;
import app.control.TouchSurfaceView;
import app.control.ToggleView;
import app.control.ImageControlView;
import app.control.SpaceView;
import app.control.LabelView;

import app.util2.Prefs;

import gesture.BaseGestureListener;
import gesture.GestureListenerFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Theme;
import com.dorronex.v3.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Control rendering engine.
 * 
 */
public class LayoutBuilder  {

	/**
	 * Static, so every builder shares it; each constructor replaces the starting value with 50 dp
	 * converted to pixels for its own context.
	 */
	public static int DEFAULT_PADDING = 60;

	/**
	 * Static margins shared by all builders, reset to 12 and 4 by every constructor;
	 * buildTransparentLayout and buildLayoutWithPalette set them to zero for one build and then
	 * put the saved values back.
	 */
	public static int outerPadding;
	public static int innerPadding;
	
	Context context;
	BuilderHost host;
	/**
	 * Becomes true when the last build created a scroll wrapper or any control of type 5, 7, 14,
	 * 17 or 25; it is cleared at the start of each build.
	 */
	boolean scrollable;
	/**
	 * Root parent passed to controls that refreshControl rebuilds; it is null until the first
	 * build.
	 */
	BuildContext buildContext;

	String pageId;
	/**
	 * Maps a control ID, or the empty string for controls without one, to the list of views built
	 * for it in build order; findView returns the first of them.
	 */
	HashMap viewsById;
	
	/**
	 * The context comes from the host, so the host must already have one; resetting the static
	 * paddings here changes them for every other builder instance too.
	 */
	public LayoutBuilder(BuilderHost host, String pageId) {
		
		viewsById = new HashMap();
		this.host = host;
		context = host.getContext();
		this.pageId = pageId;
		scrollable = false;
		
		outerPadding = 12;
		innerPadding = 4;
		DEFAULT_PADDING = AppUtil.dpToPx(context, 50);
	}

	/**
	 * Wraps a view by its Scroll code: 1 scrolls vertically, 2 horizontally, 3 both ways, and each
	 * marks the page scrollable; 0 and 4 return the view unchanged, and any other code wraps it in
	 * a plain scroll view. Unboxing a null code throws, hence the caller's null check.
	 */
	private View wrapScroll(View view, Byte scrollType) {

		byte type = scrollType;
		switch (type) {
            case 0: {
                break;
            }
            case 1: {
				scrollable = true;
				ScrollView scroll = new ScrollView(context);
				scroll.setHorizontalScrollBarEnabled(false);
				scroll.setVerticalScrollBarEnabled(true);
				scroll.addView(view);
				view = scroll;
				break;
			}
			case 2: {
				scrollable = true;
				HorizontalScrollView scroll = new HorizontalScrollView(context);
				scroll.setHorizontalScrollBarEnabled(true);
				scroll.setVerticalScrollBarEnabled(false);
				scroll.addView(view);
				view = scroll;
				break;
			}
			case 3: {
				scrollable = true;
				// ScrollView only scrolls vertically, so the horizontal scroller is nested inside
				// it to allow both directions.
				HorizontalScrollView inner = new HorizontalScrollView(context);
				inner.addView(view);
				ScrollView scroll = new ScrollView(context);
				scroll.setHorizontalScrollBarEnabled(true);
				scroll.setVerticalScrollBarEnabled(true);
				scroll.addView(inner);
				view = scroll;
				break;
			}
            case 4: {

                break;
            }
            default: {
                // Unknown scroll types wrap the view in a plain scroll view
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
                break;
            }
		}
		
		return view;
	}

    // Asks for a text and sends it with the control's tap and click actions
	public void showInputDialog(final Control control) {
		
		// The EditText sits in a padded LinearLayout so the dialog shows it at full width with a
		// small margin.
		final EditText input = new EditText(context);
		LinearLayout box = new LinearLayout(context);
		box.setPadding(10, 5, 10, 5);
		box.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		DialogInterface.OnClickListener clicked = new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
	
				// OnTap that only repeats OnClick (copied at build time) is left to the OnClick run.
				if (control.OnTap != null && control.OnTap != control.OnClick) {
					// The typed text is read when OK is pressed, not when the dialog is built.
					runAction(control.OnTap.put("Text", input.getText().toString()));
				}
				if (control.OnClick != null) {
					runAction(control.OnClick.put("Text", input.getText().toString()));
				}
			}};
		
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(control.Title);
		build.setMessage(control.Text);
		build.setView(box);
		build.setPositiveButton(R.string.ok, clicked);
		// Cancel has no listener, so dismissing the dialog runs no action.
		build.setNegativeButton(R.string.cancel, null);
		build.show();
	}
	
	public void copyText(Control control) {
		if (control.Text != null) {
			AppUtil.copyToClipboard(context, control.Text);
		}
	}
	
	// Shows a dialog with up to two buttons taken from the control's children
	public void showChoiceDialog(Control control) {
		
		// For each accepted child, actions holds the pair {OnTap, OnClick} and items holds its
		// button label at the same index.
		final ArrayList actions = new ArrayList();
		final ArrayList items = new ArrayList(); 
		
		if (control.Children != null) {
			for (int i = 0; i < control.Children.size(); i++) {
				
				// Only the first two qualifying children count, because the dialog offers only the
				// positive and negative buttons.
				if (items.size() >= 2) {
					break;
				}
				
				Control child = control.Children.get(i);
				// A child qualifies only with Type 3 and non-null Text; other children take no
				// slot. Example: children of types 4, 3, 3, 3 give buttons from the second and
				// third, and the loop stops at the fourth.
				if ((child.Type != null) && (child.Type.byteValue() == 3) && (child.Text != null)) {
					actions.add(new Action[] {child.OnTap, child.OnClick});
					items.add(child.Text);
				}
			}
		}
		
        DialogInterface.OnClickListener clicked = new DialogInterface.OnClickListener() {
            
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) {
                
            	int index;
            	
        		// The positive button maps to the first child and the negative one to the second;
        		// any other button code returns without running anything.
        		switch (whichButton) {
        		case DialogInterface.BUTTON_POSITIVE: index = 0; break;
        		case DialogInterface.BUTTON_NEGATIVE: index = 1; break;
        		default:
        			return;
        		}
        		
				// Both actions run in order, OnTap first; runAction ignores nulls, so a missing
				// one is skipped.
				runAction(((Action[])actions.get(index))[0]);
				runAction(((Action[])actions.get(index))[1]);
            }
        };

        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(control.Title);
        build.setMessage(control.Text);
		
		// With no qualifying children the dialog shows only its title and message, with no
		// buttons.
		for(int i = 0; i < items.size(); i++) {
        	switch (i) {
        	case 0: build.setPositiveButton((CharSequence)items.get(i), clicked); break;
        	case 1: build.setNegativeButton((CharSequence)items.get(i), clicked); break;
        	}
        }
		
        build.show();
	}
	
	// Shows a list dialog of the control's item children
	public void showListDialog(final Control control) {
		
		// Only Type 6 children with Text become entries, so the index passed to onClick counts
		// those entries, not all children.
		final ArrayList items = new ArrayList();
	
		if (control.Children != null) {
			for (Control child : control.Children) {
				if ((child.Type != null) && (child.Type.byteValue() == 6)) {
					if (child.Text != null) {
						items.add(child.Text);
					}
				}
			}
		}
		
		// Without any entries no dialog is shown at all.
		if (items.size() > 0) {
			CharSequence[] array = new CharSequence[items.size()];
			items.toArray(array);
			
			AlertDialog.Builder build = new AlertDialog.Builder(context);
	        build.setTitle(control.Title);
			build.setItems(array, new DialogInterface.OnClickListener() {
		
	        	@Override
	            public void onClick(DialogInterface dialog, int which) {
	        		
	        		// OnTap that only repeats OnItem (copied at build time) is left to the OnItem run.
	        		if (control.OnTap != null && control.OnTap != control.OnItem) {
	        			// OnTap receives the chosen position under "Index", while OnItem receives
	        			// it under "Item".
	        			runAction(control.OnTap.put("Index", which));
	        		}
	        		if (control.OnItem != null) {
	        			runAction(control.OnItem.put("Item", which));
	        		}
	        	}});
	        
	        build.show();
		}
	}
	
	/**
	 * Copies each non-null theme value from source into dest, creating dest's Light or Dark Theme
	 * when needed; null values in source leave dest unchanged, so repeated merges override field
	 * by field.
	 */
	public void mergeTheme(Control dest, Control source) {
		
		if (source.Light != null) {
			if (dest.Light == null) {
				dest.Light = new Theme();
			}
			
			if (source.Light.Color != null)
				dest.Light.Color = source.Light.Color;
			if (source.Light.Active != null)
				dest.Light.Active = source.Light.Active;
			if (source.Light.Normal != null)
				dest.Light.Normal = source.Light.Normal;
			if (source.Light.Focus != null)
				dest.Light.Focus = source.Light.Focus;
		}
		
		if (source.Dark != null) {
			if (dest.Dark == null) {
				dest.Dark = new Theme();
			}
			
			if (source.Dark.Color != null)
				dest.Dark.Color = source.Dark.Color;
			if (source.Dark.Active != null)
				dest.Dark.Active = source.Dark.Active;
			if (source.Dark.Normal != null)
				dest.Dark.Normal = source.Dark.Normal;
			if (source.Dark.Focus != null)
				dest.Dark.Focus = source.Dark.Focus;			
		}
		
		if (source.Color != null)
			dest.Color = source.Color;
		if (source.LightColor != null)
			dest.LightColor = source.LightColor;
		if (source.DarkColor != null)
			dest.DarkColor = source.DarkColor;
	}
	
	public BuilderHost getHost() {
		return host;
	}
	
	public boolean isScrollable() {
		return scrollable;
	}

	/**
	 * Returns a new TabColors that starts as a copy of colors and overrides each slot whose Theme
	 * field is set: Active gives lightColor, Normal darkColor, Color dividerColor and Focus
	 * textColor. The colors argument itself is not modified.
	 */
	public TabColors applyTheme(final TabColors colors, Theme theme) {
		TabColors current = new TabColors();
		current.lightColor = colors.lightColor;
		current.darkColor = colors.darkColor;
		current.dividerColor = colors.dividerColor;
		current.textColor = colors.textColor;
		
		if (theme.Active != null) {
			current.lightColor = resolveColor(theme.Active);
		}
		
		if (theme.Normal != null) {
			current.darkColor = resolveColor(theme.Normal);
		}

		if (theme.Color != null) {
			current.dividerColor = resolveColor(theme.Color);
		}

		if (theme.Focus != null) {
			current.textColor = resolveColor(theme.Focus);
		}
		
		return current;
	}

    /**
     * Uses the scheme derived from the color name "grey", which resolveColor looks up in the theme
     * table first.
     */
    public View buildLayout(Layout layout)
    {
		return buildLayoutWithColors(layout, colorScheme("grey"));
	}
	
	public View buildLayoutWithColors(Layout layout, TabColors colors) {
		
		// Returns early without clearing scrollable or viewsById, so the previous build's state
		// stays in place.
		if (layout.Default == null) {
			Log.e("UrBuilder", "No compatible layout available.");
			return null;
		}
		
		// Reset for each build; control constructors and wrapScroll set it again, and the views of
		// an earlier build are forgotten.
		scrollable = false;
		viewsById.clear();
		// This BuildContext is the parent of the top control and later of controls rebuilt by
		// refreshControl.
		buildContext = new BuildContext(this, layout, colors);
		
		// Passing true as topView lets a type 22 control become a TabPagerLayout and lets a type
		// 20 wrapper around one be unwrapped.
		View view = buildControlView(layout.Default, buildContext, true);
		
		// A TabPagerLayout keeps its own layout params; any other top view fills its parent with
		// outerPadding margins on all four sides.
		if ((view != null) && (!(view instanceof TabPagerLayout))) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			margin.setMargins(outerPadding, outerPadding, outerPadding, outerPadding);
			view.setLayoutParams(margin);
		}
		
		return view;		
	}

	/**
	 * Builds with zero margins and the scheme derived from the name "transparent", then restores
	 * the shared static paddings.
	 */
	public View buildTransparentLayout(Layout layout) {
	
		int outer = outerPadding;
		int inner = innerPadding;
		
		outerPadding = 0;
		innerPadding = 0;
		
		View view = buildLayoutWithColors(layout, colorScheme("transparent"));
		
		outerPadding = outer;
		innerPadding = inner;
		
		return view;
	}

	/**
	 * Same as buildTransparentLayout but uses the palette the caller supplies.
	 */
	public View buildLayoutWithPalette(Layout layout, TabColors palette) {
		
		int outer = outerPadding;
		int inner = innerPadding;
		
		outerPadding = 0;
		innerPadding = 0;
		
		View view = buildLayoutWithColors(layout, palette);
		
		outerPadding = outer;
		innerPadding = inner;
		
		return view;
	}

    /**
     * Writes red, green and blue as six uppercase hex digits, two per channel, dropping alpha and
     * adding no leading #. Example: red 255, green 128, blue 0 gives F F, 8 0, 0 0, so "FF8000".
     * Each channel must be in 0..255, or the index falls outside the digit table.
     */
    public String toHexColor(Rgba rgb)
    {
        char[] hex = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int[] rgbValues = new int[] {rgb.red, rgb.green, rgb.blue};

        char[] rgbHex = new char[6];

        int pos = 0;
        for(int i = 0; i < 3; i++)
        {
            int value = rgbValues[i];

            rgbHex[pos++] = hex[value /16];
            rgbHex[pos++] = hex[value %16];
        }
        return new String(rgbHex);
    }

	/**
	 * Builds a nested control: with topView false, type 22 becomes a TabbedPanel and no type 20
	 * unwrapping happens.
	 */
	public View buildControl(Control control, ControlView parent)
    {
		return buildControlView(control, parent, false);
	}
		
	public View buildControlView(Control control, ControlView parent, boolean topView) {

        // A control without a Type yields no view and is not recorded in viewsById.
        if (control.Type == null)
            return null;

        // Fill missing events from their alternative names
        if ((control.OnClick != null) && (control.OnTap == null)) {
            control.OnTap = control.OnClick;
        }

        // OnClick is checked first, so a control with both OnClick and OnItem gets OnTap from
        // OnClick. These fills change the Control object itself, so they persist into later builds
        // and refreshes.
        if ((control.OnItem != null) && (control.OnTap == null)) {
            control.OnTap = control.OnItem;
        }

        if ((control.OnLong != null) && (control.OnHold == null)) {
            control.OnHold = control.OnLong;
        }

        if ((control.OnProgress != null) && (control.OnChange == null)) {
            control.OnChange = control.OnProgress;
        }

        if ((control.OnStart != null) && (control.OnDown == null)) {
            control.OnDown = control.OnStart;
        }

        if ((control.OnStop != null) && (control.OnUp == null)) {
            control.OnUp = control.OnStop;
        }

        if ((control.OnCancel != null) && (control.OnDone == null)) {
            control.OnDone = control.OnCancel;
        }
		
		// Unwrap a top-level type 20 control holding a single type 22 child
		if ((control.Type.byteValue() == 20) && (control.Children != null) && (control.Children.size() == 1) && (control.Children.get(0).Type.byteValue() == 22) && (topView)) {
			// The single child replaces the container, so the pager is built directly from it; the
			// container's own Scroll is not applied, because the check below then sees type 22.
			control = control.Children.get(0);
		}
		
		View view = null;
		// Only a top-level type 22 becomes a pager; a nested type 22 falls through to the switch
		// and becomes a TabbedPanel.
		if ((control.Type.byteValue() == 22) && (topView)) {
			view = new TabPagerLayout(this, control, parent);
		}
		else {
			switch(control.Type.byteValue()) {
            // Types 3 and 12 both become buttons; a control with an Image gets the image button
            // variant.
            case 3:
            case 12: {
                if(control.Image == null)
                    view = new ControlButton(this, control, parent);
                else
                    view = new ImageButtonView(this, control, parent);
                break;
            }
            case 5: {
                // Types 5, 7, 14, 17 and 25 mark the page scrollable even though no scroll view is
                // created for them here.
                view = new ToggleView(this, control, parent);
                scrollable = true;
                break;
            }
            case 7: {
                view = new SeekBarView(this, control, parent);
                scrollable = true;
                break;
            }
            case 14: {
                view = new JoystickView(this, control, parent);
                scrollable = true;
                break;
            }
            case 4: {
                view = new LabelView(this, control, parent);
                break;
            }
            case 20: {
                view = new ContainerView(this, control, parent);
                break;
            }
            case 22: {
                view = new TabbedPanel(this, control, parent);
                break;
            }
            case 13: {
                view = new ImageControlView(this, control, parent);
                break;
            }
            case 17: {
                view = new EditTextView(this, control, parent);
                scrollable = true;
                break;
            }
            case 25: {
                view = new TouchSurfaceView(this, control, parent);
                scrollable = true;
                break;
            }
            case 15:
            case 16: {
                view = new ButtonControlView(this, control, parent);
                break;
            }
            case 11: {
                // Types 11, 9 and 10 create no view: they act immediately by showing a dialog or
                // copying text, so they return null and are never recorded.
                showInputDialog(control);
                break;
            }
            case 9: {
                copyText(control);
                break;
            }
            case 10: {
                showTextOrListDialog(control);
                break;
            }
            case 23: {
                view = new SpaceView(this, control, parent);
                break;
            }
            default: {
                // Unknown types are only logged and return null.
                Log.e("UrBuilder", "Unknown control type: " + Byte.toString(control.Type.byteValue()));
                break;
            }
		}}
		
		if (view != null) {
			
			// Only containers of type 20 with a Scroll code are wrapped, and it is the wrapper,
			// not the container, that gets recorded, bound and returned.
			if ((control.Type.byteValue() == 20) && (control.Scroll != null)) {
				view = wrapScroll(view, control.Scroll);
			}
			
			String id = control.ID;
			// Controls without an ID share the empty-string group.
			if (id == null) id = "";
			
			// Several views can share an ID, and each new build of the same ID appends to its
			// list.
			if (!viewsById.containsKey(id)) {
				ArrayList group = new ArrayList();
				viewsById.put(id, group);
			}
			
			((ArrayList)viewsById.get(id)).add(view);
			applyVisibility(view, control);
		}
		
		return view;
	}
	
	/**
	 * Delegates to GestureListenerFactory for the given view; nothing is cached here.
	 */
	public BaseGestureListener getViewInfo(View view) {
		return GestureListenerFactory.create(context, view);
	}

	/**
	 * Looks up the name case-insensitively in AppUtil.themeColors and substitutes the light or
	 * dark value according to the theme preference, where any setting other than "light" selects
	 * the dark value. A name not in the table is passed unchanged to AppUtil.parseColor. The loop
	 * does not stop at a match, so if several entries match, the last one wins.
	 */
	public int resolveColor(String color) {
		
		String theme = Prefs.getTheme(context);
		String resolved = color;
		
		for(int i = 0; i < AppUtil.themeColors.length; i++) {
			ThemeEntry entry = AppUtil.themeColors[i];
			if (entry.name.equalsIgnoreCase(color)) {
				if (theme.equalsIgnoreCase("light")) {
					resolved = entry.light;
				}
				else {
					resolved = entry.dark;
				}
			}
		}

		return AppUtil.parseColor(resolved);
	}
	
	// Weird color blend.
	public Rgba blendColors(double k1, Rgba color1, Rgba color2) {
		// For each channel the result starts at the smaller input and adds the gap times k2 when
		// color1 is larger, otherwise times k1; this equals color1 + (color2 - color1) * k1.
		// Example: red 200 and 100 with k1 0.25 gives 100 + 100 * 0.75 = 175. Results are
		// truncated to int.
		double k2 = 1 - k1;

		double alpha1 = Math.min(color1.alpha, color2.alpha) + Math.abs(color1.alpha - color2.alpha) * (color1.alpha > color2.alpha ? k2 : k1);
		double red1 = Math.min(color1.red, color2.red) + Math.abs(color1.red - color2.red) * (color1.red > color2.red ? k2 : k1);
		double green1 = Math.min(color1.green, color2.green) + Math.abs(color1.green - color2.green) * (color1.green > color2.green ? k2 : k1);
		double blue1 = Math.min(color1.blue, color2.blue) + Math.abs(color1.blue - color2.blue) * (color1.blue > color2.blue ? k2 : k1);

		return new Rgba((int)alpha1, (int)red1, (int)green1, (int)blue1);
	}
	
	/**
	 * Maps Normal, Active, Focus and Color to darkColor, lightColor, textColor and dividerColor;
	 * each field must be set, since each goes to resolveColor without a null check.
	 */
	public TabColors themeToColors(Theme theme) {
		TabColors newColors = new TabColors();
		
		newColors.darkColor = resolveColor(theme.Normal);
		newColors.lightColor = resolveColor(theme.Active);
		newColors.textColor = resolveColor(theme.Focus);
		newColors.dividerColor = resolveColor(theme.Color);
		
		return newColors;
	}
	
	public TabColors controlColors(TabColors oldColors, Control control) {
		// Resolves the control's own color settings on top of the inherited colors.
		return resolveThemeColors(oldColors, control.Light, control.Dark, control.Color, control.LightColor, control.DarkColor);
	}

	public TabColors layoutColors(TabColors oldColors, Layout layout) {
		// Resolves the layout's color settings in the same way as controlColors does for a
		// control.
		return resolveThemeColors(oldColors, layout.Light, layout.Dark, layout.Color, layout.LightColor, layout.DarkColor);
	}

	/**
	 * Later steps override earlier ones: Color replaces the whole scheme, then the mode-specific
	 * color for the current preference replaces it again, and that mode's Theme overrides single
	 * slots. With a preference that is neither "light" nor "dark", only Color applies. When every
	 * argument is null, oldColors itself is returned rather than a copy.
	 */
	public TabColors resolveThemeColors(TabColors oldColors, Theme light, Theme dark, String color, String lightColor, String darkColor) {

		TabColors newColors = oldColors;
		
		if (color != null) {
			newColors = colorScheme(color);
		}
		
		// Light / dark mode section
		if (Prefs.getTheme(context).equalsIgnoreCase("light"))
		{
			if(lightColor != null) {
				newColors = colorScheme(lightColor);
			}

			if(light != null) {
				newColors = applyTheme(newColors, light);
			}
		}
		else if (Prefs.getTheme(context).equalsIgnoreCase("dark"))
		{
			if(darkColor != null) {
				newColors = colorScheme(darkColor);
			}

			if(dark != null) {
				newColors = applyTheme(newColors, dark);
			}
		}
		
		return newColors;
	}
	
	/**
	 * Derives a full scheme from one color: the color itself as darkColor, a 70% shade as
	 * lightColor, a 30% shade as textColor and white as dividerColor. A 70% shade leans toward
	 * black and a 30% shade toward white. The shades come back as hex strings and are resolved
	 * again in themeToColors.
	 */
	public TabColors colorScheme(String sourceColor) {
		int ligtenFactor = 70;
		int darkenFactor = 30;
		
		Theme newTheme = new Theme();
		newTheme.Normal = sourceColor;
		newTheme.Active = shadeColor(sourceColor, ligtenFactor);
		newTheme.Focus = shadeColor(sourceColor, darkenFactor);
		newTheme.Color = "#ffffff"; 
		
		return themeToColors(newTheme);
	}
	
	/**
	 * Clamps input to 0..1 and maps it to a blend weight with a cosine curve: 0 and 1 give weight
	 * 0, so the start or end color, while 0.5 gives weight 1, so the middle color. Example: 0.7
	 * gives weight about 0.65, so about 35% of the end color mixed with 65% of the middle color.
	 */
	public Rgba gradientColor(double input, int colorStart, int colorMiddle, int colorEnd) {
			
		double alpha = input;
		if (alpha < 0) alpha = 0;
		if (alpha > 1) alpha = 1;
		double blend = (Math.cos(((alpha * 2) - 1) * Math.PI) + 1) / 2;

		Rgba rgbaStart = new Rgba(Color.alpha(colorStart), Color.red(colorStart), Color.green(colorStart), Color.blue(colorStart));
		Rgba rgbaMiddle = new Rgba(Color.alpha(colorMiddle), Color.red(colorMiddle), Color.green(colorMiddle), Color.blue(colorMiddle));
		Rgba rgbaEnd = new Rgba(Color.alpha(colorEnd), Color.red(colorEnd), Color.green(colorEnd), Color.blue(colorEnd));

		return blendColors(blend, alpha < 0.5 ? rgbaStart : rgbaEnd, rgbaMiddle);
	}
	
	/**
	 * The factor is a percentage along white, color, black: 0 gives white, 50 the color itself and
	 * 100 black. The result is six hex digits without alpha.
	 */
	public String shadeColor(String sourceColor, int factor) {
		int white = Color.argb(255, 255, 255, 255);
		int black = Color.argb(255, 0, 0, 0);
		int color = resolveColor(sourceColor);

		Rgba result = gradientColor((double)factor / 100.0, white, color, black);
		return toHexColor(result);
	}
	
	/**
	 * Unpacked ARGB channels for the blending helpers; as a non-static inner class, each instance
	 * holds a reference to its builder.
	 */
	class Rgba {
		
		public int alpha;
		public int red;
		public int green;
		public int blue;
		
		public Rgba(int alpha, int red, int green, int blue) {
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}
	
	/**
	 * Returns the first view built for the ID, or null when there is none; the empty string finds
	 * controls that had no ID.
	 */
	public View findView(String id) {
		
		if (viewsById.containsKey(id)) {
			ArrayList group = (ArrayList)viewsById.get(id);
			if (group.size() > 0) {
				return (View)group.get(0);
			}
		}
		
		return null;
	}
		
	/**
	 * Null actions are ignored, and this path always asks the host for a synchronous run.
	 */
	public void runAction(Action action) {
		if (action != null) {
			host.runAction(pageId, action, false);
		}
	}

	/**
	 * Only when the mouse-fast preference is on is the action sent to the host as async; otherwise
	 * it falls back to runAction. A null action is ignored either way.
	 */
	public void runActionAsync(Action action) {
		if (Prefs.isMouseFast(context)) {
			if (action != null) {
				host.runAction(pageId, action, true);
			} 
		}
		else {
			runAction(action);
		}
	}
	
	public void applyControlColors(Control control, TabColors colors) {
		// Coloring is left entirely to the host.
		host.applyControlColors(control, colors);
	}

	/**
	 * Visibility changes only when the control sets it, so a null Visibility keeps the view's
	 * current state. ControlView views are then rebound to the control, and for a scroll wrapper
	 * the call recurses into its first child, going two levels deep for type 3's nested scrollers.
	 */
	public void applyVisibility(View view, Control control) {		
		if (control.Visibility != null) {
			view.setVisibility(AppUtil.toVisibility(control.Visibility));
		}
		
		// Dirty hack
		if (view instanceof ControlView) {
			((ControlView)view).bindControl(control);
		}
		else if (view instanceof ScrollView || view instanceof HorizontalScrollView) {
			View child = ((ViewGroup)view).getChildAt(0);
			applyVisibility(child, control);
		}
	}

	/**
	 * For a recorded ID, each view gets the control's visibility and data again, and a null entry
	 * triggers a rebuild whose exceptions are swallowed. A control with no ID, or an ID not yet
	 * recorded, is built afresh under buildContext; that appends it to viewsById, and the returned
	 * view is dropped here. Types 9, 10 and 11 act again on each rebuild.
	 */
	public void refreshControl(Control control) {

		if ((control.ID != null) && (viewsById.containsKey(control.ID))) {
			ArrayList group = (ArrayList)viewsById.get(control.ID);
			for(int i = 0; i < group.size(); i++) {
				View view = (View)group.get(i);
				if (view == null) {
					try {
						buildControl(control, buildContext);
					}
					catch (Exception ex) {
						
					}
				}
				else {
					applyVisibility(view, control);
				}
			}
		}
		else {
			buildControl(control, buildContext);
		}

	}

	/**
	 * Refreshes each entry of layout.Controls in order, not Default; a null list does nothing.
	 */
	public void refreshLayout(Layout layout) {
		
		if (layout.Controls != null) {
			Iterator iterator = layout.Controls.iterator();
			
			while(iterator.hasNext()) {
				Control control = (Control)iterator.next();
				refreshControl(control);
			}
		}
	}

	/**
	 * A type 10 control with Text becomes a choice dialog of up to two buttons; without Text it
	 * becomes a list dialog of its type 6 children.
	 */
	public void showTextOrListDialog(Control control) {
		if (control.Text != null) {
			showChoiceDialog(control);
		} else {
			showListDialog(control);
		}
	}

}
