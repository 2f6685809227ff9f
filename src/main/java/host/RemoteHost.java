package host;

import com.dorronex.v3.frontend.views.remote.RemoteFragment;

/**
 * The activity that shows a RemoteFragment.
 */
public interface RemoteHost
{
	void lockOrientation();

	void switchRemote();

	void share();

	void showMouseHelp();

	void onMouseHidden();

	void openRemote(String remoteId);

	void setActiveFragment(RemoteFragment fragment);

	void unregisterFragment();
}
