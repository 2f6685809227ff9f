package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorronex.v3.backend.data.Layout;
import com.dorronex.v3.backend.data.Remote;
import com.dorronex.v3.backend.data.RemoteList;
import com.dorronex.v3.backend.data.Remotes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemotesCacheTest
{
	@Test
	public void returnsWhatItStoredForHostAndLayoutAndNothingForAnother()
	{
		Remotes remotes = new Remotes();
		remotes.Hash = 5;
		remotes.Remotes = new RemoteList();
		remotes.Remotes.add(new Remote("Keyboard"));
		Layout layout = new Layout();
		layout.ID = "Core.Keyboard";
		layout.Hash = 9;

		RemotesCache cache = new RemotesCache(RuntimeEnvironment.getApplication());
		cache.putRemotes("tcp|pc:9512", remotes);
		cache.putLayout("Core.Keyboard", layout);

		// a new cache reads the files back
		RemotesCache fresh = new RemotesCache(RuntimeEnvironment.getApplication());
		assertEquals("Keyboard", fresh.getRemotes("tcp|pc:9512").Remotes.get(0).Name);
		assertEquals(Integer.valueOf(9), fresh.getLayout("Core.Keyboard").Hash);
		assertNull(fresh.getRemotes("tcp|other:9512"));
		assertNull(fresh.getLayout("Core.Mouse"));
	}
}
