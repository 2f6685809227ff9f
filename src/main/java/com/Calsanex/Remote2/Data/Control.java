package com.Calsanex.Remote2.Data;

import com.Calsanex.Remote2.Backend.serialization.ElementClass;

/**
 * One layout element. All fields are nullable wrappers, so unset values stay null. The deprecated
 * fields are older sizing, padding, margin, alignment and event variants kept beside the current
 * ones.
 */
public class Control
{
	public String ID;
	public String Title;
	public String Text;
	public Byte Type;
	public String Hint;
	public Byte Visibility;
	@Deprecated public Boolean Cancelable;
	@Deprecated public Integer Item;
	@Deprecated public Byte Sign;
	@Deprecated public Integer Width32;
	@Deprecated public Integer Height32;
	@Deprecated public Integer Size32;
	@Deprecated public Integer PaddingLeft32;
	@Deprecated public Integer PaddingRight32;
    @Deprecated public Integer PaddingTop32;
    @Deprecated public Integer PaddingBottom32;
    @Deprecated public Integer Padding32;
	@Deprecated public Integer MarginLeft32;
    @Deprecated public Integer MarginRight32;
    @Deprecated public Integer MarginTop32;
    @Deprecated public Integer MarginBottom32;
    @Deprecated public Integer Margin32;

    @Deprecated public Byte Width;
	@Deprecated public Byte Height;
	@Deprecated public Byte Size;
	@Deprecated public Byte PaddingLeft;
	@Deprecated public Byte PaddingRight;
	@Deprecated public Byte PaddingTop;
	@Deprecated public Byte PaddingBottom;
	@Deprecated public Byte Padding;
	@Deprecated public Byte MarginLeft;
	@Deprecated public Byte MarginRight;
	@Deprecated public Byte MarginTop;
	@Deprecated public Byte MarginBottom;
	@Deprecated public Byte Margin;

	public Integer W;
	public Integer H;
	public byte[] Image;
	public Boolean Checked;
    public Integer Index;
	public Theme Light;
	public Theme Dark;
	public Byte Icon;

	public String Color;
    public String DarkColor;
    public String LightColor;
    @Deprecated
	public Boolean AlignLeft;
	@Deprecated
	public Boolean AlignRight;
	@Deprecated
	public Boolean AlignTop;
	@Deprecated
	public Boolean AlignBottom;
	@Deprecated
	public Boolean CenterHorizontal;
	@Deprecated
	public Boolean CenterVertical;
	@Deprecated
	public Action OnClick;
	@Deprecated
	public Action OnLong;
	@Deprecated
	public Action OnStart;
	@Deprecated
	public Action OnProgress;
	@Deprecated
	public Action OnStop;
    @Deprecated
    public Action OnCancel;
    @Deprecated
	public Action OnItem;

	public Action OnTap;
	public Action OnHold;
	public Action OnFlick;
	public Action OnDown;
	public Action OnUp;
	public Action OnMultiTap;
	public Action OnDoubleTap;
	
	public Integer X;
    public Integer Y;
    public Integer R;
    
	/**
	 * Controls nest recursively through Children; ElementClass names Control as the list's element
	 * class.
	 */
	@ElementClass(value = "com.Calsanex.Remote2.Data.Control")
	public ControlList Children;
	
	public Integer Progress;
	public Integer ProgressMax;
	public Action OnChange;
	public Byte Weight;
	@Deprecated public Integer Weight32;
	public Action OnAction;
	public Action OnDone;
	public Action OnTouchStart;
	public Action OnTouchEnd;
	public Action OnTouchDelta;
	public Action OnTouchAbs;
	public Action OnTouchSize;
	public Byte TextAlign;
	public Boolean MultiLine;
	public Byte Scroll;
}
