/*
 * Describes one on-screen element as plain data whose Exported fields the serialization package
 * writes and reads, with child elements nested through a ControlList and every event handler held
 * as an Action. No method here links a deprecated field to its current counterpart, so both are
 * stored and exported on their own.
 */
package com.dorronex.v3.backend.data;

import serialization.ArrayOf;
import serialization.Exported;

/**
 * One layout element. All fields are nullable wrappers, so unset values stay null. The deprecated
 * fields are older sizing, padding, margin, alignment and event variants kept beside the current
 * ones.
 */
public class Control
{
	@Exported public String ID;
	@Exported public String Title;
	@Exported public String Text;
	/**
	 * Type, Visibility, Icon and the other Byte fields hold codes whose meanings are not defined
	 * in this class.
	 */
	@Exported public Byte Type;
	@Exported public String Hint;
	@Exported public Byte Visibility;
	@Exported @Deprecated public Boolean Cancelable;
	@Exported @Deprecated public Integer Item;
	@Exported @Deprecated public Byte Sign;
	/**
	 * Each deprecated name ending in 32 has a Byte field of the same base name below; a Byte holds
	 * only -128 to 127, so a value such as 300 fits only the Integer form.
	 */
	@Exported @Deprecated public Integer Width32;
	@Exported @Deprecated public Integer Height32;
	@Exported @Deprecated public Integer Size32;
	@Exported @Deprecated public Integer PaddingLeft32;
	@Exported @Deprecated public Integer PaddingRight32;
    @Exported @Deprecated public Integer PaddingTop32;
    @Exported @Deprecated public Integer PaddingBottom32;
    @Exported @Deprecated public Integer Padding32;
	@Exported @Deprecated public Integer MarginLeft32;
    @Exported @Deprecated public Integer MarginRight32;
    @Exported @Deprecated public Integer MarginTop32;
    @Exported @Deprecated public Integer MarginBottom32;
    @Exported @Deprecated public Integer Margin32;

    @Exported @Deprecated public Byte Width;
	@Exported @Deprecated public Byte Height;
	@Exported @Deprecated public Byte Size;
	@Exported @Deprecated public Byte PaddingLeft;
	@Exported @Deprecated public Byte PaddingRight;
	@Exported @Deprecated public Byte PaddingTop;
	@Exported @Deprecated public Byte PaddingBottom;
	@Exported @Deprecated public Byte Padding;
	@Exported @Deprecated public Byte MarginLeft;
	@Exported @Deprecated public Byte MarginRight;
	@Exported @Deprecated public Byte MarginTop;
	@Exported @Deprecated public Byte MarginBottom;
	@Exported @Deprecated public Byte Margin;

	@Exported public Integer W;
	@Exported public Integer H;
	@Exported public byte[] Image;
	@Exported public Boolean Checked;
    @Exported public Integer Index;
	/**
	 * These Theme objects are separate from the Color, DarkColor and LightColor strings below, and
	 * nothing here merges the two.
	 */
	@Exported public Theme Light;
	@Exported public Theme Dark;
	@Exported public Byte Icon;

	@Exported public String Color;
    @Exported public String DarkColor;
    @Exported public String LightColor;
    @Deprecated
	@Exported public Boolean AlignLeft;
	@Deprecated
	@Exported public Boolean AlignRight;
	@Deprecated
	@Exported public Boolean AlignTop;
	@Deprecated
	@Exported public Boolean AlignBottom;
	@Deprecated
	@Exported public Boolean CenterHorizontal;
	@Deprecated
	@Exported public Boolean CenterVertical;
	@Deprecated
	@Exported public Action OnClick;
	@Deprecated
	@Exported public Action OnLong;
	@Deprecated
	@Exported public Action OnStart;
	@Deprecated
	@Exported public Action OnProgress;
	@Deprecated
	@Exported public Action OnStop;
    @Deprecated
    @Exported public Action OnCancel;
    @Deprecated
	@Exported public Action OnItem;

	@Exported public Action OnTap;
	@Exported public Action OnHold;
	@Exported public Action OnFlick;
	@Exported public Action OnDown;
	@Exported public Action OnUp;
	@Exported public Action OnMultiTap;
	@Exported public Action OnDoubleTap;
	
	@Exported public Integer X;
    @Exported public Integer Y;
    @Exported public Integer R;
    
	/**
	 * Controls nest recursively through Children; ElementClass names Control as the list's element
	 * class.
	 */
	@ArrayOf("com.dorronex.v3.backend.data.Control")
	@Exported public ControlList Children;
	
	/**
	 * Progress and ProgressMax are independent wrappers; no check here keeps Progress between 0
	 * and ProgressMax.
	 */
	@Exported public Integer Progress;
	@Exported public Integer ProgressMax;
	@Exported public Action OnChange;
	@Exported public Byte Weight;
	@Exported @Deprecated public Integer Weight32;
	@Exported public Action OnAction;
	@Exported public Action OnDone;
	/**
	 * Each touch phase has its own Action, so phases can point at different targets.
	 */
	@Exported public Action OnTouchStart;
	@Exported public Action OnTouchEnd;
	@Exported public Action OnTouchDelta;
	@Exported public Action OnTouchAbs;
	@Exported public Action OnTouchSize;
	@Exported public Byte TextAlign;
	@Exported public Boolean MultiLine;
	@Exported public Byte Scroll;
}
