/*
 * Static helpers for files and streams. They close resources while swallowing errors, split,
 * convert and join path strings, pick a file name that does not clash, and delete files. They also
 * copy data by plain streams, NIO channel transfer, buffer read/write or memory mapping, or move a
 * file by rename. The single-string name helpers return null for null input and "" for empty input
 * before parsing. Their separator-taking overloads first cut off the file name with getFilename
 * and then parse it. The File-to-File copy helpers open both files themselves and truncate the
 * target. They turn IOException into a plain Exception carrying only the message and close what
 * they opened in finally through closeIO.
 */
package Galvilio.Dext5.Common.Exif;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

import javax.imageio.stream.ImageInputStream;

public final class IoUtil {
    /**
     * Close streams, ignoring errors.
     *
     * @param ioObjects streams to close; null entries are skipped
     */
    public static void closeIO(Closeable[] ioObjects) {

        // Closes in array order and swallows every Exception, including runtime ones, so a failing
        // close never stops the later objects from being closed.
        for (Closeable io : ioObjects) {
            if (io != null) {
                try {
                    io.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Close streams
     *
     * @param io1 first stream
     * @param io2 second stream
     * @param io3 third stream
     */
    public static void closeIO(Closeable io1, Closeable io2, Closeable io3) {
        // Argument order is closing order; the copy helpers pass the output first so it is closed
        // before its input.
        closeIO(new Closeable[]{io1, io2, io3});
    }

    /**
     * Close streams
     *
     * @param io1 first stream
     * @param io2 second stream
     */
    public static void closeIO(Closeable io1, Closeable io2) {
        closeIO(new Closeable[]{io1, io2});
    }

    /**
     * Close stream
     *
     * @param io stream to close
     */
    public static void closeIO(Closeable io) {
        closeIO(new Closeable[]{io});
    }

    /**
     * Same swallow-on-error close, for an image input stream.
     */
    public static void closeIO(ImageInputStream imageStream) {
        if (imageStream != null) {
            try {
                imageStream.close();
            } catch (Exception e) {
            }
        }//if
    }//closeIO

    /**
     * The result includes the dot. For example, "a.tar.gz" gives ".gz", "name." gives "." and
     * "name" gives "". The whole string is searched, so a dot in a directory name can count; the
     * two-argument overload strips directories first.
     */
    public static String getFileExtensionName(final String source) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        }

        int index = source.lastIndexOf(".");
        if (index < 0) {
            return "";
        } else if (source.length() == index + 1) {
            return ".";
        } else {
            return source.substring(index, source.length());
        }
    }

    public static String getFileExtensionName(final String source, final char pathSeparator) {
        final String filename = getFilename(source, pathSeparator);
        return getFileExtensionName(filename);
    }

    public static String getFilename(final String source) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        }

        // Backslashes are turned into '/' first, so both Windows-style and Unix-style paths split
        // on the same separator.
        final String convertedPathSource = convertPathSeparator(source, '/');
        return getFilename(convertedPathSource, '/');
    }

    /**
     * Returns filename and file extension name.
     */
    public static String getFilename(final String source, final char pathSeparator) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        }

        // Example with '/': "dir/sub/b.txt" gives "b.txt", "b.txt" comes back unchanged, and
        // "dir/" gives "" because nothing follows the last separator.
        int index = source.lastIndexOf(pathSeparator);
        if (index < 0) {
            return source;
        } else if (index + 1 == source.length()) {
            return "";
        } else {
            return source.substring(index + 1, source.length());
        }
    }//getFilename

    public static String getFilenameWithoutExtension(final String source) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        }

        // Cuts at the last dot. For example, "archive.tar.gz" gives "archive.tar", and ".hidden"
        // gives "" because its only dot is at index 0.
        int index = source.lastIndexOf(".");
        if (index < 0) {
            return source;
        } else if (index == 0) {
            return "";
        } else {
            return source.substring(0, index);
        }
    }

    public static String getFilenameWithoutExtension(final String source, final char pathSeparator) {
        final String filename = getFilename(source, pathSeparator);
        return getFilenameWithoutExtension(filename);
    }

    public static String removeLeftPathSeperator(final String source) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        }

        String target = source;
        // Strips every leading '/' or '\\', so "//\\a" gives "a". The break is needed because
        // substring(0, 1) on an empty string would throw.
        while ("/".equals(target.substring(0, 1)) || "\\".equals(target.substring(0, 1))) {
            target = target.substring(1);
            if (target.isEmpty()) {
                break;
            }
        }
        return target;
    }

    /**
     * The first element is used as is. Each later one has its leading separators stripped, is
     * resolved as a child of the path so far, and is canonicalized, which also resolves "." and
     * "..". On Unix, {"/base", "/sub/../x.txt"} gives "/base/x.txt". A single-element array is
     * returned unchanged and not canonicalized.
     */
    public static String combinePhyicalPathes(final String[] pathes) throws Exception {
        if (pathes == null || pathes.length == 0) {
            return null;
        }

        String newPath = "";
        for (int index = 0; index < pathes.length; index++) {
            if (index == 0) {
                newPath = pathes[index];
            } else {
                try {
                    newPath = new File(newPath, removeLeftPathSeperator(pathes[index])).getCanonicalPath();
                } catch (IOException e) {
                    throw new Exception(e.getMessage());
                }
            }
        }

        return newPath;
    }

    public static String convertPathSeparator(final String source, final char pathSeparator) {
        if (source == null) {
            return null;
        } else if (source.isEmpty()) {
            return "";
        } else if ('\\' == pathSeparator) {
            // With '\\' only '/' is replaced. With any other separator only backslashes are
            // replaced, so "a\\b/c" with '/' gives "a/b/c".
            return source.replace('/', pathSeparator);
        } else {
            return source.replace('\\', pathSeparator);
        }
    }

    /**
     * Keeps the given name if it is free. Otherwise it tries "name(0).ext", "name(1).ext" and so
     * on, taking the first that does not exist. For example, if "doc.txt" and "doc(0).txt" exist,
     * the result is "doc(1).txt". With writable set, it creates the chosen file empty so that a
     * later call sees it as taken.
     */
    public static File getUniqueFile(final File file, final String filename, final boolean writable) throws Exception {
        int index = 0;
        final String filenameWithoutExtension = getFilenameWithoutExtension(filename);
        final String extension = getFileExtensionName(filename);

        File result = new File(file, filename);
        while (true) {
            if (!result.exists()) {
                //-- Creates the file when requested.
                if (writable) {
                    try {
                        result.createNewFile();
                    } catch (IOException e) {
                        throw new Exception(e.getMessage());
                    }
                }
                break;
            } else {
                result = new File(file, String.format("%1$s(%2$d)%3$s", filenameWithoutExtension, index, extension));
                index++;
            }
        }

        return result;
    }

    public static boolean tryToDeleteFile(final File file) {
        boolean success = false;
        if (file == null) {
            return success;
        }
        // Up to five tries, but the loop breaks after the first try that throws nothing. Success
        // only means no exception: delete()'s boolean is not consulted, and a missing path or a
        // directory also counts as success.
        for (int count = 0; count < 5; count++) {
            try {
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                success = true;
                break;
            } catch (Exception e) {
                //-- Ignore error.
            }
        }
        return success;
    }

    // <editor-fold defaultstate="collapsed" desc="buffer copy routine">
    // --------------------------------------------------------------------
    // 1. stream : 일반적으로 많이 알려진 스트림 버퍼를 이용한 복사 (bufferSize=32KB)
    public static void copyStream(File sFile, File tFile) throws Exception {
        // Uses a 32 KB buffer.
        copyStream(sFile, tFile, 32 * 1024);
    }

    public static void copyStream(File sFile, File tFile, int bufferSize) throws Exception {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            // 읽기 위한 스트림 초기화
            fin = new FileInputStream(sFile);
            // 출력을 위한 스트림 초기화
            fout = new FileOutputStream(tFile, false);
            // 버퍼 사용
            byte buf[] = new byte[bufferSize];
            // 읽은 데이터 크기
            int cnt = 0;
            // Stops when read returns -1 at end of file. With a bufferSize of 0, read returns 0 at
            // once and nothing is copied.
            while ((cnt = fin.read(buf)) > 0) {
                // 버퍼 크기만큼 출력
                fout.write(buf, 0, cnt);
            }
        } catch (FileNotFoundException e) {
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        } finally {
            // Output is closed before input, and close errors are swallowed so the original
            // exception, if any, is the one thrown.
            closeIO(fout, fin);
        }
    }

    // --------------------------------------------------------------------
    // 2. nio : nio 패키지에 포함된 Channel 복사방법
    public static void copyNioChannel(File sFile, File tFile) throws Exception {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel cin = null;
        FileChannel cout = null;
        try {
            // 읽기 위한 스트림 초기화
            fi = new FileInputStream(sFile);
            // 출력을 위한 스트림 초기화
            fo = new FileOutputStream(tFile, false);
            // source channel
            cin = fi.getChannel(); // file input channel
            // destination channel
            cout = fo.getChannel(); // file output channel
            // file size 
            long size = cin.size();
            // 채널복사
            long position = 0;
            // transferTo may move fewer bytes than asked, so the position is advanced by each
            // result until the size taken at the start is reached. Bytes appended to the source
            // after that are not copied.
            while (position < size) {
                position += cin.transferTo(position, size - position, cout);
            }
        } catch (FileNotFoundException e) {
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        } finally {
            // Channels are closed before their streams, each pair output first.
            closeIO(cout, cin);
            closeIO(fo, fi);
        }
    }//copyNioChannel

    // --------------------------------------------------------------------
    // 3. scatter/gather : Nio channel read/write를 이용한 복사
    public static void scatterGather(File sFile, File tFile, int bufferSize) throws Exception {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        ScatteringByteChannel cin = null;
        GatheringByteChannel cout = null;
        // Each pass copies whatever one read delivered. The loop ends only when read returns -1.
        try {
            // 읽기 위한 스트림 초기화
            fi = new FileInputStream(sFile);
            // 출력을 위한 스트림 초기화
            fo = new FileOutputStream(tFile, false);
            // source channel
            cin = fi.getChannel(); // file input channel
            // destination channel
            cout = fo.getChannel(); // file output channel
            // byte buffer (capacity = bufferSize)
            ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
            // channel 읽기 & 쓰기
            while (cin.read(buffer) != -1) {
                buffer.flip(); // limit를 설정하고 position을 0으로 리셋
                cout.write(buffer); // 채널에 쓰기
                buffer.clear(); // capacity까지 클리어
            }
        } catch (FileNotFoundException e) {
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        } finally {
            closeIO(cout, cin);
            closeIO(fo, fi);
        }
    }//scatterGather

    // --------------------------------------------------------------------
    // 4. memory mapping : 메모리 할당을 이용한 처리방법
    public static void mapMemory(File sFile, File tFile) throws Exception {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel cin = null;
        FileChannel cout = null;
        // The whole source is mapped read-only and written with one write call. FileChannel.map
        // rejects a size above Integer.MAX_VALUE, so larger files fail here.
        try {
            // 읽기 위한 스트림 초기화
            fi = new FileInputStream(sFile);
            // 출력을 위한 스트림 초기화
            fo = new FileOutputStream(tFile, false);
            // source channel
            cin = fi.getChannel(); // file input channel
            // destination channel
            cout = fo.getChannel(); // file output channel
            // map, fast memory
            MappedByteBuffer mbb = cin.map(FileChannel.MapMode.READ_ONLY, 0, cin.size());
            // mapped buffer write
            cout.write(mbb);
        } catch (FileNotFoundException e) {
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        } finally {
            closeIO(cout, cin);
            closeIO(fo, fi);
        }
    }//mapMemory

    // --------------------------------------------------------------------
    // 5. Move : 파일의 이동처리 방법
    public static boolean moveSystemcall(File sFile, File tFile) {
        // Returns false on failure instead of throwing, and does not fall back to copying.
        return sFile.renameTo(tFile);
    }

    // --------------------------------------------------------------------
    // 6. Copy to 
    public static void copy(byte[] source, OutputStream out) throws Exception {
        // <editor-fold defaultstate="collapsed" desc="code">
        try {
            // An already buffered stream is written to but neither flushed nor closed, leaving
            // that to the caller. Otherwise the wrapper is flushed and closed, which also closes
            // the caller's stream.
            if (out instanceof BufferedOutputStream) {
                out.write(source);
            } else {
                BufferedOutputStream bout = null;
                try {
                    bout = new BufferedOutputStream(out);
                    bout.write(source);
                    bout.flush();
                } finally {
                    IoUtil.closeIO(bout);
                }
            }
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
        // </editor-fold>
    }//copy

    public static void copy(InputStream in, OutputStream out) throws Exception {
        // <editor-fold defaultstate="collapsed" desc="code">
        try {
            final int BUF_SIZE = 32 * 1024;

            byte[] buffer = new byte[BUF_SIZE];
            int reads = 0;
            if (out instanceof BufferedOutputStream) {
                // Copies until read returns -1; a read of 0 bytes writes nothing and loops again.
                while (-1 < (reads = in.read(buffer, 0, BUF_SIZE))) {
                    out.write(buffer, 0, reads);
                }
            } else {
                BufferedOutputStream bout = null;
                try {
                    bout = new BufferedOutputStream(out);
                    while (-1 < (reads = in.read(buffer, 0, BUF_SIZE))) {
                        bout.write(buffer, 0, reads);
                    }
                    bout.flush();
                } finally {
                    IoUtil.closeIO(bout);
                }
            }
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
        // </editor-fold>
    }//copy

    /**
     * Skips offset bytes, then copies at most length bytes. For example, with offset 10 and length
     * 5, ten bytes are skipped, a read of min(32768, 5) = 5 bytes is written, and the remaining
     * count reaches 0. Copying stops early if the stream ends.
     */
    public static void copy(InputStream in, long offset, long length, OutputStream out) throws Exception {
        // <editor-fold defaultstate="collapsed" desc="code">
        try {
            final int BUF_SIZE = 32 * 1024;

            byte[] buffer = new byte[BUF_SIZE];
            int reads = 0;
            long reamained = length;

            long toSkip = offset;
            while (0 < toSkip) {
                long skipped = in.skip(toSkip);
                // skip may return 0 without being at the end, so one byte is read to tell a stall
                // from end of stream and counted as skipped.
                if (skipped <= 0) {
                    if (in.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }

            if (out instanceof BufferedOutputStream) {
                do {
                    // The first pass writes zero bytes because reads starts at 0; it only primes
                    // the do-while so that the read sits in the loop condition.
                    out.write(buffer, 0, reads);
                    reamained -= reads;
                } while (0 < reamained && -1 < (reads = in.read(buffer, 0, (int) Math.min(BUF_SIZE, reamained))));
            } else {
                BufferedOutputStream bout = null;
                try {
                    bout = new BufferedOutputStream(out);
                    do {
                        bout.write(buffer, 0, reads);
                        reamained -= reads;
                    } while (0 < reamained && -1 < (reads = in.read(buffer, 0, (int) Math.min(BUF_SIZE, reamained))));
                    // Flushing and then closing the wrapper also closes the caller's stream.
                    bout.flush();
                } finally {
                    IoUtil.closeIO(bout);
                }
            }
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
        // </editor-fold>
    }//copy
    // </editor-fold>
}
