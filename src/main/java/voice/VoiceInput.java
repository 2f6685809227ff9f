package voice;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.remote.CommandParser;
import app.session.RemoteSession;
import app.uri.ActionRunner;
import app.uri.InputController;
import app.utils.IntentFactory;

import com.dorronex.v3.backend.data.Action;

import java.util.ArrayList;

/**
 * Voice commands: the platform speech recogniser hears them, CommandParser reads them, and they
 * open remotes, run remote actions or type text on the server.
 */
public abstract class VoiceInput
{
	public static void startListening(Fragment fragment, int requestCode)
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
				.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try
		{
			fragment.startActivityForResult(intent, requestCode);
		}
		catch (Exception e)
		{
			Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs the best match of the recogniser's result; remoteId is the remote shown, if any.
	 */
	public static void handleResult(Activity activity, RemoteSession session, Intent data, String remoteId)
	{
		ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (results == null || results.isEmpty() || session == null)
			return;

		CommandParser parser = new CommandParser(activity, session, remoteId);
		if (parser.parse(results.get(0)) != 2)
			Toast.makeText(activity, parser.getHelp() != null ? parser.getHelp() : parser.getMessage(), Toast.LENGTH_LONG).show();

		InputController input = new InputController(activity, session, remoteId, session.getSource());
		for (CommandParser.Command command : (ArrayList<CommandParser.Command>) parser.getCommands())
		{
			if (command.type.equals("remote"))
				ActionRunner.showRemote(activity, command.argument, true);
			else if (command.type.equals("type") || command.type.equals("send"))
				input.sendText(command.argument);
			else if (command.type.equals("enter"))
				input.sendKeyPress("enter");
			else if (command.type.equals("mouse"))
				ActionRunner.showMouse(activity, true);
			else if (command.type.equals("keyboard"))
				ActionRunner.showKeyboard(activity, true);
			else if (command.type.equals("remotes"))
				activity.startActivity(IntentFactory.fragmentZeroIntent(activity));
			else
				session.performAction(command.type, new Action(command.argument, command.type), session.getSource());
		}
	}
}
