/*
 * Provides stream, file and URI I/O helpers, storage-permission wrappers and a small HTTP POST
 * client. Most reading paths go through the four-argument getByteArrayFromInputStream, which grows
 * a buffer step by step while reading and can report progress to a callback. The string readers
 * decode the bytes it returns, and getStream chooses URL or file input from the form of the path.
 * Writing to content URIs goes through writeToUri, which opens a truncating file descriptor, gives
 * a FileOutputStream to a FileOutputRunnable and closes both.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.runnables.Function2;
import com.solvelin.appsupport.runnables.Runnable1;
import com.google.gson.Gson;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

public class IS
{

    /**
     * Manifest permission names passed to BaseActivity's permission requests.
     */
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Deserializes JSON from the stream with a new Gson, reading through an InputStreamReader in
     * the platform default charset. Any Throwable, including malformed JSON, yields null, and the
     * stream is not closed.
     */
    public static <T> T getJsonObject(InputStream stream, Class<T> clazz)
    {
        try
        {
            Gson gson = new Gson();
            return gson.fromJson(new InputStreamReader(stream), clazz);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Requests read and write permission together. The runnable runs only when every permission
     * was granted; otherwise a denial toast is shown.
     */
    public static void requestStoragePermissionAndRun(BaseActivity activity, Runnable onPermissionGrantedRunnable)
    {
        final BaseActivity.OnPermissionsGrantedListener onPermissionsGrantedListener = new BaseActivity.OnPermissionsGrantedListener()
        {
            @Override
            public void onPermissionsGranted(boolean allGranted, int[] grantedResults)
            {
                if (allGranted)
                    onPermissionGrantedRunnable.run();
                else
                    activity.toast("Permission denied");
            }
        };
        activity.runWithPermissions(
                new String[]{PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE},
                onPermissionsGrantedListener);
    }

    /**
     * Same flow as above, but for the write permission alone; the next method does the same for
     * read.
     */
    public static void requestWriteStoragePermissionAndRun(BaseActivity activity, Runnable onPermissionGrantedRunnable)
    {
        final BaseActivity.OnPermissionsGrantedListener onPermissionsGrantedListener = new BaseActivity.OnPermissionsGrantedListener()
        {
            @Override
            public void onPermissionsGranted(boolean allGranted, int[] grantedResults)
            {
                if (allGranted)
                    onPermissionGrantedRunnable.run();
                else
                    activity.toast("Permission denied");
            }
        };
        activity.runWithPermission(PERMISSION_WRITE_EXTERNAL_STORAGE, onPermissionsGrantedListener);
    }

    public static void requestReadStoragePermissionAndRun(BaseActivity activity, Runnable onPermissionGrantedRunnable)
    {
        final BaseActivity.OnPermissionsGrantedListener onPermissionsGrantedListener = new BaseActivity.OnPermissionsGrantedListener()
        {
            @Override
            public void onPermissionsGranted(boolean allGranted, int[] grantedResults)
            {
                if (allGranted)
                    onPermissionGrantedRunnable.run();
                else
                    activity.toast("Permission denied");
            }
        };
        activity.runWithPermission(PERMISSION_READ_EXTERNAL_STORAGE, onPermissionsGrantedListener);
    }

    public static File generateFile(String basePath, String fileName)
    {
        return generateFile(new File(basePath), fileName);
    }

    /**
     * Creates the directory and an empty file when they are missing, and returns an existing file
     * as it is, without truncating it. Returns null only when createNewFile throws; the mkdirs
     * result is not checked, so a failure there shows up as that IOException.
     */
    public static File generateFile(File dir, String fileName)
    {
        if (!dir.exists())
            dir.mkdirs();

        File outFile = new File(dir, fileName);
        if(!outFile.exists())
            try
            {
                outFile.createNewFile();

            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }

        return outFile;
    }

    /**
     * Overwrites the file with data encoded in the platform default charset. onSuccess gets the
     * absolute path, and onError gets any Throwable from opening, writing or closing, including
     * one thrown by onSuccess itself.
     */
    public static void exportToFileHavingPermission(File file, String data, Runnable1<String> onSuccess, Runnable1<Throwable> onError)
    {
        try
        {
            FileOutputStream stream = new FileOutputStream(file);

            try
            {
                stream.write(data.getBytes());
            }
            finally
            {
                stream.close();
            }
            onSuccess.run(file.getAbsolutePath());

        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
            onError.run(throwable);
        }
    }

    /**
     * Picks the first unused name among prefix+date+suffix, then prefix+date+" (2)"+suffix, " (3)"
     * and so on, with the date as yyyy-MM-dd. For example, with two such files already present the
     * result ends in " (3)" plus the suffix.
     */
    public static File createNewAutoExportFile(File parent, String prefix, String suffix) throws IOException
    {
        if(!parent.exists())
            parent.mkdirs();

        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        int i = 1;
        File outFile = new File(parent, prefix + dateStr + suffix);
        while (outFile.exists())
        {
            i++;
            outFile = new File(parent, prefix + dateStr + " (" + i + ")" + suffix);
        }
        outFile.createNewFile();

        return outFile;
    }

    /**
     * Reads the whole local file through the growing-buffer reader below.
     */
    public static byte[] getByteArrayFromLocalFile(String path) throws IOException
    {
        File file = new File(path);

        FileInputStream stream = new FileInputStream(file);
        byte[] fileBytes = getByteArrayFromInputStream(stream);
        stream.close();

        return fileBytes;
    }

    public static String getStringFromFile(String path) throws IOException
    {
        return getStringFromFile(path, "UTF-8");
    }

    /**
     * Gets its bytes through getByteArrayFromFile, so path can also be a URL or a file: URI as
     * getStream allows, then decodes them with AR.getString.
     */
    public static String getStringFromFile(String path, String charsetName) throws IOException
    {
        return AR.getString(getByteArrayFromFile(path), charsetName);
    }

    public static byte[] getByteArrayFromFile(String filePath) throws IOException
    {
        return getByteArrayFromFile(filePath, null);
    }

    public static String getStringFromStream(InputStream stream) throws IOException
    {
        return getStringFromStream(stream, "UTF-8");
    }

    public static String getStringFromStream(InputStream stream, String charsetName) throws IOException
    {
        return AR.getString(getByteArrayFromInputStream(stream), charsetName);
    }

    /**
     * The callback receives the buffer and the byte count after each read, and the stream opened
     * by getStream is closed even when reading throws.
     */
    public static byte[] getByteArrayFromFile(String filePath, Function2<Boolean, byte[], Integer> callback) throws IOException
    {
        InputStream is = null;
        try
        {
            is = getStream(filePath);
            return getByteArrayFromInputStream(is, callback);

        }
        finally
        {
            if (is != null)
                is.close();
        }
    }

    public static byte[] getByteArrayFromInputStream(InputStream stream) throws IOException
    {
        return getByteArrayFromInputStream(stream, null);
    }

    /**
     * Opens the URI through the ContentResolver, buffers it and reads it to the end; a null stream
     * throws an Error, not an IOException.
     */
    public static byte[] getByteArrayFromContentUri(Uri uri, Context context,
            Function2<Boolean, byte[], Integer> callback) throws IOException
    {
        InputStream stream = getInputStream(context, uri);
        if(stream == null)
            throw new Error("Can not open stream for reading");

        try
        {
            return getByteArrayFromInputStream(new BufferedInputStream(stream), callback);
        }
        finally
        {
            stream.close();
        }
    }

    public static InputStream getInputStream(final Context context, final Uri uri) throws IOException
    {
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * A length of -1 means read to end of stream, so no premature-EOF exception can occur.
     */
    public static byte[] getByteArrayFromInputStream(InputStream stream, Function2<Boolean, byte[], Integer> callback)
            throws IOException
    {
        return getByteArrayFromInputStream(stream, -1, true, callback);
    }

    public static byte[] getByteArrayFromInputStream(InputStream stream, int length, boolean throwOnPrematureEof)
            throws IOException
    {
        return getByteArrayFromInputStream(stream, length, throwOnPrematureEof, null);
    }

    /**
     * Reads up to length bytes, or to end of stream when length is -1. The buffer starts empty
     * and, each time it is full, grows by its current size plus 1024, capped by the bytes still
     * wanted, giving sizes 1024, 3072, 7168. Reading a 5000-byte stream fills 1024, then 3072,
     * reads 1928 more into the 7168 buffer, and is trimmed to 5000 at EOF. A length of 0 returns
     * an empty array without reading.
     */
    public static byte[] getByteArrayFromInputStream(InputStream stream, int length, boolean throwOnPrematureEof,
            Function2<Boolean, byte[], Integer> callback) throws IOException
    {
        byte[] buffer = new byte[0];
        int bytesRead = 0;
        // Integer.MAX_VALUE doubles as the read-to-end marker, so an explicit length of exactly
        // that value also skips the premature-EOF check.
        if (length == -1)
            length = Integer.MAX_VALUE; // consume all available data

        while (bytesRead < length)
        {
            int chunk;
            if (bytesRead >= buffer.length)
            { // need to read more data
                chunk = Math.min(length - bytesRead, buffer.length + 1024);
                if (buffer.length < bytesRead + chunk) buffer = Arrays.copyOf(buffer, bytesRead + chunk);
            }
            else
                chunk = buffer.length - bytesRead;

            int read = stream.read(buffer, bytesRead, chunk);
            // With a known length and throwOnPrematureEof, a short stream throws EOFException;
            // otherwise the buffer is trimmed to the bytes actually read. When a known length is
            // reached the loop ends untrimmed, but growth is capped by length minus bytesRead, so
            // the buffer then holds exactly length bytes.
            if (read == -1) // end of stream
            {
                if (throwOnPrematureEof && length != Integer.MAX_VALUE)
                {
                    throw new EOFException("Detected premature EOF");
                }
                else
                {
                    if (buffer.length != bytesRead) buffer = Arrays.copyOf(buffer, bytesRead);
                    break;
                }
            }

            bytesRead += read;

            // The callback sees the shared, still-growing buffer, which can be longer than
            // bytesRead, so only its first bytesRead bytes are valid. Returning false stops
            // further callbacks but not the reading.
            if (callback != null)
            {
                if (!callback.run(buffer, bytesRead))
                {
                    // Cancel further callback calls
                    callback = null;
                }
            }
        }
        return buffer;
    }

    public static InputStream getStream(String path) throws IOException
    {
        // Anything with "://" except file: is opened through URL.getContent and cast to
        // InputStream. A file: URL opens the file it names; everything else is a local path.
        if (path.contains("://") && !path.startsWith("file:"))
        {
            final URL url = new URL(path);
            return (InputStream) url.getContent();
        }
        else
        {
            return new FileInputStream(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token, decoded in the platform default charset; empty input gives "". Closing the
     * Scanner also closes the stream passed in.
     */
    public static String convertStreamToString(final InputStream stream)
    {
        Scanner scanner = null;
        try
        {
            scanner = new Scanner(stream).useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
        finally
        {
            if (scanner != null)
                scanner.close();
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; it neither flushes nor closes either stream.
     */
    public static void copyStream(final InputStream in, final OutputStream out) throws IOException
    {
        int c;
        final byte[] bytes = new byte[1024];
        while ((c = in.read(bytes)) != -1)
        {
            out.write(bytes, 0, c);
        }
    }

    /**
     * Ignores null, and any Throwable from close is caught and passed to A.sendDebugEvent, so the
     * method can be called in finally blocks without hiding an earlier exception.
     */
    public static void close(final Closeable toClose)
    {
        try
        {
            if (toClose != null)
                toClose.close();
        }
        catch (final Throwable e)
        {
            A.sendDebugEvent("close() error", "e=" + D.getExceptionInfo(e));
            e.printStackTrace();
        }
    }

    /**
     * Overload for ParcelFileDescriptor with the same null and error handling.
     */
    public static void close(final ParcelFileDescriptor toClose)
    {
        try
        {
            if (toClose != null)
                toClose.close();
        }
        catch (final Throwable e)
        {
            A.sendDebugEvent("close() error", "e=" + D.getExceptionInfo(e));
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content at the URI with the text in the platform default charset. Null content
     * leaves the target empty, because the descriptor is opened with truncation.
     */
    public static void writeToUri(@NonNull final Uri contentUri, @Nullable final CharSequence content, @NonNull final Context context)
            throws IOException
    {
        writeToUri(context, contentUri, new FileOutputRunnable<FileOutputStream>()
        {
            @Override
            public void run(final FileOutputStream stream) throws IOException
            {
                if (content != null)
                    stream.write(content.toString().getBytes());
            }
        });
    }

    public static void writeToUri(@NonNull final Context context, @NonNull final Uri contentUri, final FileOutputRunnable<FileOutputStream> runnable)
            throws IOException
    {
        if (contentUri == null)
            throw new RuntimeException("Invalid contentUri=" + contentUri);
        ParcelFileDescriptor pfd = null;
        FileOutputStream fos = null;
        try
        {
            // Mode rwt opens the target read-write and truncates it, so old content is replaced
            // rather than partly overwritten; a null descriptor throws.
            pfd = context.getContentResolver().openFileDescriptor(contentUri, "rwt");
            if (pfd == null)
                throw new RuntimeException("File could not be opened for writing");

            fos = new FileOutputStream(pfd.getFileDescriptor());

            runnable.run(fos);
        }
        finally
        {
            // The stream is closed before the descriptor behind it. Both closes catch their own
            // errors, so an exception from the runnable still propagates.
            close(fos);
            close(pfd);
        }
    }

    @NonNull
    public static Uri getPathUri(@NonNull final String path)
    {
        Uri uri = Uri.parse(path);
        if (Str.isEmpty(uri.getScheme()))
            uri = Uri.fromFile(new File(path));
        return uri;
    }

    /**
     * The type parameter named FileOutputStream hides java.io.FileOutputStream inside this
     * interface, which is why run names the java.io class in full.
     */
    public interface FileOutputRunnable<FileOutputStream>
    {
        void run(java.io.FileOutputStream stream) throws IOException;
    }

    /**
     * Sends data as one POST inside the constructor and exposes the response stream. If anything
     * fails, the error is caught and is can stay null, so callers check getInputStream for null
     * and call close to disconnect.
     */
    public static class PostConnection
    {
        HttpURLConnection connection = null;
        public InputStream is = null;

        public PostConnection(String urlStr, String data)
        {
            OutputStream out = null;
            PrintWriter writer = null;
            try
            {
                // Sets a JVM-wide system property, so keep-alive is turned off for every later
                // connection, not just this one.
                System.setProperty("http.keepAlive", "false");
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "");
                // The fixed length counts bytes in the default charset, and the PrintWriter also
                // encodes in the default charset, so the declared length matches what is written.
                connection.setFixedLengthStreamingMode(data.getBytes().length);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(60 * 1000);

                out = connection.getOutputStream();
                writer = new PrintWriter(out);
                writer.write(data);
                writer.flush();

                is = connection.getErrorStream();
                if (is == null)
                    is = connection.getInputStream();
            }
            catch (Throwable t)
            {
                D.e("Translation server error:  url=" + urlStr);
                D.e("Translation server error:  data=" + data);
                A.sendDebugEvent("getPostInputStream() database connection error",
                        "e=" + D.getExceptionInfo(t));
                t.printStackTrace();
            }
            finally
            {
                try
                {
                    if (out != null)
                        out.close();
                    if (writer != null)
                        writer.close();
                }
                catch (Throwable t)
                {
                    A.sendDebugEvent("getPostInputStream() on closing streams error",
                            "e=" + D.getExceptionInfo(t));
                    t.printStackTrace();
                }
            }
        }

        public InputStream getInputStream()
        {
            return is;
        }

        /**
         * Disconnects first, then closes the response stream through the helper that ignores close
         * errors.
         */
        public void close()
        {
            if (connection != null)
                connection.disconnect();
            IS.close(is);
        }
    }

}
