/*
 * Downloads url with OkHttp into a new file in the app's download cache and returns the file that
 * FileUtils.copyToFile gives back. execute() blocks, so load must run off the main thread.
 */
package com.solrafen.norranex.asynctask;

import android.webkit.MimeTypeMap;

import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/** Downloads a URL (blocking) into the app's download cache, where the offline PDF viewer finds it too. */
public class FileLoader
{
	private final String url;

	public FileLoader(String url)
	{
		this.url = url;
	}

	public File load() throws IOException
	{
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		// getFileExtensionFromUrl can return an empty string, for example for a URL without a dot
		// in its last path part; that case passes null instead of an empty extension.
		File file = InternalStorageProvider.getInstance().getAppStorage().downloads()
				.newCachedFile(url, StringUtils.isEmpty(extension) ? null : extension, 2);

		Request request = new Request.Builder().get().url(url).build();
		try (Response response = HttpClientFactory.createHttpClient().newCall(request).execute())
		{
			// A status outside 2xx becomes an IOException whose message is the code and reason,
			// for example "404 Not Found"; try-with-resources closes the response in both paths.
			if (!response.isSuccessful())
			{
				throw new IOException(response.code() + " " + response.message());
			}
			return FileUtils.copyToFile(response.body().byteStream(), file);
		}
	}
}
