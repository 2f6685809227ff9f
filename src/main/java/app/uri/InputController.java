/*
 * Turns pointer, keyboard, scroll and zoom gestures into input actions sent to one remote through
 * a RemoteSession. Mouse preferences are read once in the constructor, so a change applies only to
 * a controller built afterwards. Move, click, button, scroll and zoom calls go through send, which
 * picks the session method by the fast-mouse preference. Stroke, key press and text always use
 * performAction.
 */
package app.uri;

import android.content.Context;

import app.session.RemoteSession;
import app.util.AppUtil;
import app.util2.Prefs;

import com.dorronex.v3.backend.data.Action;

import java.util.ArrayList;

public class InputController
{
	private RemoteSession remoteClient;
	private String remoteName;
	private String source;
	private final int moveSensitivity;
	private final boolean swapButtons;
	private final int  scrollSensitivity;
	private final boolean useNewProtocol;
	private final boolean zoomEnabled;
	private Context context;

	/**
	 * Constructor
	 * @param context The context the input preferences are read from
	 * @param remoteClient The session the input actions are sent through
	 * @param remoteName The remote the input actions are sent to
	 * @param source The source passed with each action
	 */
	public InputController(Context context, RemoteSession remoteClient, String remoteName, String source)
	{
		this.context = context;
		this.remoteClient = remoteClient;
		this.remoteName = remoteName;
		this.source = source;
		useNewProtocol = Prefs.isMouseFast(context);

		moveSensitivity = Prefs.getMouseSensitivity(context);
		swapButtons = Prefs.isMouseSwitch(context);
		scrollSensitivity = Prefs.getMouseScrollSensitivity(context);
		zoomEnabled = Prefs.isPinchZoomEnabled(context);
	}

    /**
     * One Action instance is reset and refilled by each call instead of allocating a new one, so
     * calls running at the same time would write into the same object.
     */
    private Action action = new Action();

    private void send(Action action)
    {
        if (useNewProtocol)
            remoteClient.performActionInternal(remoteName, action, source, true);
        else
            remoteClient.performAction(remoteName, action, source);
    }

    /**
     * type is a sensitivity level: 7 or 8 doubles the input, 9 or 10 triples it, and any other
     * level leaves it unchanged. The int cast truncates toward zero, so at level 9 an input of 4.6
     * gives 13 and -4.6 gives -13, while at level 1 an input of 0.7 gives 0.
     */
    public int scale(int type, float input)
    {
        float multiple = 1;
        switch (type)
        {
            case 9:
                multiple = 3;
                break;
            case 10:
                multiple = 3;
                break;
            case 8:
                multiple = 2;
                break;
            case 7:
                multiple = 2;
                break;
        }

        return (int) (input * multiple);
    }

	public void sendStroke(ArrayList<String> keyCodes)
	{
        // A fresh Action is built here, with each key uppercased and added under an empty name in
        // list order; a null entry throws.
        Action action = new Action("Stroke", "Core.Input");
        for (String keyCode : keyCodes)
        {
            action = action.put("", keyCode.toUpperCase());
        }

		remoteClient.performAction(remoteName, action, source);
	}

	public void sendKeyPress(String keyCode)
	{
		remoteClient.performAction(remoteName, action.reset()
				.set("Press", "Core.Input")
				.put("KeyCode", keyCode.toUpperCase(), false), source);
	}

	public void sendText(String text)
	{
		remoteClient.performAction(remoteName, action.reset()
				.set("Text", "Core.Input")
				.put("Text", text, false), source);
	}

	public void sendHorizontalScroll(int scrollAmountX)
	{
        int distance = scale(scrollSensitivity, scrollAmountX);

		send(action.reset()
				.set("Horz", "Core.Input")
				.put("H", distance, false));
	}

	public void sendClick()
	{
		// With swapButtons set the primary click sends Right, and sendSecondaryClick always sends
		// the opposite button.
		send(action.reset()
				.set("Click", "Core.Input")
				.put("Button", swapButtons ? "Right" : "Left", false));
	}

	public void sendMouseDown()
	{
		// Press and release both vibrate the device before the button state is sent.
		AppUtil.vibrate(context);

		send(action.reset()
				.set("MouseDown", "Core.Input")
				.put("Button", swapButtons ? "Right" : "Left", false));
	}

	public void sendMouseUp()
	{
		AppUtil.vibrate(context);

		send(action.reset()
				.set("MouseUp", "Core.Input")
				.put("Button", swapButtons ? "Right" : "Left", false));
	}

	public void moveBy(double dx, double dy)
	{
        // Relative moves are scaled by the move sensitivity; moveTo sends its absolute coordinates
        // unchanged.
        int x = scale(this.moveSensitivity, (float) dx);
        int y = scale(this.moveSensitivity, (float) dy);

		send(action.reset()
				.set("MoveBy", "Core.Input")
				.put("X", x, false)
				.put("Y", y));
	}

	public void moveTo(int x, int y, int display)
	{
		send(action.reset()
				.set("MoveTo", "Core.Input")
				.put("X", x, false)
				.put("Y", y)
				.put("Display", display));
	}

	public void sendSecondaryClick()
	{
		send(action.reset()
				.set("Click", "Core.Input")
				.put("Button", swapButtons ? "Left" : "Right", false));
	}

	public void sendVerticalScroll(int scrollAmountY)
	{
        int distance = scale(scrollSensitivity, scrollAmountY);

		send(action.reset()
				.set("Vert", "Core.Input")
				.put("V", distance, false));
	}

	public void zoomIn()
	{
		// Does nothing when pinch zoom is disabled in preferences.
		if (!zoomEnabled) return;
        send(action.reset().set("ZoomIn", "Core.Input"));
	}

	public void zoomOut()
	{
		if (!zoomEnabled) return;
        send(action.reset().set("ZoomOut", "Core.Input"));
	}
}
