/*
 * Stores one Action bound to a control slot and converts the slot data to and from a six-int
 * array, leaving the Action out of the array. The static helpers map a trigger code (0 to 14) to
 * one of a Control's handler fields and clear, set or get-or-create that field. Code 5 and any
 * code outside 0 to 14 match no field. For those codes the clear and set helpers do nothing, and
 * getHandler returns control.OnAction without creating anything.
 */
package actions;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Control;

/**
 * Mutable value holder; all fields are public and can be changed after construction, so the array
 * form from toArray is a snapshot.
 */
public class ControlBinding {
    public int index;
    public int row;
    public int column;
    public int span;
    public byte kind;
    public Action action;
    public int flags;

    /**
     * Order is index, row, column, span, kind, flags, which is the order the int[] constructor
     * reads back; kind is widened with sign extension, so a negative byte stays negative.
     */
    public int[] toArray() {
        return new int[]{index, row, column, span, (int) kind, flags};
    }


    public ControlBinding(int index, int row, int column, int span, byte kind, Action action, int flags) {
        this.index = index;
        this.row = row;
        this.column = column;
        this.span = span;
        this.kind = kind;
        this.action = action;
        this.flags = flags;
    }

    /**
     * Only an array of exactly six ints is copied; any other length leaves every numeric field at
     * 0 and sets only action. kind keeps the low 8 bits, so bind[4] = 200 becomes (byte) -56.
     */
    public ControlBinding(int[] bind, Action action) {
        if (bind.length == 6) {
            this.index = bind[0];
            this.row = bind[1];
            this.column = bind[2];
            this.span = bind[3];
            this.kind = (byte) bind[4];
            this.flags = bind[5];
        }
        this.action = action;
    }


    /**
     * Sets the handler field chosen by trigger to null; codes with no matching field are ignored
     * silently.
     */
    public static void clearHandler(Control control, byte trigger) {
        switch (trigger) {
            case 0:
                control.OnTap = null;
                return;
            case 1:
                control.OnDown = null;
                return;
            case 2:
                control.OnUp = null;
                return;
            case 3:
                control.OnHold = null;
                return;
            case 4:
                control.OnDoubleTap = null;
                return;
            // Code 5 shares the default branch, so it is treated the same as an unknown code.
            case 5:
            default:
                return;
            case 6:
                control.OnChange = null;
                return;
            case 7:
                control.OnDone = null;
                return;
            case 8:
                control.OnFlick = null;
                return;
            case 9:
                control.OnMultiTap = null;
                return;
            case 10:
                control.OnTouchStart = null;
                return;
            case 11:
                control.OnTouchDelta = null;
                return;
            case 12:
                control.OnTouchAbs = null;
                return;
            case 13:
                control.OnTouchEnd = null;
                return;
            case 14:
                control.OnTouchSize = null;
                return;
        }
    }

    /**
     * Assigns action to the field chosen by trigger; passing a null action has the same effect as
     * clearHandler for that code.
     */
    public static void setHandler(Control control, byte trigger, Action action) {
        switch (trigger) {
            case 0:
                control.OnTap = action;
                return;
            case 1:
                control.OnDown = action;
                return;
            case 2:
                control.OnUp = action;
                return;
            case 3:
                control.OnHold = action;
                return;
            case 4:
                control.OnDoubleTap = action;
                return;
            case 5:
            default:
                return;
            case 6:
                control.OnChange = action;
                return;
            case 7:
                control.OnDone = action;
                return;
            case 8:
                control.OnFlick = action;
                return;
            case 9:
                control.OnMultiTap = action;
                return;
            case 10:
                control.OnTouchStart = action;
                return;
            case 11:
                control.OnTouchDelta = action;
                return;
            case 12:
                control.OnTouchAbs = action;
                return;
            case 13:
                control.OnTouchEnd = action;
                return;
            case 14:
                control.OnTouchSize = action;
                return;
        }
    }

    /**
     * Get-or-create: if the chosen field is null, a new Action is created and stored back. Later
     * calls with the same trigger therefore return the same instance, and callers can edit the
     * result in place.
     */
    public static Action getHandler(Control control, byte trigger) {
        // Used only by the default branch (codes 5 and unknown), which returns OnAction as is and
        // may return null.
        Action result = control.OnAction;
        switch (trigger) {
            case 0:
                result = orNew(control.OnTap);
                control.OnTap = result;
                return result;
            case 1:
                result = orNew(control.OnDown);
                control.OnDown = result;
                return result;
            case 2:
                result = orNew(control.OnUp);
                control.OnUp = result;
                return result;
            case 3:
                result = orNew(control.OnHold);
                control.OnHold = result;
                return result;
            case 4:
                result = orNew(control.OnDoubleTap);
                control.OnDoubleTap = result;
                return result;
            case 6:
                result = orNew(control.OnChange);
                control.OnChange = result;
                return result;
            case 7:
                result = orNew(control.OnDone);
                control.OnDone = result;
                return result;
            case 8:
                result = orNew(control.OnFlick);
                control.OnFlick = result;
                return result;
            case 9:
                result = orNew(control.OnMultiTap);
                control.OnMultiTap = result;
                return result;
            case 10:
                result = orNew(control.OnTouchStart);
                control.OnTouchStart = result;
                return result;
            case 11:
                result = orNew(control.OnTouchDelta);
                control.OnTouchDelta = result;
                return result;
            case 12:
                result = orNew(control.OnTouchAbs);
                control.OnTouchAbs = result;
                return result;
            case 13:
                result = orNew(control.OnTouchEnd);
                control.OnTouchEnd = result;
                return result;
            case 14:
                result = orNew(control.OnTouchSize);
                control.OnTouchSize = result;
                return result;
            default:
                return result;
        }
    }

    /**
     * Returns the given action unchanged, or a fresh Action when it is null.
     */
    private static Action orNew(Action action) {
        return action == null ? new Action() : action;
    }

}
