/*
 * Resolves the app's storage folders (data, watermarks, thumbnails, logs, a cache folder with an
 * Export subfolder) and provides file helpers around them: bitmap saving, chunked copies with
 * progress, moves, size measuring, cache wiping, and reading of text, URIs and assets. Most folder
 * getters build their path from the application context and create the folder on first use, adding
 * a .nomedia marker so media scanners skip it. A small JSON settings file kept three folders above
 * the Data folder holds offer and trial values. Its synchronized accessors read the whole file,
 * change one entry and write it back. Cache cleanup reports its outcome through a local broadcast.
 */
package company.km.syncdji.android.dji_service.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import company.km.syncdji.android.ISync4DjiContext;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.dji_module.helpers.Functions;
import company.km.syncdji.android.dji_service.PermissionsUtil;
import company.km.syncdji.android.dji_service.blobs.IBlobOperation;
import company.km.syncdji.android.dji_service.blobs.timelapse.BlobDataHyperLapse;
import company.km.syncdji.android.dji_service.extensions.ActionProgressStamp;
import company.km.syncdji.android.help_classes.ContextHelper;
import company.km.syncdji.android.help_classes.My;
import company.km.syncdji.android.help_classes.StringHelper;
import company.km.syncdji.android.help_classes.serialization.JsonEntry;
import company.km.syncdji.android.log.LogWriter;
import company.km.syncdji.android.preference.AppPreferences;
import company.km.syncdji.android.preference.TrialRange;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageUtil
{
	/**
	 * Largest byte count asked of one transferFrom call in doCopyFile; it also sets how often
	 * progress is reported, e.g. a 20 MB file gives calls at 8, 16 and 20 MB.
	 */
	private static final long FILE_COPY_BUFFER_SIZE = 8L * 1024 * 1024;
	/**
	 * Appended to the hash in hyperlapseIdentifier, so the identifier doubles as a video file
	 * name.
	 */
	public static final String HYPERLAPSE_VIDEO_EXTENSION = ".mp4";

	private StorageUtil()
	{
	}

	public static File getTempDir(ISync4DjiContext syncContext)
	{
		return getTempDir(syncContext.getApplicationContext());
	}

	/**
	 * Uses the external cache folder, so everything under it, including the Export subfolder, is
	 * what getCacheSize measures and resetCache wipes. No context is passed on, so a .nomedia
	 * marker is always added when the folder is created.
	 */
	private static File getTempDir(Context context)
	{
		File filesDir = context.getApplicationContext().getExternalCacheDir();
		createDirWithNoMedia(filesDir, null);
		return filesDir;
	}

	public static File getExportDir(ISync4DjiContext syncContext)
	{
		return getExportDir(syncContext.getApplicationContext());
	}

    public static File getExportDir(Context context)
    {
	    // Export lives inside the cache folder, so a cache reset also deletes exported files.
	    File filesDir = new File(getTempDir(context.getApplicationContext()), "Export");
	    createDirWithNoMedia(filesDir, null);
        return filesDir;
    }

	public static File getExportFile(ISync4DjiContext syncContext, IBlobOperation operation)
	{
		return getExportFile(syncContext.getApplicationContext(), operation);
	}

	/**
	 * Equal hyperlapse settings serialize to equal JSON and so give the same name, letting a
	 * caller find an already rendered video by recomputing it.
	 */
	public static String hyperlapseIdentifier(BlobDataHyperLapse data)
	{
		String json = GsonUtil.toJson(data, new TypeToken<BlobDataHyperLapse>()
		{
		}.getType());
		return AppPreferences.dataHash(json) + HYPERLAPSE_VIDEO_EXTENSION;
	}

	/**
	 * Groups exports per blob: the subfolder is the base name of the blob id, with path and
	 * extension removed (e.g. "media/clip01.mp4" gives "clip01"). The file inside is named by the
	 * operation itself. Only one mkdir is needed because getExportDir has already created the
	 * parent. A failure here is only logged, so the returned path may point into a missing folder.
	 */
	public static File getExportFile(Context context, IBlobOperation operation)
	{
		File exportDir = getExportDir(context);
		String blobId = FilenameUtils.getBaseName(operation.getBlob().getId());
		File dir = new File(exportDir, blobId);
		try
		{
			if (!dir.exists())
				dir.mkdir();
		}
		catch (Exception ex)
		{
			LogWriter.e(ex, "Failed create file export dir");
		}
		return new File(dir, operation.getExportName());
	}

	public static boolean isExportFileExist(Context context, IBlobOperation operation)
	{
		return getExportFile(context, operation).exists();
	}

	/**
	 * Unlike the getters, this adds a missing .nomedia marker even to folders that already exist.
	 * Only the data and export folders get the context, so only they skip the marker on
	 * Amazon-market devices; the other three always get one.
	 */
	public static void validateDirectories(Context context)
	{
		validateDirWithNoMedia(getWatermarksDir(context), null);
		validateDirWithNoMedia(getDataDir(context), context);
		validateDirWithNoMedia(getExportDir(context), context);
		validateDirWithNoMedia(getTempDir(context), null);
		validateDirWithNoMedia(getThumbDir(context), null);
	}

	public static File getDataDir(ISync4DjiContext syncContext)
	{
		return getDataDir(syncContext.getApplicationContext());
	}

	public static File getDataDir(Context context)
	{
		File filesDir = context.getApplicationContext().getExternalFilesDir("Data");
		createDirWithNoMedia(filesDir, context);
		return filesDir;
	}

	public static File getWatermarksDir(ISync4DjiContext syncContext)
	{
		return getWatermarksDir(syncContext.getApplicationContext());
	}

	public static File getWatermarksDir(Context context)
	{
		File filesDir = context.getApplicationContext().getExternalFilesDir("Watermarks");
		createDirWithNoMedia(filesDir, null);
		return filesDir;
	}

	/**
	 * The marker is written only when the folder is newly made; an existing folder is left as it
	 * is. A null context means the marker is always written. Any exception, such as a null folder,
	 * yields false rather than propagating.
	 */
	private static boolean createDirWithNoMedia(File filesDir, Context context)
	{
		try
		{
			if (!filesDir.exists())
			{
				filesDir.mkdir();
				// Amazon builds keep their media visible
				if (context == null || !My.Device.isAmazonMarket(context))
				{
					File nomediaFile = new File(filesDir, ".nomedia");
					nomediaFile.createNewFile();
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Same rules as createDirWithNoMedia, except the marker is checked and created even when the
	 * folder already exists. This is what restores the marker after resetCache empties the folder.
	 */
	private static boolean validateDirWithNoMedia(File filesDir, Context context)
	{
		try
		{
			if (!filesDir.exists())
			{
				filesDir.mkdir();
			}
			if (context == null || !My.Device.isAmazonMarket(context))
            {
	            File nomediaFile = new File(filesDir, ".nomedia");
	            if (!nomediaFile.exists())
	                nomediaFile.createNewFile();    
            }
			
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static File getWatermarksFile(ISync4DjiContext syncContext, String identifier)
	{
		return getWatermarksFile(syncContext.getApplicationContext(), identifier);
	}

	/**
	 * Returns null for an empty identifier instead of a path that would name the folder itself.
	 */
	public static File getWatermarksFile(Context context, String identifier)
	{
		if (StringHelper.isEmpty(identifier))
			return null;
		return new File(getWatermarksDir(context), identifier);
	}

	public static File getDataFile(ISync4DjiContext syncContext, String identifier)
	{
		return new File(getDataDir(syncContext), identifier);
	}

	public static File getDataFile(Context context, String identifier)
	{
		return new File(getDataDir(context), identifier);
	}

	/**
	 * Null when the identifier is null or no such file exists, so callers can test for a cached
	 * data file in one step.
	 */
	public static File getDataFileIfExists(ISync4DjiContext syncContext, String identifier)
	{
		if (identifier == null)
			return null;
		File file = new File(getDataDir(syncContext), identifier);
		return file.exists() ? file : null;
	}

	public static File getLogDir(ISync4DjiContext syncContext)
	{
		// Returned without creating the folder or a .nomedia marker, unlike the other getters.
		return syncContext.getApplicationContext().getExternalFilesDir("Logs");
	}

	public static File getLogDir(Context ctx)
	{
		return ctx.getApplicationContext().getExternalFilesDir("Logs");
	}

	public static File getDjiCacheDir(ISync4DjiContext syncContext)
	{
		// Only builds a path under the external storage root; nothing is created or checked.
		File sdCard = Environment.getExternalStorageDirectory();
		String packageName = syncContext.getApplicationContext().getPackageName();
		return new File(sdCard, "DJI/" + packageName + "/CACHE_IMAGE");
	}

	public static File getThumbDir(ISync4DjiContext syncContext)
	{
		return getThumbDir(syncContext.getApplicationContext());
	}

	public static File getThumbDir(Context context)
	{
		// Goes through createDirWithNoMedia with the context, so on Amazon-market devices a newly
		// made thumbnail folder gets no .nomedia marker.
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		createDirWithNoMedia(file, context);
		return file;
	}

    public static Uri uriFromFile(Context context, File file){
        // The authority is the package name plus ".fileprovider" and has to match the provider
        // declared for this app. FileProvider rejects files outside the paths configured for it.
        return FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
    }
    
	public static File getThumbFileIfExists(ISync4DjiContext syncContext, String identifier)
	{
		if (identifier == null)
			return null;
		File file = new File(getThumbDir(syncContext), identifier);
		return file.exists() ? file : null;
	}

	public static File getThumbFile(ISync4DjiContext syncContext, String identifier)
	{
		return new File(getThumbDir(syncContext), identifier);
	}

	public static File saveThumb(ISync4DjiContext syncContext, String identifier, Bitmap bitmap)
	{
		File file = getThumbFile(syncContext, identifier);
		return saveFile(file, bitmap);
	}

	public static File saveFile(File file, Bitmap bitmap)
	{
		return saveFile(file, bitmap, false);
	}

	/**
	 * Writes JPEG at quality 90 and returns the file, or null when the bitmap is null or writing
	 * fails. The bitmap is recycled only after a successful write, so a failed save leaves it
	 * usable. A recycle error is logged but the file is still returned.
	 */
	public static File saveFile(File file, Bitmap bitmap, boolean recycle)
	{
		if (bitmap == null)
			return null;
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			if (recycle)
			{
				try
				{
					bitmap.recycle();
				}
				catch (Exception ex)
				{
					LogWriter.e(ex);
				}
			}
			return file;
		}
		catch (Exception ex)
		{
			LogWriter.e(ex);
			return null;
		}
	}

	public static File saveFilePng(File file, Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality value has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return file;
		}
		catch (Exception ex)
		{
			LogWriter.e(ex);
			return null;
		}
	}

	public static void copyFile(File sourceLocation, File targetLocation, Functions.IAction2<Long, Long> progress) throws IOException
	{
		copyFile(sourceLocation, targetLocation, true, progress);
	}

	/**
	 * Validates before any byte is written. The same-path check matters because opening the
	 * destination for output would truncate the source. mkdirs returns false when the folder
	 * already exists, so isDirectory tells that case apart from a real failure. Progress receives
	 * (total size, bytes copied so far).
	 */
	public static void copyFile(File sourceLocation, File targetLocation, boolean preserveFileDate, Functions.IAction2<Long, Long> progress) throws IOException
	{

		checkFileRequirements(sourceLocation, targetLocation);

		if (sourceLocation.isDirectory())
			throw new IOException("Source '" + sourceLocation + "' exists but is a directory");

		if (sourceLocation.getCanonicalPath().equals(targetLocation.getCanonicalPath()))
			throw new IOException("Source '" + sourceLocation + "' and destination '" + targetLocation + "' are the same");

		File parentFile = targetLocation.getParentFile();
		if (parentFile != null)
		{
			if (!parentFile.mkdirs() && !parentFile.isDirectory())
			{
				throw new IOException("Destination '" + parentFile + "' directory cannot be created");
			}
		}

		if (targetLocation.exists() && !targetLocation.canWrite())
			throw new IOException("Destination '" + targetLocation + "' exists but is read-only");

		doCopyFile(sourceLocation, targetLocation, preserveFileDate, progress);
	}

	public static void copyFile(File sourceLocation, File targetLocation, Functions.IAction3<Long, Long, Long> progress) throws IOException
	{
		copyFile(sourceLocation, targetLocation, true, progress);
	}

	/**
	 * Same checks as the two-value overload; the progress callback here also receives a transfer
	 * rate as a third value.
	 */
	public static void copyFile(File sourceLocation, File targetLocation, boolean preserveFileDate, Functions.IAction3<Long, Long, Long> progress) throws IOException
	{

		checkFileRequirements(sourceLocation, targetLocation);

		if (sourceLocation.isDirectory())
			throw new IOException("Source '" + sourceLocation + "' exists but is a directory");

		if (sourceLocation.getCanonicalPath().equals(targetLocation.getCanonicalPath()))
			throw new IOException("Source '" + sourceLocation + "' and destination '" + targetLocation + "' are the same");

		File parentFile = targetLocation.getParentFile();
		if (parentFile != null)
		{
			if (!parentFile.mkdirs() && !parentFile.isDirectory())
			{
				throw new IOException("Destination '" + parentFile + "' directory cannot be created");
			}
		}

		if (targetLocation.exists() && !targetLocation.canWrite())
			throw new IOException("Destination '" + targetLocation + "' exists but is read-only");

		doCopyFile(sourceLocation, targetLocation, preserveFileDate, progress);
	}

	/**
	 * Raises NullPointerException for null arguments and FileNotFoundException for a missing
	 * source, before any other check runs.
	 */
	private static void checkFileRequirements(File src, File dest) throws FileNotFoundException
	{
		if (src == null)
			throw new NullPointerException("Source must not be null");
		if (dest == null)
			throw new NullPointerException("Destination must not be null");
		if (!src.exists())
			throw new FileNotFoundException("Source '" + src + "' does not exist");
	}

	private static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate, Functions.IAction2<Long, Long> progress) throws IOException
	{
		if (destFile.exists() && destFile.isDirectory())
			throw new IOException("Destination '" + destFile + "' exists but is a directory");

		try (
				FileInputStream fis = new FileInputStream(srcFile);
				FileChannel input = fis.getChannel();
				FileOutputStream fos = new FileOutputStream(destFile);
				FileChannel output = fos.getChannel();
		)
		{
			// The size is read once from the source channel, so bytes appended to the source
			// during the copy are not included.
			long size = input.size();
			long pos = 0;
			long count;
			while (pos < size)
			{
				count = size - pos > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE : size - pos;
				long n = output.transferFrom(input, pos, count);
				// transferFrom returning 0 ends the loop early; the length comparison after the
				// streams close then throws for the incomplete copy.
				if (n == 0)
					break;
				pos += n;
				// Called once per chunk after pos advances, so the last call always has pos equal
				// to size when the copy completes.
				progress.run(size, pos);
			}
		}

		// Lengths are compared only after the try block has closed both channels, so the
		// destination length reflects everything written.
		long srcLen = srcFile.length();
		long dstLen = destFile.length();
		if (srcLen != dstLen)
			throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "' Expected length: " + srcLen + " Actual: " + dstLen);
		if (preserveFileDate)
			destFile.setLastModified(srcFile.lastModified());
	}

	private static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate, Functions.IAction3<Long, Long, Long> progress) throws IOException
	{
		if (destFile.exists() && destFile.isDirectory())
			throw new IOException("Destination '" + destFile + "' exists but is a directory");

		try (
				FileInputStream fis = new FileInputStream(srcFile);
				FileChannel input = fis.getChannel();
				FileOutputStream fos = new FileOutputStream(destFile);
				FileChannel output = fos.getChannel();
		)
		{
			long size = input.size();
			long pos = 0;
			long count;
			// The start time is taken once before the loop, so the rate passed on is derived from
			// the total bytes copied since the start, not from the last chunk.
			long ntime = System.nanoTime();
			while (pos < size)
			{
				count = size - pos > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE : size - pos;
				long n = output.transferFrom(input, pos, count);
				if (n == 0)
					break;
				pos += n;
				progress.run(size, pos, ActionProgressStamp.rate(ntime, pos));
			}
		}

		long srcLen = srcFile.length();
		long dstLen = destFile.length();
		if (srcLen != dstLen)
			throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "' Expected length: " + srcLen + " Actual: " + dstLen);
		if (preserveFileDate)
			destFile.setLastModified(srcFile.lastModified());
	}

	/**
	 * Returns false instead of throwing when the move fails; commons-io also refuses to move onto
	 * an existing destination.
	 */
	public static boolean moveFile(File file, File targetFile)
	{
		try
		{
			FileUtils.moveFile(file, targetFile);
			return true;
		}
		catch (Exception ex)
		{
			LogWriter.e(ex);
			return false;
		}
	}

    public static long getCacheSize(ISync4DjiContext syncContext) {
        File cacheDir = getTempDir(syncContext);
        return sizeOf(cacheDir);
    }

    /**
     * On API 26 and up it first tries a tree walk, then commons-io, and falls back to the manual
     * recursion below only if both throw. The recursion calls this method again for each
     * subfolder, so each level retries the faster paths. A null root throws
     * IllegalArgumentException. A missing root yields 0.
     */
    private static long sizeOf(File root) {

	    if(root == null)
		    throw new IllegalArgumentException();

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	    {
		    try
		    {
			    Path folder = root.toPath();
			    return sizeOf(folder);
		    }
		    catch (Exception e)
		    {
			    LogWriter.e(e);
				try
				{
					return FileUtils.sizeOfAsBigInteger(root).longValue();
				}
				catch (Exception ex)
				{
					LogWriter.e(ex);
				}
		    }
	    }

        long length = 0L;
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            // listFiles returns null for an unreadable folder; such a folder counts as 0 bytes.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    long fileSize = file.isFile()
                            ? file.length()
                            : sizeOf(file);
                    length += fileSize;
                }
            }
        }
        else if(root.isFile())
        {
	        length += root.length();
        }
        return  length;
    }

    /**
     * Either commons-io cleans the folder or, when that throws or the API is below 26, the manual
     * recursion does. The manual path reports false if any entry remained. The folder and its
     * .nomedia marker are then recreated, because cleaning removes the marker too. Listeners
     * receive the outcome in the boolean extra "Result", which is also returned.
     */
    public static boolean resetCache(ISync4DjiContext syncContext)
	{
		File dir = getTempDir(syncContext);
		boolean deleted = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			try
			{
				FileUtils.cleanDirectory(dir);
				deleted = true;
			}
			catch (Exception e)
			{
				LogWriter.e(e);
			}
		}
		if(!deleted)
		{
			try
			{
				File[] files = dir.listFiles();
				deleted = cleanDirectory(files);
			}
			catch (Exception e)
			{
				LogWriter.e(e);
			}
		}

		validateDirWithNoMedia(dir, syncContext.getApplicationContext());
		Intent intent = new Intent(BROADCAST_RESET_CACHE);
		intent.putExtra("Result", deleted);
		LocalBroadcastManager.getInstance(syncContext.getApplicationContext()).sendBroadcast(intent);
		return deleted;
	}

	/**
	 * Sizes below 1 MB are shown in KB, e.g. 1536 gives "1.50 KB" and 512 gives "0.50 KB". 5242880
	 * gives "5.00 MB". Values of 1024 GB or more return an empty string. DecimalFormat uses the
	 * default locale, so the decimal separator may be a comma.
	 */
	public static String getSizeString(long sizeOf)
	{
		DecimalFormat format = new DecimalFormat("0.00");
		
		long multiplier = 1024;
		long mb = multiplier * multiplier;
		long gb = mb * multiplier;
		String suffix = "KB";
		float value = sizeOf;
		if(value < mb)
		{
			value = sizeOf / 1024f;
			suffix = "KB";
		}
		else if(value < gb)
		{
			value = sizeOf / ((float)1024 * 1024);
			suffix = "MB";
		}else if (value < gb * 1024)
		{
			value = sizeOf / ((float)1024 * 1024 * 1024);
			suffix = "GB";
		}else
		{
			return "";
		}
		
		return format.format(value) + " " + suffix;
	}

	/**
	 * Adds the size from each file's attributes; folders themselves add nothing. Because every
	 * visitor callback returns CONTINUE and throws nothing, the walk goes on past unreadable
	 * entries. The catch block is treated as unreachable.
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	private static long sizeOf(Path path) {

		final AtomicLong size = new AtomicLong(0);

		try {
			Files.walkFileTree(path, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
				{

					size.addAndGet(attrs.size());
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc)
				{
					// Skip files that can't be read
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc)
				{
					// Ignore errors traversing a folder
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e)
		{
			throw new AssertionError("walkFileTree will not throw IOException if the FileVisitor does not");
		}

		return size.get();
	}

	/**
	 * Deletes depth first: a folder is deleted only after all its children were, because
	 * File.delete cannot remove a non-empty folder. A failure does not stop the loop; it only
	 * makes the result false. A null or empty array counts as success.
	 */
	private static boolean cleanDirectory(@Nullable File[] files)
	{
		boolean deletedAll = true;
		if (files == null || files.length == 0)
			return deletedAll;
		for (File f : files)
		{
			if (f.isDirectory())
			{
				File[] subFiles = f.listFiles();
				if(cleanDirectory(subFiles))
				{
					if(!f.delete())
						deletedAll = false;
				}
				else
					deletedAll = false;
			}
			else if (f.isFile())
			{
				if(!f.delete())
					deletedAll = false;
			}
		}
		return deletedAll;
	}

	/**
	 * Action of the local broadcast sent by resetCache.
	 */
	public static final String BROADCAST_RESET_CACHE = "BROADCAST_S4D_RESET_CACHE";
	/**
	 * JSON view of the shared settings file; each value is stored under a short key constant.
	 * Missing entries read as 0 for the offer start and -1 for the trial start and duration.
	 */
	private static class AppSettings extends JsonEntry
	{
		private static final String APP_IS_USED = "ast";
		private static final String TRIAL_START = "ts";
		private static final String TRIAL_DURATION = "td";

		AppSettings(String json) throws JSONException
		{
			super(json);
		}

		public AppSettings(JSONObject jsonObject)
		{
			super(jsonObject);
		}

		public AppSettings()
		{

		}

		long getOfferStartTime()
		{
			return optLong(APP_IS_USED, 0);
		}

		void setOfferStartTime(long value)
		{
			put(APP_IS_USED, value);
		}

		/**
		 * Both trial values are written together, so a range read back never mixes old and new
		 * values.
		 */
		void setTrailPeriod(long start, long duration)
		{
			put(TRIAL_START, start);
			put(TRIAL_DURATION, duration);
		}

		long getTrialStart()
		{
			return optLong(TRIAL_START, -1);
		}

		long getTrialDuration()
		{
			return optLong(TRIAL_DURATION, -1);
		}
	}

    /**
     * Every failed precondition or parse error yields 0, the same as an unset value, so callers
     * cannot tell "never set" from "unreadable".
     */
    public static synchronized long getPropertyAppIsUsed(Context ctx)
    {
        if (!PermissionsUtil.hasStoragePermission(ctx))
            return 0;
        if (!isExternalStorageReadable())
        {
            return 0;
        }
        File file = getSettings(ctx);
        if (file == null)
            return 0;

        String json = readTextFile(file);
        if (StringHelper.isEmpty(json))
            return 0;
        try
        {
            AppSettings appSettings = new AppSettings(json);
            return appSettings.getOfferStartTime();
        }
        catch (Exception ex)
        {
	        LogWriter.e(ex);
            return 0;
        }
    }

    /**
     * Reads the current JSON first so the trial entries survive when only the offer time changes.
     * After writing, it signals the application's backup manager that data changed.
     */
    public static synchronized void setPropertyAppIsUsed(Context ctx, long value)
    {
        if (!PermissionsUtil.hasStoragePermission(ctx))
            return;
        if (!isExternalStorageWritable())
        {
            return;
        }
        File file = getSettings(ctx);
        if (file == null)
            return;

        String text = readTextFile(file);
	    try
	    {
		    AppSettings appSettings = new AppSettings(text);
		    appSettings.setOfferStartTime(value);
		    writeTextFile(file, appSettings.toString());
		    ContextHelper.getApplication().getBackupManager().dataChanged();
	    }
	    catch (Exception ex)
	    {
		    LogWriter.e(ex);
	    }
    }

    /**
     * Same read-change-write order as setPropertyAppIsUsed, but without the backup notification.
     */
    public static synchronized void setTrialPeriod(Context ctx, long start, long duration)
    {
        if (!PermissionsUtil.hasStoragePermission(ctx))
            return;
        if (!isExternalStorageWritable())
        {
            return;
        }
        File file = getSettings(ctx);
        if (file == null)
            return;

        String text = readTextFile(file);
        try
        {
            AppSettings appSettings = new AppSettings(text);
            appSettings.setTrailPeriod(start, duration);
            writeTextFile(file, appSettings.toString());
        }
        catch (Exception ex)
        {
	        LogWriter.e(ex);
        }
    }

    /**
     * Returns null when permission, storage state, file or content is missing. A file without
     * trial entries gives a range of -1 and -1.
     */
    public static synchronized TrialRange getPropertyTrialRange(Context ctx)
    {
        if (!PermissionsUtil.hasStoragePermission(ctx))
            return null;
        if (!isExternalStorageReadable())
        {
            return null;
        }
        File file = getSettings(ctx);
        if (file == null)
            return null;

        String text = readTextFile(file);
        if (StringHelper.isEmpty(text))
            return null;
        try
        {
            AppSettings appSettings = new AppSettings(text);
            TrialRange range = new TrialRange(appSettings.getTrialStart(), appSettings.getTrialDuration());
            return range;
        }
        catch (Exception ex)
        {
	        LogWriter.e(ex);
            return null;
        }
    }

    /**
     * Climbs three parents from the Data folder, which in the usual external files layout leaves
     * the package's own folder. Any null parent on the way makes the result null. The callers
     * treat that as "no settings".
     */
    private static File getSettings(Context context)
    {
        File dataDir = StorageUtil.getDataDir(context).getParentFile();
        if(dataDir != null)
	        dataDir = dataDir.getParentFile();
        if(dataDir != null)
	        dataDir = dataDir.getParentFile();
        if(dataDir != null)
	        dataDir = new File(dataDir, ".syncdji.dat");
        return dataDir;
    }

    
    /**
     * Line breaks are dropped, which is harmless for the single JSON object kept here. Any
     * failure, including a missing file, returns null.
     */
    private static String readTextFile(File file)
    {
        String content = null;
        try (FileInputStream inputStream = new FileInputStream(file))
        {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                sb.append(line);
            }

            content = sb.toString();
        }
        catch (Exception ex)
        {
	        LogWriter.e(ex);
        }

        return content;
    }

    /**
     * Overwrites the whole file; errors are logged, not thrown, so callers get no signal that the
     * write failed.
     */
    private static void writeTextFile(File file, String text)
    {
        try (Writer output = new BufferedWriter(new FileWriter(file)))
        {
            output.write(text);
	        output.flush();
            output.close();
        }
        catch (Exception ex)
        {
	        LogWriter.e(ex);
        }
    }

    /**
     * Only the plain mounted state counts as writable.
     */
    public static boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable()
    {
        // A read-only mount also counts as readable, so the getters may read a file the setters
        // cannot write.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }
    /**
     * setLength can shrink the file or extend it; an extension's contents are unspecified.
     */
    public static void truncate(File file, long size) throws IOException
    {
	    try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
	    {
		    raf.setLength(size);
	    }
    }
    /**
     * True when the whole content was copied.
     */
    public static boolean copyFileFromUri(Context context, Uri uri, File destination)
    {
        // The input stream is opened outside the try-with-resources, so the finally block closes
        // it separately. A failed copy can leave a partly written destination in place.
        InputStream inputStream = null;
        try
        {
            inputStream = context.getContentResolver().openInputStream(uri);
            try (FileOutputStream outputStream = new FileOutputStream(destination))
            {
                IOUtils.copy(inputStream, outputStream);
                return true;
            } catch(Exception e)
            {
                LogWriter.e(e);
            }
        }catch (Exception e)
        {
            LogWriter.e(e);
        } finally
        {
	        if(inputStream != null)
	        {
		        try
		        {
			        inputStream.close();
		        }
		        catch (Exception e)
		        {
			        LogWriter.e(e);
		        }
	        }
        }
        return false;
    }

    /**
     * True when the whole content was copied.
     */
    public static boolean addCustomWatermark(Context context, Uri uri, File destination)
    {
        // Same copy as copyFileFromUri; the caller chooses the destination, normally inside the
        // watermarks folder.
        InputStream inputStream = null;
        try
        {
            inputStream = context.getContentResolver().openInputStream(uri);
            try (FileOutputStream outputStream = new FileOutputStream(destination))
            {
                IOUtils.copy(inputStream, outputStream);
                return true;
            } catch(Exception e)
            {
                LogWriter.e(e);
            }
        }catch (Exception e)
        {
            LogWriter.e(e);
        } finally
        {
	        if(inputStream != null)
	        {
		        try
		        {
			        inputStream.close();
		        }
		        catch (Exception e)
		        {
			        LogWriter.e(e);
		        }
	        }
        }
        return false;
    }

    public static File getExportPath(IBlobOperation operation)
    {
        // Resolves the context through the application helper, so it can be called where no
        // Context is at hand.
        return StorageUtil.getExportFile(ContextHelper.getApplication(), operation);
    }

    private static String getAppInternalStoragePath(Context context)
    {
        // Internal app storage, unlike the external folders used elsewhere in this class.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Creates or overwrites the named file in internal storage; errors propagate to the caller.
     */
    public static void saveDataToFile(Context context, String json, String fileName) throws IOException
    {
        try (FileWriter fileWriter = new FileWriter(new File(getAppInternalStoragePath(context), fileName)))
        {
            fileWriter.write(json);
        }
    }

    /**
     * Returns null when the file is missing or reading fails; line breaks are dropped from the
     * returned text.
     */
    public static String getDataFromFile(Context context, String fileName)
    {
        StringBuilder stringBuilder = new StringBuilder();
        File file = new File(getAppInternalStoragePath(context), fileName);
        if(!file.exists())
            return null;
        try (BufferedReader reader = new BufferedReader( new FileReader(file)))
        {
            String line = reader.readLine();
            while (line != null)
            {
                stringBuilder.append(line);
                line = reader.readLine();
            }
        }catch (Exception e)
        {
            LogWriter.e(e);
            return null;
        }

        return stringBuilder.toString();
    }

    public static String getDataFromAsset(Context context, String fileName)
    {
        // Assets are opened through the context from ContextHelper; any failure, such as a missing
        // asset, returns null.
        try (InputStream is = ContextHelper.getContext().getAssets().open(fileName))
        {
            return streamToString(is);
        }catch (Exception e)
        {
            LogWriter.e(e);
            return null;
        }
    }
    /**
     * Never overwrites: an existing file with the same name in the target folder, or a failed
     * copy, gives null.
     */
    @Nullable
    public static File copyFileToDir(File srcFile, File destDir)
    {
        String fileName = srcFile.getName();
        File file = new File(destDir, fileName);
        if(file.exists())
            return null;
        try
        {
            FileUtils.copyFile(srcFile, file);
        }
        catch (Exception e)
        {
	        return null;
        }
        return file;
    }
    /**
     * Line breaks are dropped, and closing the reader also closes the given stream.
     */
    private static String streamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }


}
