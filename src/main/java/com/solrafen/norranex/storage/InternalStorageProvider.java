package com.solrafen.norranex.storage;

import com.solrafen.norranex.NorranexApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Files the app keeps on the device: downloads live in the app's cache folder. */
public class InternalStorageProvider
{
	private static final InternalStorageProvider INSTANCE = new InternalStorageProvider();

	public static InternalStorageProvider getInstance()
	{
		return INSTANCE;
	}

	public AppStorage getAppStorage()
	{
		// This is the cache folder, so the system may delete downloads when space runs low.
		return new AppStorage(NorranexApplication.getInstance().getCacheDir());
	}

	public static class AppStorage
	{
		private final File root;

		AppStorage(File root)
		{
			this.root = root;
		}

		public Downloads downloads()
		{
			return new Downloads(new File(root, "downloads"));
		}
	}

	public static class Downloads
	{
		private final File folder;

		Downloads(File folder)
		{
			this.folder = folder;
		}

		/** The cache entry of a URL (or other key); the file or folder is not created. */
		public File newCachedFile(String key)
		{
			return newCachedFile(key, null, 0);
		}

		/**
		 * The cache entry of a key with a file extension, placed {@code levels} sub-folders deep (each named by the
		 * next two characters of the key's hash) so that big caches keep folders small.
		 */
		public File newCachedFile(String key, String extension, int levels)
		{
			// A name-based UUID, so the same key always gives the same 32 hex-character name.
			String name = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
			File parent = folder;
			// Each level uses the next two characters of the name, so levels must be 0 to 16. For
			// example, with levels 2 a name starting "abcd" goes under downloads/ab/cd.
			for (int i = 0; i < levels; i++)
			{
				parent = new File(parent, name.substring(2 * i, 2 * i + 2));
			}
			// Creates the parent folders, even with levels 0; the file itself is not created.
			parent.mkdirs();
			return new File(parent, extension == null ? name : name + "." + extension);
		}
	}
}
