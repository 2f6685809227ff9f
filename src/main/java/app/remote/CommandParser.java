/*
 * Turns a typed phrase into a list of Command objects by repeatedly consuming a remote name, an
 * action of the current remote or a keyword from the front of the input. parse drives the loop,
 * and parseRemote tries each kind of match in turn. Each matcher trims what it consumed from the
 * shared input field. Matching checks normalised names as prefixes of the input and takes the
 * longest name. Neither commands nor remoteName is cleared between calls, so a second parse adds
 * to the first result.
 */
package app.remote;

import android.content.Context;

import app.session.RemoteSession;

import com.dorronex.v3.backend.data.Action;
import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remote;

import java.util.ArrayList;

public class CommandParser {
	String remoteName;
	String originalInput;
	String input;
	String message;
	String help;

	Context context;
	RemoteSession remoteStore;
	ArrayList commands;
	int status;

	public CommandParser(Context context, RemoteSession remoteStore, String remoteName) {
		this.context = context;
		this.remoteStore = remoteStore;
		this.remoteName = remoteName;
		this.commands = new ArrayList();
		this.status = 0;
	}

	/**
	 * Keeps letters and digits, folds runs of other characters into one space and lowercases the
	 * result. For example, "Vol Up!!" gives "vol up". Only names are normalised, never the input,
	 * so a user must type a space where a name has punctuation.
	 */
	private String normalize(String input) {
		String output = "";
		char lastChar = ' ';
		for (char c : input.toCharArray())
			if (Character.isLetterOrDigit(c)) {
				lastChar = c;
				output += c;
			} else {
				if (lastChar == ' ') {
					if (c != '_') continue;
					output += " ";
					lastChar = ' ';
				} else {
					output += " ";
					lastChar = ' ';
				}
			}
		return output.toLowerCase().trim();
	}

	private Command parseAction() throws Exception {
		Layout remote = this.remoteStore.getLayout(this.remoteName);
		if (this.remoteName == null) throw new Exception("You must specify a remote name first.");
		if (remote == null) throw new Exception("The selected remote has not been downloaded yet. Please open the remote once to cache it.");
		if ((remote.Actions == null) || (remote.Actions.size() == 0)) throw new Exception("The selected remote does not have any actions.");

		String name = "";
		
		// The longest matching name wins: with "Play" and "Play Pause", the input "play pause x"
		// picks "Play Pause" and leaves "x".
		for (Action action : remote.Actions)
			if ((this.input.startsWith(normalize(action.Name))) && (action.Name.length() > name.length())) {
				name = action.Name;
			}

		if (name.length() > 0) {
			this.input = this.input.substring(normalize(name).length()).trim();
			return new Command(this.remoteName, name);
		}

		// No action matched, so help lists every action of the remote for the caller to show.
		this.help = (this.remoteName + ":");
		for (Action action : remote.Actions) this.help = (this.help + "\n  " + action.Name);
		return null;
	}

	private Command parseKeyword() {
		String[] argumentKeywords = { "type", "send" };
		String[] plainKeywords = { "enter", "mouse", "keyboard", "remotes" };
		// "type" and "send" take all the remaining input as their argument, so "type hello world"
		// gives ("type", "hello world") and ends parsing.
		for (String keyword : argumentKeywords) if (this.input.startsWith(keyword)) {
				String value = this.input.substring(keyword.length()).trim();
				this.input = "";
				return new Command(keyword, value);
			}
		for (String keyword : plainKeywords) if (this.input.startsWith(keyword)) {
				this.input = this.input.substring(keyword.length()).trim();
				return new Command(keyword);
			}

		return null;
	}

	/**
	 * An exception from parseRemoteName is not caught here, so when no remotes are available even
	 * keywords fail. Errors from parseAction are rethrown only if no keyword matches either.
	 */
	private boolean parseRemote() throws Exception {
		String name = parseRemoteName();
		if (name != null) {
			this.remoteName = name;
			if (this.input.length() == 0) {
				this.commands.add(new Command("remote", this.remoteName));
				return true;
			}

		}
		Command action;
		try {
			action = parseAction();
		} catch (Exception e) {
			Command keyword = parseKeyword();
			if (keyword == null) throw e;
			this.commands.add(keyword);
			return true;
		}
		if (action != null) {
			this.commands.add(action);
			return true;
		}
		Command keyword = parseKeyword();
		if (keyword != null) {
			this.commands.add(keyword);
			return true;
		}
		return false;
	}

	/**
	 * Optionally strips a leading author name, then matches by Name or FriendlyName and returns
	 * the remote's ID, not its name. input changes only on a match, so an author with no remote
	 * after it leaves the input unchanged.
	 */
	private String parseRemoteName() throws Exception {
		String remote = this.input;
		ArrayList remotes = this.remoteStore.getRemotes();
		if (remotes == null) throw new Exception("No remotes have been downloaded yet. Please connect to a server to download available remotes.");
		if (remotes.size() == 0) throw new Exception("No remotes are available on the server.");

		String authorName = "";
		for (Remote myRemote : (ArrayList<Remote>) remotes) {
			if ((!remote.startsWith(normalize(myRemote.Author)))
					|| (myRemote.Author.length() <= authorName.length()))
				continue;
			authorName = myRemote.Author;
		}
		if (authorName.length() > 0) {
			remote = remote.substring(normalize(authorName).length()).trim();
		}

		String name = "";
		String id = "";
		for (Remote myRemote : (ArrayList<Remote>) remotes) {
			if ((remote.startsWith(normalize(myRemote.Name)))
					&& (myRemote.Name.length() > name.length())) {
				name = myRemote.Name;
				id = myRemote.ID;
				if (authorName.length() == 0) {
					authorName = myRemote.Author;
				}
			} else {
				if ((myRemote.FriendlyName == null)
						|| (!remote.startsWith(normalize(myRemote.FriendlyName)))
						|| (myRemote.FriendlyName.length() <= name.length()))
					continue;
				name = myRemote.FriendlyName;
				id = myRemote.ID;
				if (authorName.length() == 0) {
					authorName = myRemote.Author;
				}
			}
		}
		if (name.length() > 0) {
			remote = remote.substring(normalize(name).length()).trim();
		}
		if (name.length() > 0) {
			this.input = remote;
			return id;
		}
		return null;
	}

	public ArrayList getCommands() {
		return this.commands;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public String getOriginalInput() {
		return this.originalInput;
	}

	public String getHelp() {
		return this.help;
	}

	/**
	 * Status 2 means all input was consumed, 1 some, 0 none. With remote "tv" having action
	 * "power", the input "tv power xyz" leaves "xyz", sets "Unknown: xyz" and returns 1.
	 */
	public int parse(String input) {
		this.input = input.toLowerCase();
		this.originalInput = input.toLowerCase();
		while (this.input.length() > 0) {
			try {
				if (parseRemote()) continue;
				this.message = ("Unknown: " + this.input);
				break;
			} catch (Exception e) {
				this.message = e.getMessage();
			}
			// Reached after a caught exception, so parsing stops at the first error; only a
			// successful match continues the loop.
			break;
		}
		if (this.input.length() == 0)
			this.status = 2;
		else if (this.input.length() < this.originalInput.length())
			this.status = 1;
		else {
			this.status = 0;
		}
		return this.status;
	}

	/**
	 * For actions, type holds the remote ID and argument holds the action name; the one-argument
	 * constructor leaves argument null.
	 */
	public class Command {
		public String type;
		public String argument;

		public Command(String type, String argument) {
			this.type = type;
			this.argument = argument;
		}

		public Command(String type) {
			this.type = type;
		}
	}
}
